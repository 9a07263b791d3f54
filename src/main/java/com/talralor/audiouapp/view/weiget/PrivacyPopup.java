/*
 * Shows a centred privacy-consent popup with an intro text, a paragraph in which the policy title
 * can be tapped, and a two-column grid of six table titles. The constructor stores the listener
 * and stops outside taps from dismissing the popup; onCreateContentView inflates the layout and
 * fills all three parts. Close reports a rejection and submit reports an agreement, and both then
 * dismiss. Tapping the linked title only calls onClick and leaves the popup open.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.library.utils.AdaptScreenUtils;
import com.talralor.library.utils.SpaceItemDecoration;
import com.talralor.library.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PrivacyPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Receives all three outcomes and is called without a null check, so it must be non-null
     * before the user can tap anything.
     */
    private PrivacyClickListener privacyClickListener;

    private TextView textView;

    /**
     * Holds the paragraph whose policy title is made clickable.
     */
    private TextView textView1;
    private RecyclerView recyclerView;


    private TextAdapter textAdapter;

    @Override
    public void onClick(View v) {
        // Only close and submit are given this listener, so any id other than close counts as
        // submit.
        if (v.getId()==R.id.dialog_close){
            privacyClickListener.onReject();
        }else{
            privacyClickListener.onAgree();
        }
        dismiss();
    }

    public PrivacyPopup(Context context, PrivacyClickListener privacyClickListener) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        // With these two settings a tap outside the popup does not dismiss it; onClick is where it
        // is dismissed.
        setOutSideDismiss(false);
        setOutSideTouchable(false);
        this.privacyClickListener = privacyClickListener;
    }

    @Override
    public View onCreateContentView() {
        // Views are looked up and filled before the view is returned, so the popup never shows
        // them empty.
        View view = createPopupById(R.layout.popup_privacy);
        textView = view.findViewById(R.id.textView);
        textView1 = view.findViewById(R.id.textView1);
        recyclerView = view.findViewById(R.id.recyclerView);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_submit).setOnClickListener(this);

        String desc = UIUtils.getString(R.string.privacy_policy_desc);
        textView.setText(desc);
        String textDesc = UIUtils.getString(R.string.privacy_policy_desc2);
        String textString = UIUtils.getString(R.string.privacy_policy_title);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(textDesc);

        // Makes the privacy policy title inside the text clickable
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                privacyClickListener.onClick();
            }
        };
        // The span covers the first place where the title occurs in privacy_policy_desc2, which
        // must contain it, or indexOf gives -1 and setSpan throws. Example: for "Read the Privacy
        // Policy now" and the title "Privacy Policy", the span runs from 9 to 9 + 14 = 23.
        builder.setSpan(clickableSpan2, textDesc.indexOf(textString), textDesc.indexOf(textString) + textString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Required for the ClickableSpan to receive clicks
        textView1.setMovementMethod(LinkMovementMethod.getInstance());
        textView1.setText(builder);

        // Two columns, filled row by row, so the six titles form three rows, with table_title1 and
        // table_title2 in the first.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The decoration is given the same column count as the grid.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, AdaptScreenUtils.pt2Px(1)));
        List<String> strings = new ArrayList<>();
        strings.add(UIUtils.getString(R.string.table_title1));
        strings.add(UIUtils.getString(R.string.table_title2));
        strings.add(UIUtils.getString(R.string.table_title3));
        strings.add(UIUtils.getString(R.string.table_title4));
        strings.add(UIUtils.getString(R.string.table_title5));
        strings.add(UIUtils.getString(R.string.table_title6));
        textAdapter = new TextAdapter(strings);
        recyclerView.setAdapter(textAdapter);
        return view;
    }

    /**
     * onClick is the tapped policy title, onReject the close button, onAgree the submit button.
     */
    public interface PrivacyClickListener {
        void onClick();

        void onReject();

        void onAgree();
    }

    /**
     * Binds each string to the R.id.textView inside the item_text layout, not to the popup's own
     * textView field.
     */
    public class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TextAdapter(@Nullable List<String> data) {
            super(R.layout.item_text, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.textView, item);
        }
    }
}
