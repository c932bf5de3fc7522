/*
 * Takes all its behaviour from ShareSDK's WechatHandlerActivity and adds nothing of its own.
 */
package com.selritra.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
