/*
 * Extends File only to carry the tick; every path and type query still comes from File.
 */
package com.teltario.wifi.go.wi_file.listItem;

import java.io.File;

/**
 * A local file or folder shown in a list, with its tick (iSelected: 1 ticked, 0 not).
 */
public class FileItem extends File {
	private static final long serialVersionUID = 1L;

	public int iSelected = 0;

	public FileItem(String strPath)
	{
		super(strPath);
	}
}
