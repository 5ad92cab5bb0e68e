/*
 * Robolectric tests for the splash screen and the connect screen it opens. start sets the NFC
 * system feature and then builds MainActivity. press clicks a view and checks which activity that
 * started. tab reads a TabHost tab's content intent and builds that activity from it. One test
 * walks from the splash to the NFC screen and the connect screen, switches to the relay tab and
 * opens both tab screens. The other checks that the NFC views are GONE when the device has no NFC.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(boolean bNfc) {
        // The feature is set before buildActivity, so it is already in place when setup() runs the
        // activity through create, start and resume.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, bNfc);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent press(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest unread started intent, so repeated presses read
        // their intents in click order; if nothing was started it is null and the next line
        // throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, expected), started.getComponent());
        return started;
    }

    private static void tab(TabHost tabs, String tag, Class<? extends Activity> expected) {
        // The TabSpec shadow gives back the intent the connect screen set as that tab's content;
        // the tab activity is then built here from that same intent.
        Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(expected.getName(), content.getComponent().getClassName());
        Robolectric.buildActivity(expected, content).setup();
    }

    @Test
    public void splashOpensConnectWithItsTabsAndTheNfcScreens() {
        MainActivity main = start(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_layoutNfc).getVisibility());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.splash_tvVersion)).getText().toString());
        press(main, R.id.splash_btnNFCEnter, MyNFCActivity.class);

        // The intent from press is reused, so ConnectActivity is built with whatever extras the
        // splash put on it.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, press(main, R.id.splash_btnEnter, ConnectActivity.class)).setup().get();
        TabHost tabs = connect.getTabHost();
        String lan = connect.getString(R.string.main_connecttype_local), relay = connect.getString(R.string.main_connecttype_relay);
        // The LAN tab is current at first, and clicking the relay radio button alone moves the
        // TabHost to the relay tab.
        assertEquals(lan, tabs.getCurrentTabTag());
        connect.findViewById(R.id.connect_radioRelay).performClick();
        assertEquals(relay, tabs.getCurrentTabTag());
        // each tab's screen opens
        tab(tabs, lan, ConnectLanActivity.class);
        tab(tabs, relay, ConnectRelayActivity.class);
    }

    @Test
    public void withoutNfcTheNfcEntryIsHidden() {
        MainActivity main = start(false);
        // Without NFC, both the NFC entry and the divider beside it are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.splash_layoutNfc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splash_ivMidLine).getVisibility());
    }
}
