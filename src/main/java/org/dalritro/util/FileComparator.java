/*
 * Orders files with directories before plain files, and each group by name through case-sensitive
 * String.compareTo.
 */
package org.dalritro.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		if (!lhs.isDirectory() && rhs.isDirectory())
			return 1;
		if (lhs.isDirectory() && !rhs.isDirectory())
			return -1;
		return lhs.getName().compareTo(rhs.getName());
	}
}
