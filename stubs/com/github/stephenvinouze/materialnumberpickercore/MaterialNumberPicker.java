// Stand-in for MaterialNumberPicker, written for this project.
package com.github.stephenvinouze.materialnumberpickercore;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/** A platform NumberPicker that can also take its font from an asset path (fontName). */
public class MaterialNumberPicker extends NumberPicker {
    private String fontName;

    public MaterialNumberPicker(Context context) { super(context); }
    public MaterialNumberPicker(Context context, AttributeSet attrs) { super(context, attrs); }
    public MaterialNumberPicker(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public String getFontName() { return fontName; }

    /** Loads the font from assets (e.g. "fonts/x.ttf") and applies it to the picker's text field. */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        if (fontName == null) return;
        Typeface tf;
        try { tf = Typeface.createFromAsset(getContext().getAssets(), fontName); } catch (RuntimeException e) { return; }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) ((EditText) child).setTypeface(tf);
        }
        invalidate();
    }
}
