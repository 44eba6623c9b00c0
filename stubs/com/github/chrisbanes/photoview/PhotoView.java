// Stand-in for com.github.chrisbanes:PhotoView, which Maven Central does not serve. An image view
// that zooms about a focal point by pinch or by setScale, between its minimum and maximum scale,
// hands double taps to its listener, and reports the displayed rectangle after each change.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float minimumScale = 1f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private boolean allowParentInterceptOnEdge = true;
    private OnMatrixChangedListener matrixListener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    /**
     * Nothing is checked against the minimum and medium scales here, unlike PhotoView, which
     * throws when the levels are out of order.
     */
    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * The scale is clamped here, so 5 with maximum 3 gives 3, where PhotoView throws
     * IllegalArgumentException for a scale outside its range. The animate flag is ignored. The
     * rectangle reported is the view's bounds scaled about the focal point, not the drawable's.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        setPivotX(focalX);
        setPivotY(focalY);
        setScaleX(this.scale);
        setScaleY(this.scale);
        if (matrixListener != null) {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            rect.offset(-focalX, -focalY);
            rect.set(rect.left * this.scale, rect.top * this.scale, rect.right * this.scale, rect.bottom * this.scale);
            rect.offset(focalX, focalY);
            matrixListener.onMatrixChanged(rect);
        }
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestures.setOnDoubleTapListener(listener);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(!allowParentInterceptOnEdge);
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
