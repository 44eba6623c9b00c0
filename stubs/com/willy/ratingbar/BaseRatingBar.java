// Stand-in for com.github.ome450901:SimpleRatingBar, which Maven Central does not serve. A row of
// stars (five unless set; the framework's star images); a tap sets the rating to the tapped star unless the
// bar is an indicator, and every change reaches the listener with whether the user made it.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    private int numStars = 5;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private float rating;
    private boolean isIndicator;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setNumStars(numStars);
    }

    public int getNumStars() {
        return numStars;
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars;
        removeAllViews();
        for (int i = 0; i < numStars; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(android.R.drawable.btn_star_big_off);
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setRating(Math.min(rating, numStars), false);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator || !isEnabled()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Only the finger's lift sets a rating, in whole stars: at width 500 with five stars,
            // x = 230 gives 230*5/500 = 2 (int), so rating 3; the library can also take fractional
            // steps.
            int star = (int) (event.getX() * numStars / getWidth());
            setRating(Math.max(1, Math.min(numStars, star + 1)), true);
        }
        return true;
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(numStars, rating));
        // A rating of 2.5 lights three whole stars; the library fills part of the third.
        for (int i = 0; i < numStars; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < this.rating
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
        if (listener != null) listener.onRatingChange(this, this.rating, fromUser);
    }
}
