package com.galtarix.utils;

import java.io.File;

public class FileUtils {

	/** Deletes a local file; returns whether it is gone. */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
