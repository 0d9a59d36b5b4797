package com.dordator.android.model;

/**
 * A file chosen or taken for a web page: its name, its address and the address prefix.
 */
public class AttachmentEntity {
    private String name;
    private String url;
    private String urlPre;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlPre() {
        return urlPre;
    }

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
