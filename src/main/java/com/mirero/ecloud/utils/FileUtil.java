package com.mirero.ecloud.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Ordering of file listings for the file pickers.
 */
public class FileUtil {

	/**
	 * The files sorted for a listing: folders first, then files, each by name ignoring case. A
	 * null listing (an unreadable folder) gives an empty array.
	 */
	public static File[] sort(File[] files) {
		if (files == null) {
			return new File[0];
		}
		File[] sorted = files.clone();
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return sorted;
	}
}
