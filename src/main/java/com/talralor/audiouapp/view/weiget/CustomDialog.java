/*
 * Reusable confirm dialog built from one layout with a title, message, optional text input and
 * confirm/cancel buttons, configured through chainable setters. The constructor inflates the
 * layout and finds every view, so each setter takes effect at once. Setting an input listener
 * reveals the input field and makes show open the keyboard after 200 ms. It also makes confirm
 * require non-empty trimmed text before reporting it. Confirm calls the position listener, then
 * checks the input, then dismisses; cancel dismisses first and then calls its listener.
 */
package com.talralor.audiouapp.view.weiget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.library.utils.StringUtils;
import com.talralor.library.utils.UIUtils;

public class CustomDialog extends Dialog {

    private TextView titleTv,contentTv,submitBtn,closeBtn;
    private EditText editText;
    /**
     * onClickListener serves the confirm button and onCancelListener the cancel button; either may
     * stay null.
     */
    private DialogInterface.OnClickListener onClickListener,onCancelListener;
    private CustomDialogInputListener customDialogInputListener;
    private View buttonView;

    public static CustomDialog createDialog(Context context) {
        return new CustomDialog(context);
    }

    public CustomDialog setTitle(String title) {
        // Setting a title also makes the title view visible.
        if(titleTv != null) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setContent(String content) {
        if(contentTv != null) {
            contentTv.setText(content);
        }
        return this;
    }

    /**
     * A null text hides the cancel button; no setter here makes it visible again.
     */
    public CustomDialog setCancelText(String cancel) {
        if(closeBtn != null) {
            closeBtn.setText(cancel);
            if(cancel == null) {
                closeBtn.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public CustomDialog setCancelTextColor(@ColorInt int cancelTextColor){
        if (closeBtn!=null){
            closeBtn.setTextColor(cancelTextColor);
        }
        return this;
    }

    public CustomDialog setConfirmTextColor(@ColorInt int confirmTextColor){
        if (submitBtn!=null){
            submitBtn.setTextColor(confirmTextColor);
        }
        return this;
    }

    /**
     * Passing null hides the confirm button, in the same way setCancelText hides cancel.
     */
    public CustomDialog setConfirmText(String confirm) {
        if(submitBtn != null) {
            submitBtn.setText(confirm);
            if(confirm == null) {
                submitBtn.setVisibility(View.GONE);
            }
        }
        return this;
    }


    /**
     * Hides or shows the whole button row at once.
     */
    public CustomDialog setHiddenButton(boolean isHidden){
        buttonView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        return  this;
    }


    /**
     * The listener receives this dialog and the clicked button's view id as its which argument,
     * not a DialogInterface.BUTTON_ constant.
     */
    public CustomDialog setPositionListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public CustomDialog setCancelListener(DialogInterface.OnClickListener onClickListener) {
        this.onCancelListener = onClickListener;
        return this;
    }

    /**
     * Also reveals the input field; from then on confirm needs text and show opens the keyboard.
     */
    public CustomDialog setCustomDialogInputListener(CustomDialogInputListener customDialogInputListener){
        editText.setVisibility(View.VISIBLE);
        this.customDialogInputListener=customDialogInputListener;
        return this;
    }

    public CustomDialog(@NonNull Context context) {
        this(context, true);
    }

    public CustomDialog(@NonNull Context context, boolean cancelable) {
        // A theme of 0 leaves Dialog to use its default theme.
        this(context, 0,cancelable);
    }

    public CustomDialog(@NonNull Context context, @StyleRes int themeResId,boolean cancelable) {
        super(context, themeResId);
        setContentView(R.layout.dialog_custom);
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        titleTv = findViewById(R.id.titleTv);
        contentTv = findViewById(R.id.contentTv);
        submitBtn = findViewById(R.id.dialog_submit);
        buttonView = findViewById(R.id.dialog_button_view);
        closeBtn = findViewById(R.id.dialog_close);
        editText = findViewById(R.id.et_input);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    // Runs before the input check, so it fires even when empty input keeps the
                    // dialog open.
                    onClickListener.onClick(CustomDialog.this, v.getId());
                }
                if (customDialogInputListener!=null){
                    // getText trims, so input of only spaces arrives here as an empty string; the
                    // toast shows and the return skips dismiss.
                    if (StringUtils.isEmpty(getText())) {
                        UIUtils.showToastLong(UIUtils.getString(R.string.hint_input_name));
                        return;
                    }
                    customDialogInputListener.onConfirm(getText());
                }
                dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the cancel listener, the reverse of the confirm order.
                dismiss();
                if(onCancelListener != null) {
                    onCancelListener.onClick(CustomDialog.this, v.getId());
                }
            }
        });
    }

    /**
     * Returns the input text trimmed; for example, " memo " gives "memo".
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void showSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, then forces it shown for the given view and gives that view
        // focus.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        view.requestFocus();
    }

    @Override
    public void show() {
        super.show();
        if (customDialogInputListener!=null){
            // Opens the keyboard for the input field 200 ms after the dialog is shown, and only
            // when an input listener is set.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(editText);
                }
            }, 200);
        }
    }

    public interface CustomDialogInputListener{
        void onConfirm(String s);
    }
}
