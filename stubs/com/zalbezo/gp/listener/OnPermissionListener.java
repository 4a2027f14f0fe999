/*
 * Stand-in for the publisher SDK's permission listener (the SDK is not rebuilt here).
 */
package com.zalbezo.gp.listener;

public interface OnPermissionListener {
    void onSuccess();

    void onFail();
}
