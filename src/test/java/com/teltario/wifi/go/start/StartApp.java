/*
 * Runs the app once and walks it by the labels in "press". After each step it prints the visible
 * texts, then draws the screen, or the dialog in front of it, into a PNG. start keeps the activity
 * in front, its tab activity, and the one screen it came from: a press that starts an activity
 * builds that activity, and a Back that finishes one resumes the earlier pair. find searches the
 * dialog first, then the tab, then the screen. click turns the found view into a list click, a
 * neighbouring button's click or a plain click. idle and surfaces wait for posted work and
 * SurfaceView drawing before each picture.
 */
package com.teltario.wifi.go.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.nfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import pc.PcStandIn;
import relay.RelayStandIn;

/**
 * Starts the app as its host does here: the PC stand-in (settings from the system property "pc",
 * space-separated key=value, values without spaces) on 127.0.0.1, then Robolectric launches
 * MainActivity on a device with NFC, Wi-Fi, a back camera and a microphone, prints the texts each
 * screen shows and writes a PNG of it to target/start/. The system property "press" names,
 * comma-separated, what to press next (a label: a button, a tab, a list row, a dialog's button, a
 * menu cell's name, or "Back" for the Back key); each press follows the screen or dialog it opens.
 * The system property "relay" (same form) starts the relay stand-in beside it, its first account
 * remembered by the relay tab. Run through the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers the pictures screen0.png, screen1.png and so on, in the order they are taken.
	 */
	private int iShot = 0;
	/**
	 * SurfaceViews already given their size, so emitSurfaceChanged fires once per view even though
	 * show draws again after every press.
	 */
	private final Set<SurfaceView> setSurfaces = new HashSet<SurfaceView>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// a back camera with a high-quality camcorder profile, and a microphone that delivers at its
		// sample rate: each read lasts as long as the sound it returns
		Camera.CameraInfo camera = new Camera.CameraInfo();
		camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, camera);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int iOffset, int iSize, boolean bBlocking) {
				// Bytes per second of the recording's format; anything but 8-bit counts 2 bytes a
				// sample. E.g. 44100 Hz, 2 channels, 16-bit gives 176400, so a 4410-byte read
				// sleeps 25 ms.
				int iBytesPerSecond = record.getSampleRate() * record.getChannelCount() * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
				try {
					Thread.sleep(1000L * iSize / iBytesPerSecond);
				} catch (InterruptedException e) {
				}
				return iSize;
			}
		});
		// The PcStandIn is started before the first activity, so the app's scan and connect can
		// reach it.
		PcStandIn pc = PcStandIn.fromArgs(System.getProperty("pc", "").split(" ")).start();
		RelayStandIn relay = System.getProperty("relay", "").isEmpty() ? null : RelayStandIn.fromArgs(System.getProperty("relay").split(" ")).start();
		if (relay != null && !relay.mapAccounts.isEmpty()) {
			// the relay tab's login form shows the stand-in's first account, as "remember me" keeps it
			String strAccount = relay.mapAccounts.keySet().iterator().next();
			// configBank is written before MainActivity exists, so it is initialized with the
			// application here first.
			configBank.getInstance().Initialize(app);
			configBank.getInstance().setRelayRememberEnabled(true);
			configBank.getInstance().setRelayRememberAccount(strAccount);
			configBank.getInstance().setRelayRememberPw(relay.mapAccounts.get(strAccount));
		}
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity);
		Activity tab = tab(activity, null);
		Activity previous = null, previousTab = null;
		// previous and previousTab hold one step only. A second forward press overwrites them, and
		// a Back with no previous leaves the same screen in front, even if it is finishing.
		for (String strPress : System.getProperty("press", "").split(",")) {
			if (strPress.trim().isEmpty())
				continue;
			System.out.println("== press " + strPress.trim());
			if (strPress.trim().equals("Back")) {
				// the Back key, down then up, to a dialog in front, else to the screen in front; a screen
				// that closes shows (resumes) the one it opened from
				Dialog front = ShadowDialog.getLatestDialog();
				for (int iAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
					if (front != null && front.isShowing())
						front.dispatchKeyEvent(new KeyEvent(iAction, KeyEvent.KEYCODE_BACK));
					else
						activity.dispatchKeyEvent(new KeyEvent(iAction, KeyEvent.KEYCODE_BACK));
				idle();
				if (activity.isFinishing() && previous != null) {
					activity = previous;
					tab = previousTab;
					previous = null;
					for (Activity back : new Activity[] {activity, tab})
						if (back != null)
							new Instrumentation().callActivityOnResume(back);
				}
				show(activity);
				tab = tab(activity, tab);
				continue;
			}
			// The showing dialog is searched first, then the tab's screen, then the host screen,
			// so a dialog's button wins over a view with the same label behind it.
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
			// Only an Intent that names a component opens a new screen. tab is cleared so that
			// tab() builds the new screen's tab rather than reusing the old one.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				previous = activity;
				previousTab = tab;
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				tab = null;
			}
			show(activity);
			tab = tab(activity, tab);
		}
		pc.stop();
		if (relay != null)
			relay.stop();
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
		// If the current tab's class matches the tab activity already built, that activity is
		// reused and only shown again, so its state survives a press; otherwise a fresh one is
		// built from the tab's Intent.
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
		// Walks up from the target. The first ancestor whose parent is an AdapterView is the row,
		// which is clicked through the list with its position and id so that the list's item
		// listener runs.
		for (View row = target; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int iPos = list.getPositionForView(row);
				list.performItemClick(row, iPos, list.getItemIdAtPosition(iPos));
				return;
			}
		}
		// A plain label beside a button (a menu cell) presses that button.
		if (!target.isClickable() && target.getParent() instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) target.getParent()).getChildCount(); i++)
				if (((ViewGroup) target.getParent()).getChildAt(i).hasOnClickListeners())
					target = ((ViewGroup) target.getParent()).getChildAt(i);
		target.performClick();
	}

	/** Runs what the app posted for a second, and while a wait dialog shows (8 s at most). */
	private static void idle() throws InterruptedException {
		// At least 20 passes, about a second at 50 ms each, always run. After that it returns as
		// soon as the newest dialog is not a showing ProgressDialog, and it stops after 160
		// passes, about 8 s.
		for (int i = 0; i < 160; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (i >= 20 && !(dialog instanceof ProgressDialog && dialog.isShowing()))
				return;
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		// Posted work runs first, so the texts and the picture match the settled screen.
		idle();
		System.out.println("== screen " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// A showing dialog is printed after the screen and replaces it as the root of the picture.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
			root = dialog.getWindow().getDecorView();
		}
		// The root is measured and laid out at exactly 480x800 to match the bitmap, whatever size
		// the window had.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// SurfaceViews come out empty from draw, so their content is painted over them afterwards.
		surfaces(root, canvas);
		File png = new File("target/start/screen" + (iShot++) + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture " + png.getPath());
	}

	/**
	 * A SurfaceView shows its host's surface, which Robolectric neither makes nor draws: it is given
	 * its size once, and the picture gets what its onDraw draws, once that has changed from its first
	 * drawing and settled (8 s at most; each draw on a helper thread, 2 s at most).
	 */
	private void surfaces(View view, Canvas canvas) throws Exception {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof SurfaceView && view.getWidth() > 0 && view.getHeight() > 0) {
			SurfaceView surface = (SurfaceView) view;
			if (setSurfaces.add(surface))
				shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
			Bitmap first = surface(surface), last = first, now = first;
			// Loops while the picture still equals the first drawing or differs from the last one.
			// It ends when two drawings in a row agree after a change, or after 8 s: first A, then
			// B, then B again stops at B.
			for (long end = System.currentTimeMillis() + 8000; (now.sameAs(first) || !now.sameAs(last)) && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				last = now;
				now = surface(surface);
			}
			int[] xy = new int[2];
			surface.getLocationInWindow(xy);
			// The surface's picture goes at its place in the window, over what draw left there.
			canvas.drawBitmap(now, xy[0], xy[1], null);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				surfaces(((ViewGroup) view).getChildAt(i), canvas);
	}

	private static Bitmap surface(final SurfaceView surface) throws Exception {
		// onDraw is protected, so it is called through reflection on a daemon thread that is
		// waited on for at most 2 s. An onDraw that blocks cannot hold up the run. The bitmap is
		// returned with whatever was drawn by then, and an exception inside onDraw is dropped.
		final Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		final Method onDraw = View.class.getDeclaredMethod("onDraw", Canvas.class);
		onDraw.setAccessible(true);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					onDraw.invoke(surface, new Canvas(bitmap));
				} catch (Exception e) {
				}
			}
		});
		t.setDaemon(true);
		t.start();
		t.join(2000);
		return bitmap;
	}

	private static String label(View view) {
		// These library buttons keep their text in private fields, so those fields are read. A
		// view that is neither one of them nor a TextView has no label and gets null.
		if (view instanceof repeateTextButton)
			return ReflectionHelpers.getField(view, "strText");
		if (view instanceof TextRadioButton)
			return ReflectionHelpers.getField(view, "strRadioText");
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return null;
	}

	private static void print(View view) {
		// Prints the non-empty labels of visible views, depth first, skipping hidden subtrees
		// entirely.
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
		// A view matches on its label or its content description. The first visible match, depth
		// first in child order, is returned, so of two views with the same label the earlier one
		// in the tree is pressed.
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
