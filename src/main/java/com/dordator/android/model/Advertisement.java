package com.dordator.android.model;

import java.io.Serializable;

/**
 * An ad page passed to AdvertisementActivity: the link its button opens.
 */
public class Advertisement implements Serializable {
    private static final long serialVersionUID = 1L;
    public String jump_url;
}
