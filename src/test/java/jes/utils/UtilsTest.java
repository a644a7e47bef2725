package jes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 小工具: MVEL 求值, 去控制字符, 根异常, 只读 Bean, 同步执行.
 */
public class UtilsTest {

	public static class Bean {
		private String name;
		private List<String> items = new ArrayList<String>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getItems() {
			return items;
		}

		public void setItems(List<String> items) {
			this.items = items;
		}
	}

	private static void fails(Class<? extends Throwable> type, Runnable r) {
		try {
			r.run();
		} catch (Throwable e) {
			assertEquals(type, e.getClass());
			return;
		}
		throw new AssertionError("no " + type);
	}

	@Test
	public void smallUtilities() throws Throwable {
		assertEquals(7, SafeUtil.execute("a * b + 1", "a", 2, "b", 3));
		assertEquals("AB", SafeUtil.executeOrignal("x.toUpperCase()", "x", "ab"));
		assertEquals(null, SafeUtil.executeQuietly("noSuchVar.length()"));
		assertEquals("a中b😀", SafeUtil.clearIosControlChar("a\u0000中\tb\n😀\u007f"));

		IllegalStateException root = new IllegalStateException("root");
		assertSame(root, ExceptionUtils.getRootThrowable(new RuntimeException(new RuntimeException(root))));
		assertSame(root, ExceptionUtils.getRootThrowable(root));

		Bean b = new Bean();
		b.setName("KIT");
		b.getItems().add("x");
		final Bean ro = (Bean) ImmutableBeanUtil.makeImmutable(b);
		assertEquals("KIT", ro.getName());
		assertEquals(Arrays.asList("x"), ro.getItems());
		fails(IllegalStateException.class, new Runnable() {
			public void run() {
				ro.setName("y");
			}
		});
		fails(UnsupportedOperationException.class, new Runnable() {
			public void run() {
				ro.getItems().add("y");
			}
		});
		final List<String> list = (List<String>) ImmutableBeanUtil.makeImmutable(new ArrayList<String>());
		fails(UnsupportedOperationException.class, new Runnable() {
			public void run() {
				list.add("y");
			}
		});

		fails(RuntimeException.class, new Runnable() {
			public void run() {
				new SyncRunner().run(new Runnable() {
					public void run() {
						throw new IllegalStateException("KIT");
					}
				}, "KIT");
			}
		});
	}
}
