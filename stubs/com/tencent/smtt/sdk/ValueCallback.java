/* Stand-in for Tencent's browser SDK (see README). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
