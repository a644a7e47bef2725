package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List 构建工具
 */
public class ListUtil {
	private ListUtil() {
	}

	/**
	 * 由参数(或数组)构建一个可修改的 List
	 */
	@SafeVarargs
	public static <T> List<T> makeList(T... items) {
		// A null array yields an empty list. The copy makes the list resizable, unlike
		// Arrays.asList.
		if (items == null) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(Arrays.asList(items));
	}
}
