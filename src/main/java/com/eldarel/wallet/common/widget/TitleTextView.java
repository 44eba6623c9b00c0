/*
 * Stacks two text views vertically: a title in the secondary text colour above content in the
 * primary colour, each with setters for its text and colour. The title is read from the layout
 * once, at construction, and can be changed later from code. Content and its type style are set
 * only from code.
 */
package com.eldarel.wallet.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarel.suntory.R;

/**
 * A small title over its content, e.g. "Status" over "Completed". The title can come from the
 * layout (android:title) or from code.
 */
public class TitleTextView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    /**
     * Remembered so that getContentStyle returns the last style set; it starts as NORMAL.
     */
    private int contentStyle = Typeface.NORMAL;

    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(context.getColor(R.color.text_secondary));
        contentView = new TextView(context);
        contentView.setTextColor(context.getColor(R.color.text_primary));
        addView(titleView);
        addView(contentView);
        // The TypedArray is recycled right after the title is read; with no android:title, getText
        // gives null and the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleTextView);
        titleView.setText(a.getText(R.styleable.TitleTextView_android_title));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public CharSequence getContent() {
        return contentView.getText();
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public int getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(int style) {
        contentStyle = style;
        // Uses Typeface.DEFAULT, so any other font family set on the content earlier is replaced;
        // e.g. Typeface.BOLD gives the default font in bold.
        contentView.setTypeface(Typeface.DEFAULT, style);
    }
}
