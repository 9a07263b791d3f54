// Stand-in for UMeng share (WeChat) 7.x (not served by Maven Central): only the members this app calls.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Base of the app's WeChat callback activity; it adds nothing. */
public class WXCallbackActivity extends Activity {
}
