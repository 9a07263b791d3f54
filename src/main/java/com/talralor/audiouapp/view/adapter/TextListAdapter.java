/*
 * Renders a list of AudioTextTable rows with BaseQuickAdapter, inflating item_test_list for each
 * row and showing its text, in gray when the row's type is "variable".
 */
package com.talralor.audiouapp.view.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioTextTable;
import com.talralor.library.utils.UIUtils;

import java.util.List;

public class TextListAdapter extends BaseQuickAdapter<AudioTextTable, BaseViewHolder> {

    public TextListAdapter(@Nullable List<AudioTextTable> data) {
        super(R.layout.item_test_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioTextTable item) {
        // Any type other than the exact, case-sensitive string "variable" gets the default text
        // color.
        helper.setText(R.id.tvText, item.getText())
                .setTextColor(R.id.tvText, UIUtils.getColor(item.getType().equals("variable") ? R.color.gray : R.color.defaultTextColor));
    }
}
