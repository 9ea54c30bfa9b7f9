/*
 * Iterates over the concrete classes in the app's own dex code whose names start with a given
 * package prefix. The package name and context must be set before the first hasNext or next,
 * because that first call scans the dex file once and caches the resulting iterator; later changes
 * to either field have no effect. Each match is loaded with Class.forName, which runs its static
 * initializer during the scan.
 */
package ch.brivato.android.core.util;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class PackageClassIterator implements ContextAware, Iterator<Class<?>> {

	private String packageName;
	private Context context;

	private Iterator<Class<?>> internal;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Uses a plain prefix match, so package a.b also matches classes in a.bc. Abstract classes and
	 * interfaces, which Modifier reports as abstract, are skipped; a class that cannot be loaded,
	 * or a dex file that cannot be opened, ends the scan with a RuntimeException.
	 */
	private Iterator<Class<?>> findClasses() {

		List<Class<?>> classes = new ArrayList<>();

		// Find classes:
		try {
			DexFile dexFile = new DexFile(this.context.getPackageCodePath());
			try {

			Enumeration<String> entries = dexFile.entries();

			while (entries.hasMoreElements()) {
				String className = entries.nextElement();

				// is inside
				if (className.startsWith(this.getPackageName())) {

					try {
						Class<?> controller = Class.forName(className);

						if (!Modifier.isAbstract(controller.getModifiers())) {
							classes.add(controller);
							Log.d(this.getClass().getName(), "Got matching class: " + className);
						} else {
							Log.d(this.getClass().getName(), "Skip matching abstract class: " + className);
						}

					} catch (ClassNotFoundException e) {
						throw new RuntimeException("Not found: " + className, e);
					}

				}
			}
			} finally {
				dexFile.close();
			}

		} catch (IOException ioe) {
			throw new RuntimeException("Failed open dex file at: " + this.context.getPackageCodePath(), ioe);
		}

		return classes.iterator();

	}

	private Iterator<Class<?>> getClasses() {
		if (this.internal == null) {
			this.internal = findClasses();
		}
		return this.internal;
	}

	@Override
	public boolean hasNext() {
		return this.getClasses().hasNext();
	}

	@Override
	public Class<?> next() {
		return this.getClasses().next();
	}

	@Override
	public void remove() {
		this.getClasses().remove();
	}

}
