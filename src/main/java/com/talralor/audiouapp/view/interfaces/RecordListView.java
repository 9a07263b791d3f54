/*
 * Record list contract that supplies the search text and receives a count.
 */
package com.talralor.audiouapp.view.interfaces;

import com.talralor.library.base.BaseListView;

public interface RecordListView extends BaseListView {

    String getSearchContent();

    void getCount(int count);
}
