/*
 * Stand-in for the publisher's SDK, a sign-in and billing service with servers of its own that is
 * not rebuilt here. Sign-in is a guest account keyed by the device's ANDROID_ID; billing answers
 * unpaid; the SDK's own screens (customer service, gift page) only log what they were given.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.tool.LogUtil;

import java.util.Currency;
import java.util.Locale;

public class EyouSDK {
    private static final EyouSDK INSTANCE = new EyouSDK();

    /** The service buttons that the publisher's server would switch on for a role. */
    public static boolean fbShow;
    public static boolean morePayShow;
    public static boolean fbEffectShow;
    public static boolean evalShow;

    public boolean autoLogin = true;
    private Context mContext;

    public static void sdkInitialize(Context context) {
        INSTANCE.mContext = context;
    }

    public static EyouSDK getInstance() {
        return INSTANCE;
    }

    public boolean isTWDCurrency(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            return "TWD".equals(Currency.getInstance(locale).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void login(Activity activity, OnLoginListener listener) {
        String uid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uid == null || uid.isEmpty()) {
            listener.onLoginFailed("no device id for a guest account");
        } else {
            listener.onLoginSuccessful(uid);
        }
    }

    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void openCustomerService(String serverId, String roleId, String uid) {
        LogUtil.d("customer service|" + serverId + "|" + roleId + "|" + uid);
    }

    public void startForGift(Context context, String serverId, String roleId, String uid) {
        LogUtil.d("gift page|" + serverId + "|" + roleId + "|" + uid);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("activity result|" + requestCode + "|" + resultCode + "|" + data);
    }

    public void goGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void initEyouServiceInfo(Context context, String zoneId, String roleId, String uid, OnActiveListener listener) {
        LogUtil.d("service info|" + zoneId + "|" + roleId + "|" + uid);
        listener.onSuccess(fbShow, morePayShow, fbEffectShow, evalShow);
    }

    /** Billing stand-in: the order is logged and no purchase is completed. */
    public void eyouPay(Activity activity, PayParam param) {
        LogUtil.d("pay unpaid|" + param.serverId + "|" + param.roleid + "|" + param.sdkuid + "|" + param.product
                + "|" + param.amount + "|" + param.cpOrderId + "|" + param.googleSku);
    }

    public void requestPermission(String[] permissions, OnPermissionListener listener) {
        checkPermissions(mContext, permissions, listener);
    }

    public void onDestroy() {
        mContext = null;
    }

    public static void checkPermissions(Context context, String[] permissions, OnPermissionListener listener) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                listener.onFail();
                return;
            }
        }
        listener.onSuccess();
    }
}
