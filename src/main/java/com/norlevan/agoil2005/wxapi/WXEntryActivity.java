package com.norlevan.agoil2005.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 微信回调 Activity
 * */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
