/*
 * Provides a tappable row that acts as a radio button: an icon plus an optional text label,
 * inflated from the custom_radio layout. The selection lives in isSelected and is mirrored onto
 * the icon's selected state. Each tap toggles it and reports the result to an optional
 * CustomRadioCheckListener.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralor.audiouapp.R;

public class CustomRadio extends LinearLayout implements View.OnClickListener {

    /**
     * The selection is kept here rather than in View's own selected flag, which setSelected below
     * leaves untouched.
     */
    private boolean isSelected = false;
    /**
     * When false, tapping a selected radio keeps it selected.
     */
    private boolean isCancelSelect;
    private ImageView ivIcon;
    private TextView textView;
    private CustomRadioCheckListener customRadioCheckListener;

    public void setCustomRadioCheckListener(CustomRadioCheckListener customRadioCheckListener) {
        this.customRadioCheckListener = customRadioCheckListener;
    }

    public interface CustomRadioCheckListener {
        void onCheckChanged(View view, boolean isSelected);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public CustomRadio(Context context) {
        this(context, null);
    }

    public CustomRadio(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadio(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // radioText is the label text, cancelSelect decides whether a second tap
        // deselects, defaulting to true. A missing or empty label hides the text view.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRadio);
        String text = ta.getString(R.styleable.CustomRadio_radioText);
        isCancelSelect = ta.getBoolean(R.styleable.CustomRadio_cancelSelect, true);
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.custom_radio, this);
        ivIcon = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
        // The whole row is the click target, so taps on the icon or the label land in onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With cancelSelect false, a tap on a selected radio changes nothing, yet the listener
        // below still fires with true.
        if (isSelected) {
            if (isCancelSelect) {
                isSelected = false;
                ivIcon.setSelected(isSelected);
            }
        } else {
            isSelected = true;
            ivIcon.setSelected(isSelected);
        }
        if (customRadioCheckListener != null) {
            customRadioCheckListener.onCheckChanged(this, isSelected);
        }
    }

    /**
     * Sets the state without firing the listener; only onClick reports changes.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        ivIcon.setSelected(isSelected);
    }
}
