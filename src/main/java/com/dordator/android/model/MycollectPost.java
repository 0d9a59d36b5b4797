package com.dordator.android.model;

/**
 * One favourite of the server: its id, its content (a MyCollectEntity as JSON text) and whether
 * it was removed (is_delete 1). POST /favorite answers with the id.
 */
public class MycollectPost {
    public int id;
    public String content;
    public int is_delete;
}
