/*
 * Checks frequency lists by subsystem. PISA gets only month, quarter and year with Chinese names,
 * JRTJ gets every FrequenceType, and any other subsystem gets all but seven of them, without RHM.
 */
package jes.tools.frequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import jes.JesWebTest;

import org.junit.Test;

/**
 * 页面频度下拉列表: 按子系统筛选, 名称取国际化消息(无消息时用中文名).
 */
public class FrequenceModelTest extends JesWebTest {

	@Test
	public void freqsBySubsystem() {
		assertEquals("[{id=M, name=月}, {id=Q, name=季}, {id=Y, name=年}]", FrequenceModel.getFreqs("PISA").toString());
		assertEquals(FrequenceType.values().length, FrequenceModel.getFreqs("JRTJ").size());
		Map<String, Map<String, String>> other = FrequenceModel.getFreqsMap("KIT");
		// The map form for KIT holds seven fewer entries than FrequenceType has values.
		assertEquals(FrequenceType.values().length - 7, other.size());
		assertFalse(other.containsKey("RHM"));
		// The second id-name entry is the Sunday-based week.
		assertEquals("周(日)", FrequenceType.getAllIdName().get(1).get("name"));
	}
}
