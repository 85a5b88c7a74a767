/*
 * Adds nothing to BaseWechatPayActivity; all behaviour is inherited.
 */
package com.talsalio.smart.agriculture.wxapi;

import com.talsalio.h5lib.plugin.pay.wechat.BaseWechatPayActivity;

public class WXPayEntryActivity extends BaseWechatPayActivity {
}
