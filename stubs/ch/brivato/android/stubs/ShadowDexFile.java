package ch.brivato.android.stubs;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Stands in for the device's dex file (dalvik.system.DexFile) under Robolectric, where the app has
 * no dex. Opening any path succeeds, and entries() lists the app's own class names, found by
 * walking the directory of the compiled main classes, so PackageClassIterator runs unchanged.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	/**
	 * A known app class; its class file locates the root of the compiled main classes.
	 */
	private static final String KNOWN_CLASS = "ch/brivato/android/core/util/PackageClassIterator.class";

	@Implementation
	protected void __constructor__(String fileName) {
		// nothing to open: the class names come from the compiled classes directory
	}

	@Implementation
	protected Enumeration<String> entries() {
		List<String> names = new ArrayList<String>();
		URL url = ShadowDexFile.class.getClassLoader().getResource(KNOWN_CLASS);
		try {
			String path = new File(url.toURI()).getPath();
			File root = new File(path.substring(0, path.length() - KNOWN_CLASS.length()));
			collect(root, "", names);
		} catch (URISyntaxException e) {
			throw new RuntimeException("Cannot locate the compiled classes from: " + url, e);
		}
		return Collections.enumeration(names);
	}

	private static void collect(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, prefix + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				names.add(prefix + f.getName().substring(0, f.getName().length() - ".class".length()));
			}
		}
	}
}
