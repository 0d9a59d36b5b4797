/*
 * Stand-in for the PhotoSelector library (com.photoselector), an image picker that is not served
 * by any registry this build can reach. Only the members the app calls, and what they need to
 * work: a picker activity listing the device's images and returning the picked ones.
 */
package com.photoselector.model;

import java.io.Serializable;

/**
 * An image on the device, by the path of its file.
 */
public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
