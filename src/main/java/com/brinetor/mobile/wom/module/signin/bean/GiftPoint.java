/*
 * Holds one graph point: its centre coordinates, its 1-based sign-in index and the bitmap drawn
 * there; getOffSet gives half the bitmap width for edge offsets.
 */
package com.brinetor.mobile.wom.module.signin.bean;

import android.graphics.Bitmap;

public class GiftPoint {

    public float px;
    public float py;
    public int index;
    public Bitmap bitmap;

    public GiftPoint() {
    }

    public GiftPoint(float px, float py, int index, Bitmap bitmap) {
        this.px = px;
        this.py = py;
        this.index = index;
        this.bitmap = bitmap;
    }

    public float getOffSet() {
        return bitmap.getWidth() / 2f;
    }
}
