package com.teltario.wifi.go.wi_file.packet;

/**
 * A chunk of a file (17923 from the PC), routed by its GUID. Its chunk fields come with the issue
 * on file transfer; until then it is the file header alone.
 */
public class WGPktFileData extends WGPktHeaderFile {
}
