/*
 * Gives MainActivity's NFC connect button an activity to start; it adds no code and inherits all
 * of its behaviour from NFC_Main.
 */
package com.teltario.wifi.go.nfc;

import com.teltario.nfcdemo.NFC_Main;

public class MyNFCActivity extends NFC_Main {

}
