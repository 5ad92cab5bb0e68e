/*
 * Checks the press-and-hold timing of repeateButton on the main looper's virtual clock. A press
 * fires once at once; holding repeats after the first delay and then every period; release stops
 * the repeats. The delays come from XML attributes, and the listener checks that repeat counts
 * arrive in order on the main thread.
 */
package com.teltario.sbinlibs.button;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.sbinlibs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class repeateButtonTest {
    private repeateButton button;
    private int iCalls;

    @Before
    public void setUp() {
        // the delays come from the XML attrs: first repeat after 300 ms, then every 50 ms
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.FirstDelaySec, "300")
                .addAttribute(R.attr.TimerPeriod, "50")
                .build();
        button = new repeateButton(RuntimeEnvironment.getApplication(), attrs);
        button.setRepeatListener(new repeateButton.RepeatListener() {
            @Override
            public void onRepeat(View v, int iDuration, int iRepeatCount) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                // Counts must run 0, 1, 2 and so on with no gap, because each call is compared
                // with the number of calls so far.
                assertEquals(iCalls, iRepeatCount);
                iCalls++;
            }
        });
    }

    private void touch(int iAction) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (5, 5) with no meta state, delivered straight to onTouchEvent.
        MotionEvent ev = MotionEvent.obtain(now, now, iAction, 5, 5, 0);
        button.onTouchEvent(ev);
        ev.recycle();
    }

    private void idleFor(long lMs) {
        // Advances the paused main looper's clock and runs the callbacks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMs));
    }

    @Test
    public void tapFiresOnceAtPress() {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(1, iCalls);
        touch(MotionEvent.ACTION_UP);
        assertEquals(1, iCalls);
    }

    @Test
    public void heldRepeatsAfterFirstDelayThenEveryPeriod() {
        touch(MotionEvent.ACTION_DOWN);
        idleFor(299);
        assertEquals(1, iCalls);
        idleFor(1);
        assertEquals(2, iCalls);
        // 150 ms at a 50 ms period adds three repeats, at 350, 400 and 450 ms, so the total goes
        // from 2 to 5.
        idleFor(150);
        assertEquals(5, iCalls);
    }

    @Test
    public void releaseStopsTheRepeat() {
        touch(MotionEvent.ACTION_DOWN);
        // 400 ms covers the first repeat and a few periodic ones, so repeating is active when the
        // button is released.
        idleFor(400);
        touch(MotionEvent.ACTION_UP);
        int iAtRelease = iCalls;
        idleFor(1000);
        assertEquals(iAtRelease, iCalls);
    }
}
