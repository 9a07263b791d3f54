/*
 * Record file list contract that adds one callback receiving an item count.
 */
package com.talralor.audiouapp.view.interfaces;

import com.talralor.library.base.BaseListView;

public interface RecordFileView extends BaseListView {

    void listCount(int count);
}
