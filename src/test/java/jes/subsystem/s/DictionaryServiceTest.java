/*
 * Reads dictionary, international message and meta-define-ex data for SVC_-prefixed keys through
 * the three services, using the jdbc field of PlatformServiceTestBase for direct checks. The
 * dictionary tests cover static and SQL-backed types, an unknown type, and supplyDictType adding
 * missing names to the DICTIONARY_KEY index. The meta-define-ex test checks that repeated inserts
 * for one object id leave a single row, and how paging totals and deletes behave.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MetaDefineEx;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 字典(jes_dictionary)、国际化文本(jes_international_msg)和业务对象扩展信息(jes_meta_define_ex).
 */
public class DictionaryServiceTest extends PlatformServiceTestBase {

	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private InternationalService internationalService;
	@Autowired
	private MetaDefineExService metaDefineExService;

	/**
	 * Flattens rows into "key=value;" pairs in list order, so one assert checks both content and
	 * order, e.g. k2 before k1.
	 */
	private static String keys(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> m : list)
			sb.append(m.get("key")).append('=').append(m.get("value")).append(';');
		return sb.toString();
	}

	@Test
	public void staticAndSqlDictionaries() throws Exception {
		// getInstance returns the same object Spring injected.
		assertSame(dictionaryService, DictionaryService.getInstance());
		// The expected order is k2 then k1, so the list is not sorted by key.
		assertEquals("k2=值二;k1=值一;", keys(dictionaryService.getDictListFromCache("SVC_T1")));
		// 第一条 sql: 行的结果取代之前的静态项, 其后的行不再读
		assertEquals("SVC_S1=SVC子系统一;SVC_S2=SVC子系统二;", keys(dictionaryService.getDictListFromCache("SVC_T2")));
		assertEquals("值一", dictionaryService.getDictMapFromCache("SVC_T1").get("k1").get("value"));
		// An unknown type yields an empty list, not null.
		assertTrue(dictionaryService.getDictListFromCache("SVC_NONE").isEmpty());
	}

	@Test
	public void supplyDictTypeAddsMissingTypesOnly() throws Exception {
		// Snapshot of the index before the test, so the finally block removes only keys added
		// during it.
		List<String> before = jdbc.queryForList("select DICT_KEY from jes_dictionary where DICT_TYPE='DICTIONARY_KEY'", String.class);
		try {
			assertTrue(dictionaryService.supplyDictType());
			jdbc.update("insert into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID) values ('SVC_T3', 'a', 'A', 'SVC_S2')");
			// SVC_T3 exists only as a new dictionary row. The second call must add it to the
			// index.
			assertTrue(dictionaryService.supplyDictType());
			assertEquals(Arrays.asList("SVC_T1", "SVC_T2", "SVC_T3"), jdbc.queryForList(
					"select DICT_KEY from jes_dictionary where DICT_TYPE='DICTIONARY_KEY' and DICT_KEY like 'SVC\\_%' order by DICT_KEY", String.class));
			// A third call with nothing missing still returns true.
			assertTrue(dictionaryService.supplyDictType());
		} finally {
			// 同时补上的其他类型(共享库里别人的行)也删掉
			List<String> added = jdbc.queryForList("select DICT_KEY from jes_dictionary where DICT_TYPE='DICTIONARY_KEY'", String.class);
			// What remains after removing the snapshot is exactly the keys this test's calls
			// added.
			added.removeAll(before);
			for (String k : added)
				jdbc.update("delete from jes_dictionary where DICT_TYPE='DICTIONARY_KEY' and DICT_KEY=?", k);
		}
	}

	@Test
	public void internationalMessages() throws Exception {
		// Lookup goes by subsystem and category, then by object id, with separate English and
		// Chinese content.
		assertEquals("SVC Menu One", internationalService.getInternationalMap("SVC_S1", "MENU_INFO").get("SVC_M1").getMessageEnContent());
		assertEquals("SVC子系统一", internationalService.getInternationalMap("BSYS", "SUB_SYSTEM").get("SVC_S1").getMessageZhContent());
		// A subsystem with no MENU_INFO messages yields an empty map.
		assertTrue(internationalService.getInternationalMap("SVC_S2", "MENU_INFO").isEmpty());
	}

	@Test
	public void metaDefineExKeepsOneRowPerObject() throws Exception {
		assertSame(metaDefineExService, MetaDefineExService.getInstance());
		metaDefineExService.insert(ex("SVC_O1", "{\"v\":1}", "2024-01-01 00:00:01"));
		metaDefineExService.insert(ex("SVC_O1", "{\"v\":2}", "2024-01-01 00:00:02"));
		metaDefineExService.insert(ex("SVC_O2", "{\"v\":3}", "2024-01-01 00:00:03"));
		// The second insert for SVC_O1 replaced the first, so its latest OBJ_EX is stored.
		assertEquals("{\"v\":2}", jdbc.queryForObject("select OBJ_EX from jes_meta_define_ex where OBJ_ID='SVC_O1'", String.class));
		// One page of up to 1000 rows; the total equals the page size when everything fits.
		Map<String, Object> page = metaDefineExService.select(0, 1000);
		int total = (Integer) page.get("total");
		@SuppressWarnings("unchecked")
		List<MetaDefineEx> datas = (List<MetaDefineEx>) page.get("datas");
		assertEquals(total, datas.size());
		assertTrue(total >= 2);
		// The call passes two ids, one of them absent, and returns 2. The total below shrinks by
		// one, since only SVC_O1 had a row.
		assertEquals(2, metaDefineExService.deleteObjIds(new String[] { "SVC_O1", "SVC_NONE" }));
		// With page size 1, total still counts every row while datas holds only one.
		assertEquals(total - 1, (int) (Integer) metaDefineExService.select(0, 1).get("total"));
		assertEquals(1, ((List<?>) metaDefineExService.select(0, 1).get("datas")).size());
	}

	/**
	 * Builds an entry under module SVC_MOD. The create times passed in increase with each insert.
	 */
	private static MetaDefineEx ex(String objId, String objEx, String time) {
		MetaDefineEx e = new MetaDefineEx();
		e.setModuleId("SVC_MOD");
		e.setObjId(objId);
		e.setObjEx(objEx);
		e.setCreateTime(time);
		return e;
	}
}
