/*
 * A TextView that sets the font from the bundled asset Sofia_Handwritten_ACENTOS.otf in each of
 * its three constructors. The font therefore applies whether the view is built in code or inflated
 * from a layout, with or without a default style. Each instance loads its own Typeface from the
 * context's assets, and onDraw leaves drawing to TextView.
 */
package com.lannebex.stopmotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontThin extends TextView {
    public FontThin(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Sofia_Handwritten_ACENTOS.otf");
        setTypeface(typeface);
    }

    public FontThin(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "Sofia_Handwritten_ACENTOS.otf");
        setTypeface(typeface);
    }

    public FontThin(Context context, AttributeSet attributeSet, int defStyle) {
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
