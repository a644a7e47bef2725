/*
 * Child-first class loader that reads class bytes from given directories, from jars directly
 * inside those directories and from single files, defining classes itself before falling back to
 * its parent. Named instances live in a static registry, so code can run under one by name, or
 * under a throwaway instance. In both cases the thread's context class loader is swapped in for
 * the run and restored afterwards. Each instance caches the classes it defines, so one instance
 * always returns the same Class for a name, while separate instances define their own copies.
 */
package jes.context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jes.utils.IOUtil;

import org.apache.commons.io.IOUtils;
import org.mvel2.MVEL;

public class JesClassLoader extends ClassLoader {

	/** 本对象ClassLoader搜寻的目录(含jar) */
	private List<URL> urls = new ArrayList<URL>();

	/**
	 * Classes this loader has defined itself, keyed by binary name.
	 */
	private Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

	/**
	 * Registry shared by all callers, keyed by the name given at registration.
	 */
	private static Map<String, JesClassLoader> classloaderCache = new HashMap<String, JesClassLoader>();

	/**
	 * Builds a loader over classPath and stores it under name, replacing any earlier loader with
	 * that name; the parent is the calling thread's context loader at this moment.
	 */
	public static JesClassLoader registerClassLoader(String name, String... classPath) throws MalformedURLException {
		JesClassLoader classLoader = new JesClassLoader(classPath);
		classloaderCache.put(name, classLoader);
		return classLoader;
	}

	/** 注销注册的ClassLoader */
	public static void unregisterClassLoader(String name) {
		// Only drops the registry entry; code still holding the loader can keep using it.
		classloaderCache.remove(name);
	}

