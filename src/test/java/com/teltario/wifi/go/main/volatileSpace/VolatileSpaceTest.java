/*
 * Checks two behaviours of the shared VolatileSpace instance. The first is which OS version bytes
 * IsOSWin8OrLater accepts. The second is that DeleteSensorList removes only the sensor whose name
 * matches.
 */
package com.teltario.wifi.go.main.volatileSpace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.wifi.go.main.packet.WGPktSensorInfo;

import org.junit.Test;

public class VolatileSpaceTest {

    @Test
    public void windows8OrLaterIncludesTen() {
        VolatileSpace space = VolatileSpace.getInstance();
        space.setPCOSVersion((byte) 0xA0);
        assertTrue(space.IsOSWin8OrLater());
        space.setPCOSVersion((byte) 0x62);
        assertTrue(space.IsOSWin8OrLater());
        space.setPCOSVersion((byte) 0x61);
        assertFalse(space.IsOSWin8OrLater());
    }

    private static WGPktSensorInfo sensor(String name) {
        WGPktSensorInfo sensor = new WGPktSensorInfo();
        sensor.wszSensorsName = name.toCharArray();
        sensor.iSensorsName = name.length();
        return sensor;
    }

    @Test
    public void deletingASensorRemovesOnlyThatSensor() {
        VolatileSpace space = VolatileSpace.getInstance();
        // The instance is shared by every test, so its sensor list is emptied before CPU, Fan and
        // Vcore are added.
        space.GetSensorList().clear();
        for (String name : new String[] {"CPU", "Fan", "Vcore"})
            space.GetSensorList().add(sensor(name));
        // A new sensor object named Fan is passed, so the deletion must match by name rather than
        // by identity. CPU and Vcore stay in order, which leaves Vcore at index 1.
        space.DeleteSensorList(sensor("Fan"));
        assertEquals(2, space.GetSensorList().size());
        // Exactly five chars are read, the length of Vcore.
        assertEquals("Vcore", String.valueOf(space.GetSensorList().get(1).wszSensorsName, 0, 5));
    }
}
