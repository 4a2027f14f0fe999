/*
 * Stand-in for the publisher SDK's service-info listener (the SDK is not rebuilt here).
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener {
    void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
