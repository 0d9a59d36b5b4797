package com.dordator.android.model;

/**
 * GET /anniversary/show: msg "ok" while the company anniversary runs, with the banner image
 * (anniversaryurl1) and the page it opens (anniversaryurl2).
 */
public class AnniversaryEntity {
    public String msg;
    public String anniversaryurl1;
    public String anniversaryurl2;
}
