/*
 * An EditText that takes its font from the asset file Sofia_Handwritten_ACENTOS.otf in each of its
 * three constructors. This covers creation from code and inflation from XML, with or without a
 * default style. Every instance loads its own Typeface through the context's AssetManager, and
 * onDraw adds nothing to EditText's own drawing.
 */
package com.lannebex.stopmotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontThinEdit extends EditText {
    public FontThinEdit(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Sofia_Handwritten_ACENTOS.otf");
        setTypeface(typeface);
    }

    public FontThinEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Sofia_Handwritten_ACENTOS.otf");
        setTypeface(typeface);
    }

    public FontThinEdit(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Sofia_Handwritten_ACENTOS.otf");
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
