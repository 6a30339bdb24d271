/*
 * Pinch-zooms the image. Every touch goes to a ScaleGestureDetector. Its begin callback copies the
 * displayed matrix into the shared matrix field and switches to matrix scaling, which it does only
 * while the scale type is not already MATRIX. Its scale callback then multiplies that matrix by
 * each step's factor around the fingers' focus point.
 */
package com.NorlaVo.Electronics.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that zooms with a pinch. The layout's scale type is kept until the first pinch, which
 * switches to a matrix that starts from the image's current placement.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Holds all pinch steps since the switch to matrix scaling. It is seeded from the displayed
     * matrix only while the scale type is not yet MATRIX.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Copying before the switch makes the first zoom start from where the layout's
                    // scale type placed the image. Without it, the image would jump to an identity
                    // matrix.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale composes after the existing transform, so the factors multiply. Two
                // steps of 1.1 leave the image 1.21 times its size at the start of the pinch, and
                // the point under the fingers stays put.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view. Taps that are not
        // pinches are consumed here as well.
        return true;
    }
}
