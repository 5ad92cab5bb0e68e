/*
 * A lazily created singleton with one string helper.
 */
package com.teltario.sbinlibs.fileHelp;

/**
 * File name helpers.
 */
public class FileHelp {

	private static FileHelp m_Instance = null;

	private FileHelp() {
	}

	public static synchronized FileHelp getInstance() {
		if (m_Instance == null)
			m_Instance = new FileHelp();
		return m_Instance;
	}

	// Text after the last '.', without the dot; "" when the name has none.
	public String getExtensionName(String strFileName) {
		// Example: "a.tar.gz" gives "gz", and "name." gives "". A null name throws
		// NullPointerException.
		int iDot = strFileName.lastIndexOf('.');
		return iDot < 0 ? "" : strFileName.substring(iDot + 1);
	}
}
