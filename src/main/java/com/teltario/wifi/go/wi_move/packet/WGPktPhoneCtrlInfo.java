package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

/**
 * A camera command from the PC (17411/17412) on the sensor port. Its behaviour comes with the issue
 * on sensors and microphone: the body's fields are not in the code, so only the header is read.
 */
public class WGPktPhoneCtrlInfo extends WGPktHeader {
}
