/*
 * Main screen view contract; it adds nothing beyond BaseView.
 */
package com.talralor.audiouapp.view.interfaces;

import com.talralor.library.base.BaseView;

public interface MainView extends BaseView {
}
