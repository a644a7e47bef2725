/*
 * Copies the compiled EventContext class both into a temporary classes directory and into a jar
 * under a libs directory, then registers one loader on each location. Each loader must define and
 * cache its own copy of the class, while JDK classes still come from the parent. It then checks
 * that execute runs a task with the named registered loader as the context class loader, or with a
 * new loader when given a URL.
 */
package jes.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 隔离的类加载: 目录或目录下的 jar 中的类先于父加载器加载, 各加载器各有一份.
 */
public class JesClassLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void childFirstFromDirectoriesAndJars() throws Exception {
		String name = EventContext.class.getName();
		// The class's resource name, for example jes/context/EventContext.class, serves both as
		// the file path under classes and as the jar entry name.
		String entry = name.replace('.', '/') + ".class";
		InputStream in = EventContext.class.getClassLoader().getResourceAsStream(entry);
		byte[] bytes = IOUtils.toByteArray(in);
		File classes = tmp.newFolder("classes");
		File f = new File(classes, entry);
		f.getParentFile().mkdirs();
		IOUtils.write(bytes, new FileOutputStream(f));
		File libs = tmp.newFolder("libs");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(libs, "kit.jar")));
		jar.putNextEntry(new JarEntry(entry));
		jar.write(bytes);
		jar.close();

		JesClassLoader a = JesClassLoader.registerClassLoader("KIT-A", classes.toURI().toURL().toString());
		JesClassLoader b = JesClassLoader.registerClassLoader("KIT-B", libs.toURI().toURL().toString());
		Class<?> ca = a.loadClass(name);
		Class<?> cb = b.loadClass(name);
		// The defining loader is the registered one, so the class was found in its own directory
		// or jar before the parent was asked.
		assertSame(a, ca.getClassLoader());
		assertSame(b, cb.getClassLoader());
		// A second load returns the same Class, so each loader keeps what it defined.
		assertSame(ca, a.loadClass(name));
		assertNotSame(ca, cb);
		assertNotSame(EventContext.class, ca);
		// java.lang classes are not redefined and still come from the parent.
		assertSame(String.class, a.loadClass("java.lang.String"));

		final ClassLoader[] seen = new ClassLoader[2];
		JesClassLoader.execute("KIT-A", new Runnable() {
			public void run() {
				seen[0] = Thread.currentThread().getContextClassLoader();
			}
		});
		JesClassLoader.execute(new Runnable() {
			public void run() {
				seen[1] = Thread.currentThread().getContextClassLoader();
			}
		}, classes.toURI().toURL().toString());
		assertSame(a, seen[0]);
		assertEquals(JesClassLoader.class, seen[1].getClass());
		// Executing with a URL builds a new JesClassLoader, even though a loader is already
		// registered for that same directory.
		assertNotSame(a, seen[1]);
		// registerClassLoader is static, so without these calls the names would stay registered
		// for other tests.
		JesClassLoader.unregisterClassLoader("KIT-A");
		JesClassLoader.unregisterClassLoader("KIT-B");
	}
}
