/*
 * Bridges a native game activity to the EyouSDK service through static methods, and initSdk must
 * run first because it stores the activity that most other methods dereference. Calls that open
 * SDK screens are posted to the UI thread with runOnUiThread. Results go back to script code on
 * the GL thread through ReflectionHelper.nativeCallLuaFunctionWithString, using the handle saved
 * by setCallback, as a "|"-separated string whose first token names the event. login stores the
 * SDK uid, and later customer-service, gift and service-info calls pass it back to the SDK, so
 * they expect a successful login first.
 */
package com.belberio.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.jwwy.LocalNotificationManager;
import com.zalbezo.permission.EyouPermission;
import com.zalbezo.tool.LogUtil;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.cocos2dx.lib.ImagePickerHelper;

import java.lang.reflect.Field;

public class Sdk {
    /**
     * Shows the splash, requests the storage permissions from the static array (already filled at
     * class load), then initializes the SDK before asking it about currency, since that query runs
     * against the initialized SDK. Afterwards money_type is 1 or 2, and the method returns true on
     * every path that does not throw.
     */
    public static boolean initSdk(UnityPlayerNativeActivity context) {
        _context = context;
        SplashView.show(_context);
        EyouPermission.init(_context, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("on Permission Success1");
            }

            @Override
            public void onFail() {
                LogUtil.d("on Permission Fail");
            }
        }, permissions);
        EyouSDK.sdkInitialize(_context);
        if (EyouSDK.getInstance().isTWDCurrency(_context)) {
            money_type = 1;
        } else {
            money_type = 2;
        }
        Log.d("money_type", "" + money_type);
        return true;
    }

    /**
     * Stays 0 until initSdk runs, so getCurrencyType returns 0 before initialization.
     */
    private static int money_type;

    /**
     * 获取币种
     *
     * @return 1 为台币，否则为 2
     */
    public static int getCurrencyType() {
        return money_type;
    }

    /**
     * Null until initSdk stores the activity; most methods here dereference it without a check, so
     * they must not be called earlier.
     */
    private static UnityPlayerNativeActivity _context;


    public static UnityPlayerNativeActivity getContext() {
        return _context;
    }

    /**
     * Reads the application's manifest meta-data bundle and returns the value for the key in
     * string form; it returns null when the package lookup throws NameNotFoundException.
     */
    public static String getApiInfor(String key) {
        String value = null;
        try {
            ApplicationInfo info = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.get(key).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void share(int ePlatform, String title, String imageUrl, String url, int luaCallback) {
        _shareCallback = luaCallback;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Script-side function handle used by every event message sent back; it is 0 until setCallback
     * runs, so setCallback should come before login, logout or submitGameInfo.
     */
    private static int _luaCallback;
    private static int _shareCallback;

    public static void setCallback(int luaCallback) {

        _luaCallback = luaCallback;

    }

    public static void loadLibrary() {

    }
    /**
     * Null until a login succeeds; it is not cleared by logout.
     */
    public static String login_sdkUid;
    /**
     * The SDK login is started on the UI thread, and on success the script callback is run on the
     * GL thread. The uid is sent three times, so uid "42" yields "LOGIN|42|42|42"; a failed login
     * sends nothing to the script.
     */
    public static void login() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EyouSDK.getInstance().login(_context, new OnLoginListener() {
                    @Override
                    public void onLoginFailed(String message) {

                    }

                    @Override
                    public void onLoginSuccessful(final String sdkUid) {
                        Log.d("sdkUid======", sdkUid);
                        login_sdkUid = sdkUid;

                        final String account = sdkUid;
                        final String accounttype = sdkUid;
                        _context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {

                                ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback, "LOGIN" + "|" + sdkUid + "|" + account + "|" + accounttype);

                            }
                        });
                    }
                });
            }
        });

    }

    public static void UserCenter() {

        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Pipe-separated feature names the script can test before calling the matching bridge method.
     */
    public static String getSupportList() {
        return "login|pay|UserCenter|share|logout";
    }


    public static void logout() {
        Log.e("into java logout", "111111");

        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("into java logout", "222222"+String.valueOf(_context));

                // Turns off the SDK's automatic login before the script is told about the logout.
                EyouSDK.getInstance().setAutoLoginStauts(_context, false);

                Log.e("into java logout", "333333");
                _context.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("into java logout", "444444");

                        ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback, "LOGOUT");

                        Log.e("into java logout", "55555");
                    }
                });
            }
        });
    }

    public static void showToolBar() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Opens customer service with the given server and role plus the stored login uid, the same
     * call openGMView makes.
     */
    public static void enterPlatform(String server_id, String role_id) {
        final String _server_id = server_id;
        final String _role_id = role_id;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EyouSDK.getInstance().openCustomerService(_server_id, _role_id, login_sdkUid);
            }
        });
    }



    /**
     * Only roleID, zoneID and dataType are used; the other arguments are ignored. The service-info
     * request runs only for dataType 2, but the access-id message further down is sent on every
     * call.
     */
    public static void submitGameInfo(String roleID, String roleName, int roleLevel, String zoneID, String serverName, int roleVip,final int dataType) {
        final String _roleID = roleID;
        final String _zoneID = zoneID;

        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataType==2) {
                    EyouSDK.getInstance().initEyouServiceInfo(_context, _zoneID, _roleID, login_sdkUid, new OnActiveListener() {
                        @Override
                        public void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {
                            LogUtil.d("isFBshow :" + isFbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);
                            // Pack the button flags into a bit mask for Lua
                            int tag = 0;
                            if (isFbShow) {
                                tag = tag |1;
                            }
                            if (isMorePayShow) {
                                tag = tag |2;
                            }
                            if (isFbEffectShow) {
                                tag = tag |4;
                            }
                            if (isEvalShow) {
                                tag = tag |8;
                            }
                            // Example: if isFbShow and isFbEffectShow are true and the others
                            // false, tag is 1|4 = 5 and the script receives "EYOU_BUTTON|5".
                            final int _tag=tag;
                            _context.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("YEAH","access_id======>"+ getApiInfor("XG_V2_ACCESS_ID"));
                                    ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback, "EYOU_BUTTON|" + _tag);
                                }
                            });
                        }
                    });
                }
            }
        });
                // Posted straight from the calling thread, outside the UI-thread runnable. It
                // sends the XG_V2_ACCESS_ID meta-data value as "PUSH_ACCESS_ID|<value>" whatever
                // the dataType.
                _context.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("YEAH","access_id======>"+ getApiInfor("XG_V2_ACCESS_ID"));
                        ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback, "PUSH_ACCESS_ID|" + getApiInfor("XG_V2_ACCESS_ID"));
                    }
                });
}

    /**
     * The extra argument is not used; the gift page gets the server, role and stored login uid.
     */
    public static void openFacebook(final String serverId, final String role_id, final String extra) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EyouSDK.getInstance().startForGift(_context, serverId, role_id, login_sdkUid);
            }
        });
    }

    public static void openGMView(final String server_id, final String role_id) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EyouSDK.getInstance().openCustomerService(server_id, role_id, login_sdkUid);
            }
        });
    }



    public static void openGooglePlay() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the app's own package name so the SDK opens this app's store listing.
                EyouSDK.getInstance().goGooglePlay(_context,_context.getPackageName());
            }
        });
    }

    /**
     * The values are copied into final locals so the UI-thread runnable can capture them. roleName
     * and callbackUrl only appear in the logged string.
     */
    public static void pay(float amount, String productId, String productName, String serverId, String userId, String role_num, String roleName, String ext, String callbackUrl) {
        final float _amount = amount;
        final String _productName = productName;
        final String _ext = ext;
        final String _productId = productId;
        final String _serverId = serverId;
        final String _userId = userId;
        final String _role_num = role_num;
        final String _roleName = roleName;
        final String _callbackUrl = callbackUrl;

        String info = _amount+"|"+_productId+"|"+_productName+"|"+_serverId+"|"+_userId+"|"+_role_num+"|"+_roleName+"|"+_ext+"|"+_callbackUrl;
        Log.d(info,"pay11====");
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String info = _amount+"|"+_productId+"|"+_productName+"|"+_serverId+"|"+_userId+"|"+_role_num+"|"+_roleName+"|"+_ext+"|"+_callbackUrl;
                Log.d(info,"pay====");
                // Maps bridge arguments onto the SDK's fields: role_num becomes roleid, userId
                // becomes sdkuid, ext becomes cpOrderId and productId becomes googleSku.
                PayParam payParam = new PayParam();
                payParam.serverId = _serverId;
                payParam.roleid = _role_num;
                payParam.sdkuid = _userId;
                payParam.product = _productName;
                // Float concatenation gives the decimal text, so an amount of 6 becomes "6.0".
                payParam.amount = _amount+"";
                payParam.cpOrderId = _ext;
                payParam.googleSku = _productId;

                EyouSDK.getInstance().eyouPay(_context, payParam
                );
            }
        });
    }

    public static void exitGame() {
        _context.exitGame();
    }

    public static void onPause() {
        Log.i("YEAH","onPause 1");
    }

    /**
     * On each resume the orientation is reset to sensor landscape if something changed it, and all
     * pending local notifications are removed.
     */
    public static void onResume() {

        if (_context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

               LocalNotificationManager.removeAllNotifications();
    }

    /**
     * All values stay strings and are handed unchanged to LocalNotificationManager on the UI
     * thread.
     */
    public static void pushNotification(final String triggerAfterSecond,final String title,final String content,
                                 final String isRepeat,final String intervalSecond,final String sound) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalNotificationManager.addNotification(triggerAfterSecond, title, content,
                        isRepeat, intervalSecond, sound);
            }
        });
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onDestroy() {
        EyouSDK.getInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK always sees the result first; matching request codes are then also forwarded to
        // the image picker.
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        // Image picker request codes
        if (requestCode == 1000 ||
                requestCode == 1002 ||
                requestCode == 1001) {
            ImagePickerHelper.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for camera access through the SDK; both outcomes are only logged.
     */
    public static void applyCameraPermission() {

        String[] permissions = new String[]{Manifest.permission.CAMERA};
        EyouSDK.getInstance().requestPermission(permissions, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("相机权限授权成功");
            }

            @Override
            public void onFail() {
                LogUtil.d("相机权限授权失败");
            }
        });
    }

    /**
     * Asks for audio-recording access through the SDK; both outcomes are only logged.
     */
    public static void applyAudioPermission() {

        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        EyouSDK.getInstance().requestPermission(permissions, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("录音授权成功");
            }

            @Override
            public void onFail() {
                LogUtil.d("录音授权失败");
            }
        });
    }


    public static String getCustom() {

        // Joins the FLAVOR and CUSTOM build fields with "_"; if a field can't be read it appears
        // as "null", so both missing gives "null_null".
        return getBuildConfigValue(_context, "FLAVOR") + "_" + getBuildConfigValue(_context, "CUSTOM");
    }

    public static boolean isZF() {
        // Prefixing "" turns a null result into the text "null", so equals is never called on
        // null.
        return ("" + getBuildConfigValue(_context, "FLAVOR")).equals("eyoutra_zf");
    }

    /**
     * Loads the generated BuildConfig class named after the package and reads a public static
     * field; each of the three reflection failures is logged and leads to null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Storage permissions requested through EyouPermission when initSdk runs.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
}
