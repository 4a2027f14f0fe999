/*
 * Drives the Sdk class's static entry points under Robolectric against a started activity. It
 * checks two outputs: the texts each Lua callback heard, read through LuaSide, and the lines
 * logged under LogUtil.TAG. Before each test, the stored login uid is cleared and the Lua callback
 * is set to 7. Login takes its uid from the device's ANDROID_ID, which loginAs sets; an empty id
 * makes the login fail.
 */
package com.belberio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.unity3d.player.LuaSide;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.tool.LogUtil;

import org.cocos2dx.lib.ImagePickerHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Lua functions are identified by an int; 7 is only a value that Lua callbacks can be told
     * apart by.
     */
    private static final int LUA = 7;

    private UnityPlayerNativeActivity activity;

    @Before
    public void startGame() {
        // login_sdkUid is static, so it is cleared to stop a login in one test from showing up in
        // the next.
        Sdk.login_sdkUid = null;
        // setup() takes the activity through create, start and resume, as Android would.
        activity = LuaSide.start().get();
        Sdk.setCallback(LUA);
    }

    /** What the publisher SDK (its stand-in) was handed, in order. */
    private static List<String> sdkSaw() {
        List<String> said = new ArrayList<>();
        // ShadowLog keeps the android.util.Log calls made during the test, which are filtered here
        // by tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            said.add(item.msg);
        }
        return said;
    }

    private void loginAs(String deviceId) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Sdk.login();
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void currencyIsTaiwanDollarOnATaiwaneseDevice() {
        // A zh-TW locale is expected to give currency type 1.
        assertEquals(1, Sdk.getCurrencyType());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void currencyIsOtherElsewhere() {
        // Any locale other than Taiwan's is expected to give currency type 2, as en-US does here.
        assertEquals(2, Sdk.getCurrencyType());
    }

    @Test
    public void loginSendsTheUidToLua() throws Exception {
        loginAs("dev42");
        // The uid appears three times in the LOGIN text for this device id.
        LuaSide.assertHeard(activity, LUA, "LOGIN|dev42|dev42|dev42");
        assertEquals("dev42", Sdk.login_sdkUid);
    }

    @Test
    public void failedLoginSendsNothing() throws Exception {
        // An empty device id counts as a failed login: Lua hears nothing and no uid is stored.
        loginAs("");
        LuaSide.assertHeard(activity, LUA);
        assertNull(Sdk.login_sdkUid);
    }

    @Test
    public void logoutTurnsAutoLoginOffThenTellsLua() throws Exception {
        // autoLogin starts as true so the assertion below shows that logout turned it off.
        EyouSDK.getInstance().autoLogin = true;
        Sdk.logout();
        assertFalse(EyouSDK.getInstance().autoLogin);
        LuaSide.assertHeard(activity, LUA, "LOGOUT");
    }

    @Test
    public void roleInfoAsksForServiceButtonsOnlyForDataType2() throws Exception {
        loginAs("dev42");
        EyouSDK.fbShow = true;
        EyouSDK.morePayShow = false;
        EyouSDK.fbEffectShow = false;
        EyouSDK.evalShow = true;
        // The first call uses data type 2 and the second uses 1. Only the first should produce the
        // button value and the service info line, while both produce PUSH_ACCESS_ID.
        Sdk.submitGameInfo("role1", "Hero", 10, "zone1", "S1", 0, 2);
        Sdk.submitGameInfo("role1", "Hero", 10, "zone1", "S1", 0, 1);

        // Lua hears these in order: the login, the button value 9 expected for the four flags set
        // above, then one PUSH_ACCESS_ID per submit.
        LuaSide.assertHeard(activity, LUA, "LOGIN|dev42|dev42|dev42", "EYOU_BUTTON|9",
                "PUSH_ACCESS_ID|2100000001", "PUSH_ACCESS_ID|2100000001");
        // Exactly one match shows that the data type 1 call did not ask for service info.
        assertEquals(1, sdkSaw().stream().filter(s -> s.equals("service info|zone1|role1|dev42")).count());
    }

    @Test
    public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() {
        Sdk.pay(4.99f, "sku.gems", "Gems", "s1", "u1", "r1", "Hero", "order1", "http://cb");
        // The logged order differs from the call order: server, role, user, name, price, order,
        // sku; 4.99f is printed as "4.99".
        assertTrue(sdkSaw().contains("pay unpaid|s1|r1|u1|Gems|4.99|order1|sku.gems"));
    }

    @Test
    public void customerServiceAndGiftPageGetServerRoleAndUid() {
        loginAs("dev42");
        // enterPlatform and openGMView both open customer service, and openFacebook opens the gift
        // page; each passes on the logged-in uid.
        Sdk.enterPlatform("s1", "r1");
        Sdk.openGMView("s2", "r2");
        Sdk.openFacebook("s3", "r3", "");
        List<String> saw = sdkSaw();
        assertTrue(saw.contains("customer service|s1|r1|dev42"));
        assertTrue(saw.contains("customer service|s2|r2|dev42"));
        assertTrue(saw.contains("gift page|s3|r3|dev42"));
    }

    @Test
    public void storePageNamesTheAppsPackage() {
        Sdk.openGooglePlay();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store URI names the app's own package.
        assertEquals(Uri.parse("market://details?id=com.zalbezo.jwwy"), intent.getData());
    }

    @Test
    public void permissionsReportSuccessWhenGrantedAndFailureWhenNot() {
        // One permission is granted and the other denied, so each outcome is seen in a single
        // test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Sdk.applyCameraPermission();
        Sdk.applyAudioPermission();
        List<String> saw = sdkSaw();
        assertTrue(saw.contains("相机权限授权成功"));
        assertTrue(saw.contains("录音授权失败"));
    }

    @Test
    public void buildAndAppInfo() {
        assertEquals("2100000001", Sdk.getApiInfor("XG_V2_ACCESS_ID"));
        // Built from BuildConfig as FLAVOR + "_" + CUSTOM, so "eyoutra" and "gp" give
        // "eyoutra_gp".
        assertEquals("eyoutra_gp", Sdk.getCustom());
        assertFalse(Sdk.isZF());
    }

    @Test
    public void activityResultsReachTheSdkAndImagesReachLua() throws Exception {
        ImagePickerHelper.setPickCallback(9);
        Intent picked = new Intent().setData(Uri.parse("content://media/images/1"));
        // Request 1001 with an image sends its URI to Lua; request 1000, cancelled, sends "";
        // request 5 sends nothing to Lua.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, picked);
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, picked);

        LuaSide.assertHeard(activity, 9, "content://media/images/1", "");
        // All three results still reach the Sdk, whatever their request code.
        assertEquals(3, sdkSaw().stream().filter(s -> s.startsWith("activity result|")).count());
    }
}
