/*
 * Plain holder pairing a signature bitmap with the x and y offsets of its top-left corner. Nothing
 * here checks the values; the offsets stay 0 and the bitmap stays null until they are set.
 */
package com.dradevan.utils;

import android.graphics.Bitmap;

/**
 * A drawn signature and the top-left spot where it was drawn.
 */
public class SignatureItem {
    private Bitmap signatureBitmap;
    private int startX;
    private int startY;

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }
}
