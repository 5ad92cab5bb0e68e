/*
 * Static helpers the screen tests import. waitFor drives Robolectric's main looper while it polls
 * a condition, and connect and next build on it to move from one screen to the next. Started keeps
 * the ActivityControllers a test built so it can end them later. s, alert and observers read app
 * strings, shown dialogs and the socket table through Robolectric and reflection.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.teltario.wifi.go.main.socket.WGSktCollection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: waiting on the main looper, the app's strings, dialogs, a port's
 * observers, the next screen, the screens a test started.
 */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    static void waitFor(String what, BooleanSupplier done) {
        // 500 rounds with a 20 ms sleep each give the 10 s limit. Idling the main looper first
        // runs whatever the screens and sockets posted, and the condition is checked after each
        // idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                // An interruption is ignored; the loop goes on to its next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        fail("no " + what);
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The showing alert with exactly that message, or null. */
    static AlertDialog alert(String message) {
        // Only alert dialogs that are still showing and whose message equals the text exactly
        // count; the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
                return (AlertDialog) d;
        return null;
    }

    /** How many observe the socket of that port. */
    static int observers(int iPort) {
        // Reads the private mapSockets of the socket singleton; the port must already be a key in
        // that map.
        return ReflectionHelpers.<Map<Integer, Observable>>getField(WGSktCollection.getInstance(), "mapSockets").get(iPort).countObservers();
    }

    /** Connects the LAN tab to the one PC its scan finds (the stand-in); the menu's intent. */
    static Intent connect(ConnectLanActivity lan) {
        // Connects only once exactly one device is listed and the progress dialog has closed.
        waitFor("scan", () -> lan.listDevice.getItemNum() == 1 && !lan.m_DlgProgress.isShowing());
        lan.OnDevConnect("127.0.0.1");
        return next(lan, MenuActivity.class);
    }

    /** The next screen the activity starts, which must be expected. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees
        // the next one; the one-slot array lets the lambda hand the intent out.
        waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(new ComponentName(activity, expected), found[0].getComponent());
        return found[0];
    }

    /** The screens a test started, ended at its end. */
    static final class Started extends ArrayList<ActivityController<?>> {
        /** Builds a screen through create, start and resume, kept to be ended. */
        <T extends Activity> T open(Class<T> cls, Intent intent) {
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            add(c);
            return c.get();
        }

        /** Pauses, stops and destroys a screen, as leaving it does. */
        void close(Activity a) {
            // Iterates over a copy because matching controllers are removed during the loop.
            for (ActivityController<?> c : new ArrayList<>(this))
                if (c.get() == a) {
                    c.pause().stop().destroy();
                    remove(c);
                }
        }

        /** Pauses, stops and destroys every screen still kept. */
        void closeAll() {
            // Neither removes controllers nor checks whether one was already destroyed; screens
            // ended with close() are already gone from the list.
            for (ActivityController<?> c : this)
                c.pause().stop().destroy();
        }
    }
}
