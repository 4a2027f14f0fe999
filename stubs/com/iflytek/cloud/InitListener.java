/*
 * Stand-in for the cloud speech SDK's init listener (the SDK, whose recognition runs on its
 * maker's servers, is not rebuilt here).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