	/** 在特定的ClassLoader下执行脚本 */
	public static void execute(String nameOfRegistedClassLoader, Runnable runnable) {
		// Saved so the finally block can restore it even when the runnable throws.
		ClassLoader orignalClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// An unregistered name gives null here, so the runnable then runs with a null context
			// loader.
			JesClassLoader jesClassLoader = classloaderCache.get(nameOfRegistedClassLoader);
			Thread.currentThread().setContextClassLoader(jesClassLoader);
			runnable.run();
		} finally {
			Thread.currentThread().setContextClassLoader(orignalClassLoader);
		}
	}

	/** 在新生成的ClassLoader下执行脚本 */
	public static void execute(Runnable runnable, String... classPath) throws MalformedURLException {
		ClassLoader orignalClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// A fresh loader per call, so classes it defines are not shared with any other call.
			JesClassLoader jesClassLoader = new JesClassLoader(classPath);
			Thread.currentThread().setContextClassLoader(jesClassLoader);
			runnable.run();
		} finally {
			Thread.currentThread().setContextClassLoader(orignalClassLoader);
		}
	}

	/**
	 * Each entry must be a URL string and its path decides the kind: a directory is added along
	 * with the jars directly in it (not subfolders), an existing file is added and later read as a
	 * jar, and a missing path is skipped.
	 */
	private JesClassLoader(String... classPath) throws MalformedURLException {
		super(Thread.currentThread().getContextClassLoader());
		for (int i = 0; i < classPath.length; i++) {
			URL url = new URL(classPath[i]);
			File file = new File(url.getPath());
			if (file.exists() && file.isDirectory()) {
				urls.add(url);
				addJars(file);
			}
			if (file.exists() && file.isFile()) {
				urls.add(url);
			}
		}
	}

	private void addJars(File file) {
		// The filter is used only for its side effect of collecting .jar files; a jar whose URL
		// cannot be formed is skipped silently.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".jar")) {
					try {
						urls.add(pathname.toURI().toURL());
					} catch (MalformedURLException e) {
					}
				}
				/** 一直返回false,因为不需要listFiles返回 */
				return false;
			}
		});
	}

	/**
	 * Child-first order: own cache, then own URLs, then the parent. The cache matters because
	 * defining one name twice in the same loader throws LinkageError, and synchronized stops two
	 * threads from both missing the cache and defining it. The resolve flag only reaches the
	 * parent path.
	 */
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		/** 先在自己的classCache中找找 */
		Class<?> clazz = classCache.get(name);
		if (clazz != null) {
			return clazz;
		}
		/** 自己寻找 */
		clazz = getMyClass(name);
		if (clazz != null) {
			classCache.put(name, clazz);
			return clazz;
		}
		/** 依赖委托 */
		return super.loadClass(name, resolve);
	}

	/**
	 * Scans urls in insertion order, so a directory wins over its jars, and returns the first hit
	 * or null so that loadClass delegates.
	 */
	private Class<?> getMyClass(String name) throws ClassFormatError {
		Class<?> clazz = null;
		for (URL url : urls) {
			if (isDir(url)) {
				clazz = getClassInPath(name, url);
			} else {
				clazz = getClassInJar(name, url);
			}
			if (clazz != null) {
				return clazz;
			}
		}
		return null;
	}

	/**
	 * Maps a.b.C to the entry a/b/C.class; the jar is opened on every lookup and closed in
	 * finally, and an IOException yields null so the search moves on.
	 */
	private Class<?> getClassInJar(String name, URL url) {

		InputStream in = null;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(url.getFile());
			JarEntry classFile = jarFile.getJarEntry(name.replace('.', '/').concat(".class"));
			if (classFile == null)
				return null;
			byte[] classByteArray = null;
			in = jarFile.getInputStream(classFile);
			classByteArray = IOUtils.toByteArray(in);
			in.close();
			return defineClass(name, classByteArray, 0, classByteArray.length);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(jarFile);
		}

	}

	/**
	 * Any entry that is not a directory is treated as a jar.
	 */
	private boolean isDir(URL url) {
		return new File(url.getFile()).isDirectory();
	}

	/**
	 * Looks for dir/a/b/C.class using the platform separator and defines the class from the file's
	 * bytes.
	 */
	private Class<?> getClassInPath(String name, URL url) throws ClassFormatError {
		File file = new File(url.getPath() + File.separator + name.replace('.', File.separatorChar).concat(".class"));
		if (file.exists()) {
			byte[] classByteArray = null;
			try {
				FileInputStream fileInput = new FileInputStream(file);
				classByteArray = IOUtils.toByteArray(fileInput);
				fileInput.close();
			} catch (IOException e) {
			}
			return defineClass(name, classByteArray, 0, classByteArray.length);
		} else {
			return null;
		}
	}

	/**
	 * Demo: registers two loaders over the same classes directory. It then prints the hash codes
	 * of the class as loaded through each loader and through Class.forName inside and outside the
	 * runs, to compare which Class objects are identical.
	 */
	public static void main(String[] args) throws MalformedURLException {

		final JesClassLoader a = registerClassLoader("A", "file://J:\\workspace.jes2\\jes-api\\target\\classes");
		final JesClassLoader b = registerClassLoader("B",
				"file://J:\\workspace.jes2\\jes-api\\target\\classes");

		execute("A", new Runnable() {

			@Override
			public void run() {
				MVEL.eval("System.out.println(jes.context.EventContext.getInstance())");
				try {
					System.out.println("jes-a load jes.context.EventContext");
					System.out.println(a.loadClass("jes.context.EventContext").hashCode());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		execute("B", new Runnable() {

			@Override
			public void run() {
				try {
					System.out.println("Class.forName(\"jes.context.EventContext\").hashCode() ---- two times!");
					System.out.println(Class.forName("jes.context.EventContext").hashCode());
					System.out.println(Class.forName("jes.context.EventContext").hashCode());
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					System.out.println("jes-b load jes.context.EventContext");
					System.out.println(b.loadClass("jes.context.EventContext").hashCode());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
		});

		try {
			System.out.println(Class.forName("jes.context.EventContext").hashCode());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
