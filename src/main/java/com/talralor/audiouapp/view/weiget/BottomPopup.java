/*
 * Bottom sheet listing choices whose title and rows depend on type: 1 gives recording denoise
 * modes and 2 gives channel settings. onCreateContentView builds the title, the list and its empty
 * adapter, and wires each row tap to pass only its position to BottomPopupListener before
 * dismissing. initData then fills the title and rows according to type. Callers map that position
 * back to a choice from the list order.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class BottomPopup extends BasePopupWindow implements BaseQuickAdapter.OnItemClickListener {

    private TextView tvTitle;
    private RecyclerView recyclerView;
    private BottomListAdapter bottomListAdapter;
    private BottomPopupListener bottomPopupListener;
    private int type;   // 1.降噪方式  2.声道设置

    public BottomPopup(Context context, int type, BottomPopupListener bottomPopupListener) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.bottomPopupListener = bottomPopupListener;
        this.type = type;
        initData();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Animates the vertical offset from 1 to 0 with 100 as the duration argument; the dismiss
        // animation runs the same from 0 to 1.
        return getTranslateVerticalAnimation(1, 0, 100);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 100);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_bottom);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvTitle = view.findViewById(R.id.tvTitle);
        recyclerView = view.findViewById(R.id.bottomList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created empty; initData supplies the rows later through setNewData.
        bottomListAdapter = new BottomListAdapter(null);
        recyclerView.setAdapter(bottomListAdapter);
        bottomListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes the list chosen by type: with type 1, position 0 is CNS and 2
                // is AIDT.
                bottomPopupListener.onItemClick(position);
                dismiss();
            }
        });
        return view;
    }

    private void initData() {
        // Uses tvTitle and bottomListAdapter, so it must run after onCreateContentView has
        // assigned them. A type other than 1 or 2 sets neither the title nor the rows.
        if (type == 1) {
            tvTitle.setText("录音降噪模式");
            bottomListAdapter.setNewData(getList());
        } else if (type == 2) {
            tvTitle.setText("声道设置");
            bottomListAdapter.setNewData(getChannelList());
        }
    }

    /**
     * Closes the popup without notifying bottomPopupListener.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        dismiss();
    }

    /**
     * The order fixes the positions reported to the listener: 0 CNS, 1 DSP, 2 AIDT, 3 the off
     * entry.
     */
    private List<String> getList() {
        List<String> list = new ArrayList<>();
        list.add("CNS");
        list.add("DSP");
        list.add("AIDT");
        list.add("关闭");
        return list;
    }

    /**
     * Position 0 is mono and position 1 is stereo.
     */
    private List<String> getChannelList() {
        List<String> list = new ArrayList<>();
        list.add("单声道");
        list.add("双声道");
        return list;
    }

    public interface BottomPopupListener {
        void onItemClick(int position);
    }

    /**
     * Binds each string to the tvName text of an item_bottom_list row.
     */
    public static class BottomListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public BottomListAdapter(@Nullable List<String> data) {
            super(R.layout.item_bottom_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tvName, item);
        }
    }
}
