package com.dordator.android.model;

/**
 * A photo chosen or taken for a web page: its file name, its path and the path of its thumbnail.
 */
public class AttachmentEntity {
    private String name;
    private String url;
    private String urlPre;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlPre(String urlPre) {
        this.urlPre = urlPre;
    }
}
