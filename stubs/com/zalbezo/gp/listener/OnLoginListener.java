/*
 * Stand-in for the publisher SDK's sign-in listener (the SDK is not rebuilt here).
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginFailed(String message);

    void onLoginSuccessful(String sdkUid);
}
