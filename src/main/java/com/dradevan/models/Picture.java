package com.dradevan.models;

/**
 * One page image of a document: its full path and whether it is checked in edit mode.
 */
public class Picture {
    private String path;
    private boolean isCheked;

    public Picture(String path, boolean isCheked) {
        this.path = path;
        this.isCheked = isCheked;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheked() {
        return isCheked;
    }

    /**
     * The only mutable field; path is fixed once constructed.
     */
    public void setIsCheked(boolean isCheked) {
        this.isCheked = isCheked;
    }
}
