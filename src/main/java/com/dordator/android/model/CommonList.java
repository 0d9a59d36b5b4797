package com.dordator.android.model;

/**
 * One frequent contact entry of the server: its id, the person (contact_person_id) and whether it
 * was removed (is_delete 1).
 */
public class CommonList {
    public int id;
    public int contact_person_id;
    public int is_delete;
}
