package com.dordator.android.model.response;

import java.util.List;

/**
 * Answer of an image upload (upload file, hand signature): msg "ok" and the addresses of the
 * stored files; a failed upload sets ecode/emsg.
 */
public class ImageUpLoadResult extends RequestBaseResult {
    public List<String> contents;
}
