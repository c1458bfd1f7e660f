package ixmelio;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files whose extension is one of those
 * added, in any case. Example: after addExtension("jpg"), "plot.JPG" is accepted.
 */
public class ExampleFileFilter extends FileFilter {

	/**
	 * Extensions in lower case, without the dot
	 */
	private ArrayList extensions = new ArrayList();

	public void addExtension(String strExtension) {
		extensions.add(strExtension.toLowerCase());
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String strName = f.getName();
		int intDot = strName.lastIndexOf('.');
		return intDot > 0 && extensions.contains(strName.substring(intDot + 1).toLowerCase());
	}

	/**
	 * Names the extensions, e.g. "*.jpg".
	 */
	public String getDescription() {
		String strDescription = "";
		for (int i = 0; i < extensions.size(); i++) {
			strDescription += (i > 0 ? ", " : "") + "*." + extensions.get(i);
		}
		return strDescription;
	}
}
