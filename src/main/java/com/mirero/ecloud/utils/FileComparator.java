/*
 * Orders files with directories before regular files and sorts each group by case-insensitive
 * name, so a directory "b" comes before a file "A.txt".
 */
package com.mirero.ecloud.utils;

import java.io.File;
import java.util.Comparator;

/** 文件列表排序 **/
public class FileComparator implements Comparator<File> {
	public int compare(File file1, File file2) {
		if (file1.isDirectory() && file2.isDirectory())// 两个文件都是文件夹
		{
			return file1.getName().compareToIgnoreCase(file2.getName());
		} else if (file1.isDirectory() && file2.isFile()) {

			return -1;
		} else if (file1.isFile() && file2.isDirectory()) {

			return 1;
		} else {

			// Reached for two regular files, or when either entry is neither a file nor a
			// directory (for example, a missing path); these fall back to name order.
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}
}
