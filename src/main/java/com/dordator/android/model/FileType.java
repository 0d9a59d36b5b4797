package com.dordator.android.model;

/**
 * The kind of a file to open: its code (1 txt, 2 doc, 3 pdf ...) and display name.
 */
public class FileType {
    public int tCode;
    public String tName;
}
