/*
 * Reports itself as always focused, so TextView behaviour that needs focus, such as marquee
 * scrolling of a single-line text, runs even while another view holds the real focus.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Returns true no matter what the framework's focus state is.
        return true;
    }
}
