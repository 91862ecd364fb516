package com.elnodex.omnivox.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class KeepAspectRatioView extends FrameLayout {

    public KeepAspectRatioView(Context context) {
        super(context);
    }

    public KeepAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeepAspectRatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used; the measure spec modes are ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int parentWidth = width;
        int parentHeight = height;

        // Check to see if the height ratio fits in the width or vice versa
        if (parentWidth*3/4 > parentHeight) {
            // The height is the limiting factor, and the width must change
            parentWidth = parentHeight*4/3;
        } else {
            // The width is the limiting factor, and the height must change
            parentHeight = parentWidth*3/4;
        }

        // Both dimensions are forced with EXACTLY, so children are measured against the 4:3 box.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY));

    }
}
