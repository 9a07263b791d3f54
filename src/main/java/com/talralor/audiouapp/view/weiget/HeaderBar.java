/*
 * Title bar built from layout_header, with a back icon, a title and optional right-hand text,
 * configured through HeaderBar XML attributes. The two- and three-argument constructors read those
 * attributes in init. initView then inflates the layout, binds the views with ButterKnife and sets
 * visibility, text and click handling. The back icon finishes the host Activity; the right text
 * forwards clicks to a listener set by setRightButtonListener.
 */
package com.talralor.audiouapp.view.weiget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talralor.audiouapp.R;
import com.talralor.library.utils.StringUtils;

public class HeaderBar extends FrameLayout{

    @BindView(R.id.mHeaderLeftIv)
    ImageView mHeaderLeftIv;
    @BindView(R.id.mHeaderTitleTv)
    TextView mHeaderTitleTv;
    @BindView(R.id.mHeaderRightTv)
    TextView mHeaderRightTv;

    private boolean isShowLeft = false;
    private boolean isShowRight = false;

    private String mTextTitle = "";
    private String mTextRight = "";

    /**
     * Kept for inflation and for the back icon, which finishes it only when it is an Activity.
     */
    private Context context = null;

    public HeaderBar(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
        // By default the left icon is shown and the right text is hidden.
        isShowLeft = array.getBoolean(R.styleable.HeaderBar_isShowLeft,true);
        isShowRight = array.getBoolean(R.styleable.HeaderBar_isShowRight,false);
        // getString gives null when the attribute is absent, which initView uses to hide the right
        // text.
        mTextTitle = array.getString(R.styleable.HeaderBar_titleText);
        mTextRight = array.getString(R.styleable.HeaderBar_rightText);
        array.recycle();
        initView(0);
    }

    private void initView(int i) {
        View.inflate(context, R.layout.layout_header, this);
        ButterKnife.bind(this);
        mHeaderLeftIv.setVisibility(isShowLeft? View.VISIBLE:View.GONE);
        // The layout's own title stays unless a non-empty titleText was given.
        if (!StringUtils.isEmpty(mTextTitle)){
            mHeaderTitleTv.setText(mTextTitle);
        }
        if (mTextRight != null){
            mHeaderRightTv.setText(mTextRight);
        }
        // Visibility depends only on whether rightText was set, so an attribute given as an empty
        // string still shows an empty view.
        mHeaderRightTv.setVisibility(mTextRight == null? View.GONE:View.VISIBLE);
        mHeaderLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HeaderBar.this.context instanceof Activity){
                    ((Activity) HeaderBar.this.context).finish();
                }
            }
        });
        // The listener field is read at click time, so setRightButtonListener may be called before
        // or after inflation; with none set, clicks do nothing.
        mHeaderRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightButtonListener != null) {
                    rightButtonListener.rightClick();
                }
            }
        });
    }
    private HeaderBarRightButtonListener rightButtonListener;

    public void setRightButtonListener(HeaderBarRightButtonListener listener) {
        rightButtonListener = listener;
    }

    public interface HeaderBarRightButtonListener {
        /**
         * 点击了右侧按钮
         */
        void rightClick();
    }

    /**
     * Needs mHeaderTitleTv, which is bound only after initView has run.
     */
    public void setTitle(String title){
        mHeaderTitleTv.setText(title);
    }

}
