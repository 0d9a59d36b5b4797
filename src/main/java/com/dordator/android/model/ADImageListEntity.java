package com.dordator.android.model;

import java.util.List;

/**
 * GET /ad/adlist: msg "ok" and the ads. Kept as JSON in the preferences.
 */
public class ADImageListEntity {
    public String msg;
    public List<ADImageEntity> adlist;
}
