package com.teltario.wifi.go.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.wifi.go.nfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import pc.PcStandIn;

/**
 * Starts the app as its host does here: the PC stand-in (settings from the system property "pc",
 * space-separated key=value, values without spaces) on 127.0.0.1, then Robolectric launches
 * MainActivity on a device with NFC and Wi-Fi, prints the texts each screen shows and writes a PNG
 * of it to target/start/. The system property "press" names, comma-separated, what to press next (a
 * label: a button, a tab, a list row, a dialog's button, a menu cell's name); each press follows the
 * screen or dialog it opens. Run through the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int iShot = 0;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PcStandIn pc = PcStandIn.fromArgs(System.getProperty("pc", "").split(" ")).start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity);
		Activity tab = tab(activity, null);
		for (String strPress : System.getProperty("press", "").split(",")) {
			if (strPress.trim().isEmpty())
				continue;
			System.out.println("== press " + strPress.trim());
			Dialog dialog = ShadowDialog.getLatestDialog();
			View target = null;
			if (dialog != null && dialog.isShowing())
				target = find(dialog.getWindow().getDecorView(), strPress.trim());
			if (target == null && tab != null)
				target = find(tab.getWindow().getDecorView(), strPress.trim());
			if (target == null)
				target = find(activity.getWindow().getDecorView(), strPress.trim());
			if (target == null)
				throw new AssertionError("nothing labelled " + strPress.trim());
			click(target);
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				tab = null;
			}
			show(activity);
			tab = tab(activity, tab);
		}
		pc.stop();
	}

	/**
	 * Robolectric's TabHost starts no tab activity: the current tab's activity is started here as
	 * its own screen, again when the current tab changes.
	 */
	private Activity tab(Activity activity, Activity current) throws Exception {
		if (!(activity instanceof TabActivity))
			return null;
		TabHost.TabSpec spec = shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec();
		Intent content = shadowOf(spec).getContentAsIntent();
		if (current != null && current.getClass().getName().equals(content.getComponent().getClassName())) {
			show(current);
			return current;
		}
		Activity tab = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
		show(tab);
		return tab;
	}

	/**
	 * A row of a list is pressed through its list, a bare name beside a button (a menu cell) that
	 * button, anything else directly.
	 */
	private static void click(View target) {
		for (View row = target; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int iPos = list.getPositionForView(row);
				list.performItemClick(row, iPos, list.getItemIdAtPosition(iPos));
				return;
			}
		}
		if (target.getClass() == TextView.class && !target.hasOnClickListeners() && target.getParent() instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) target.getParent()).getChildCount(); i++)
				if (((ViewGroup) target.getParent()).getChildAt(i).hasOnClickListeners())
					target = ((ViewGroup) target.getParent()).getChildAt(i);
		target.performClick();
	}

	/** Runs what the app posted for a second, and while a wait dialog shows (8 s at most). */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 160; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (i >= 20 && !(dialog instanceof ProgressDialog && dialog.isShowing()))
				return;
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		idle();
		System.out.println("== screen " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
			root = dialog.getWindow().getDecorView();
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/screen" + (iShot++) + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture " + png.getPath());
	}

	private static String label(View view) {
		if (view instanceof repeateTextButton)
			return ReflectionHelpers.getField(view, "strText");
		if (view instanceof TextRadioButton)
			return ReflectionHelpers.getField(view, "strRadioText");
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return null;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String strLabel = label(view);
		if (strLabel != null && !strLabel.isEmpty())
			System.out.println(strLabel);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private static View find(View view, String strLabel) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (strLabel.equals(label(view)) || strLabel.equals(String.valueOf(view.getContentDescription())))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), strLabel);
				if (found != null)
					return found;
			}
		return null;
	}
}
