package com.teltario.wifi.go.main.button;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextRadioButtonWGTest {

    @Test
    public void aButtonBuiltInCodeShowsItsTextAtItsSize() {
        TextRadioButtonWG button = new TextRadioButtonWG(RuntimeEnvironment.getApplication(), "Cloud", 30);
        assertEquals("Cloud", ReflectionHelpers.getField(button, "strRadioText"));
        assertEquals(30f, ((Paint) ReflectionHelpers.getField(button, "m_Paint")).getTextSize(), 0f);
    }
}
