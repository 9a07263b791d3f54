/*
 * An activity that takes all of its behavior from the library's WXCallbackActivity.
 */
package com.talralor.audiouapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
