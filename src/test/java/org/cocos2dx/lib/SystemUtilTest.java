/*
 * Checks SystemUtil's device id, battery, network-type and digit-check helpers under Robolectric,
 * and each test first starts the game activity through LuaSide. Battery and connectivity changes
 * reach SystemUtil only as broadcasts sent on that activity, so each send is followed by idling
 * the main looper to deliver it before anything is checked. The network test registers Lua
 * callback id 4 through a static setter and runs a sequence of active networks past it, then
 * checks the texts sent to that id in order and resets the id to 0.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.LuaSide;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
    /**
     * Builds a connected, available network of the given type and subtype to install as the active
     * network.
     */
    private static NetworkInfo connected(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void deviceIdIsAndroidId() {
        // The id is written into the Robolectric secure settings before the activity starts, so
        // getDeviceId has a known value to return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        LuaSide.start();
        assertEquals("a1b2c3", SystemUtil.getDeviceId());
    }

    @Test
    public void batteryBroadcastReachesTheGetters() {
        UnityPlayerNativeActivity activity = LuaSide.start().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85));
        // Delivers the queued broadcast to its receivers; without this the getters would still see
        // the old level.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(85, SystemUtil.getBatteryNum());
        // The battery level is the last "|"-separated field of the system info, so level 85 gives
        // a string ending in "|85".
        assertTrue(SystemUtil.getSystemInfo().endsWith("|85"));
    }

    @Test
    public void networkBroadcastsSendTheNetTypeToLua() throws Exception {
        UnityPlayerNativeActivity activity = LuaSide.start().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        SystemUtil.setNetCallback(4);

        // Expected mapping, traced through the assertion below: Wi-Fi gives "1", LTE "4", HSDPA
        // "3", EDGE "2", and no active network (null) gives "0".
        NetworkInfo[] networks = {
                connected(ConnectivityManager.TYPE_WIFI, 0),
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE),
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA),
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE),
                null,
        };
        for (NetworkInfo network : networks) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Runs after each broadcast so the report for one network is handled before the next
            // network is installed, which keeps the heard texts in order.
            LuaSide.syncGLThread(activity);
        }
        // Wi-Fi switched on is not yet a Wi-Fi connection.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // Six texts: the five networks above, then "0" for the Wi-Fi state change.
        LuaSide.assertHeard(activity, 4, "1", "4", "3", "2", "0", "0");
        SystemUtil.setNetCallback(0);
    }

    @Test
    public void connectedTypeIsTheActiveNetworksTypeOrMinusOne() {
        UnityPlayerNativeActivity activity = LuaSide.start().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(ConnectivityManager.TYPE_WIFI, SystemUtil.getConnectedType(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, SystemUtil.getConnectedType(activity));
        // A null context gives -1, the same as having no active network.
        assertEquals(-1, SystemUtil.getConnectedType(null));
    }

    @Test
    public void isNumericAcceptsDigitsAndTheEmptyString() {
        // isNumeric is an instance method, so it needs a SystemUtil built on the activity.
        SystemUtil util = new SystemUtil(LuaSide.start().get());
        assertTrue(util.isNumeric("0123"));
        // An empty string counts as numeric, while null does not.
        assertTrue(util.isNumeric(""));
        assertFalse(util.isNumeric("12a"));
        assertFalse(util.isNumeric(null));
    }
}
