/*
 * Lines are scanned in order, and the first Features line holding either word gives 1. An
 * unreadable file or no such line gives 0. The leading space skips words that merely end in neon
 * or asimd.
 */
package com.telverel.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Tells whether the CPU has NEON (ARM SIMD): 1 yes, 0 no. Read from /proc/cpuinfo, whose
 * feature list names it "neon" (32-bit ARM) or "asimd" (64-bit ARM).
 */
public class CheckNeonJniWrapper {
	public static int IsNeonSupport() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Features") && (line.contains(" neon") || line.contains(" asimd")))
						return 1;
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return 0;
	}
}
