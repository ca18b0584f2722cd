/*
 * Static slot that carries the JS callback to FileDisplayActivity, which reads it in onCreate.
 */
package com.selravel.office.utils;

import com.taobao.weex.bridge.JSCallback;

public class CallbackHolder {
    public static JSCallback callback;
}
