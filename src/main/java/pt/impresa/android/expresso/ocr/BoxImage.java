/*
 * Plain mutable holder pairing a rectangle with an action-bar height; OcrView only checks whether
 * one is returned.
 */
package pt.impresa.android.expresso.ocr;

import android.graphics.Rect;

public class BoxImage {

    private Rect box;

    private int actionBarHeight;

    public Rect getBox() {
        return box;
    }

    public void setBox(Rect box) {
        this.box = box;
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }

}
