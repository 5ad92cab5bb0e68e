/*
 * Builds a WiFiGOService, creates a socket on port 5050 and then calls DestroyAllSkts. Afterwards
 * connecting and sending through that port must fail, and its IP must read as empty.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's socket table.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiGOServiceTest {
    @Test
    public void destroyAllSktsLeavesNoClientToConnectOrSendThrough() {
        WiFiGOService service = Robolectric.buildService(WiFiGOService.class).create().get();
        service.CreateSkt(5050, 65536);
        service.DestroyAllSkts();
        assertFalse(service.Connect(5050, "127.0.0.1"));
        assertFalse(service.SendData(5050, 1, new byte[1]));
        assertEquals("", service.GetSktIP(5050));
    }
}
