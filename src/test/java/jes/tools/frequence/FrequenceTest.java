package jes.tools.frequence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 期间日历: 给定日期所在期间的数据日期, 及其前后期间的数据日期.
 */
public class FrequenceTest {

	private static void around(FrequenceType type, String date, String prev, String dataDate, String next) {
		Frequence f = Frequence.getInstance(date, type);
		assertEquals(type + " dataDate", dataDate, f.getDataDate());
		assertEquals(type + " prev", prev, f.prev().getDataDate());
		assertEquals(type + " next", next, f.next().getDataDate());
	}

	@Test
	public void dataDatesBeforeAndAfterADate() {
		around(FrequenceType.day, "2024-03-01", "2024-02-29", "2024-03-01", "2024-03-02");
		around(FrequenceType.tenDays, "2024-02-25", "2024-02-20", "2024-02-29", "2024-03-10");
		around(FrequenceType.month, "2023-02-14", "2023-01-31", "2023-02-28", "2023-03-31");
		around(FrequenceType.quarter, "2024-02-10", "2023-12-31", "2024-03-31", "2024-06-30");
		around(FrequenceType.halfyear, "2024-08-01", "2024-06-30", "2024-12-31", "2025-06-30");
		around(FrequenceType.year, "2024-08-01", "2023-12-31", "2024-12-31", "2025-12-31");
	}
}
