/*
 * Home screen list contract; it adds nothing beyond BaseListView.
 */
package com.talralor.audiouapp.view.interfaces;

import com.talralor.library.base.BaseListView;

public interface HomeView extends BaseListView {
}
