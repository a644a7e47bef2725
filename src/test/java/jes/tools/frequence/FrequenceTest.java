/*
 * Checks the period calendar. Frequence.getInstance places a date in its period for a
 * FrequenceType, getDataDate gives the date that names that period, and prev and next step one
 * period either way. around bundles those three assertions. Plain types end a period on its last
 * calendar day and week types end on a Sunday. The rh-prefixed types also make January 1 a period
 * of its own, between December 31 and the first regular period. The tests also cover task keys,
 * first dates, year-based lookups, date lists and bad input.
 */
package jes.tools.frequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * 期间日历: 给定日期所在期间的数据日期, 及其前后期间的数据日期.
 */
public class FrequenceTest {

	/**
	 * The type in each message shows which call failed among the many checks in one test.
	 */
	private static void around(FrequenceType type, String date, String prev, String dataDate, String next) {
		Frequence f = Frequence.getInstance(date, type);
		assertEquals(type + " dataDate", dataDate, f.getDataDate());
		assertEquals(type + " prev", prev, f.prev().getDataDate());
		assertEquals(type + " next", next, f.next().getDataDate());
	}

	@Test
	public void dataDatesBeforeAndAfterADate() {
		around(FrequenceType.day, "2024-03-01", "2024-02-29", "2024-03-01", "2024-03-02");
		// Ten-day periods end on the 10th, the 20th and the month's last day; 2024-02-25 falls in
		// 21–29 of the leap February.
		around(FrequenceType.tenDays, "2024-02-25", "2024-02-20", "2024-02-29", "2024-03-10");
		// 2023 is not a leap year, so February ends on the 28th.
		around(FrequenceType.month, "2023-02-14", "2023-01-31", "2023-02-28", "2023-03-31");
		around(FrequenceType.quarter, "2024-02-10", "2023-12-31", "2024-03-31", "2024-06-30");
		// Half-years end on 06-30 and 12-31, so August belongs to the period ending 2024-12-31.
		around(FrequenceType.halfyear, "2024-08-01", "2024-06-30", "2024-12-31", "2025-06-30");
		around(FrequenceType.year, "2024-08-01", "2023-12-31", "2024-12-31", "2025-12-31");
	}
	@Test
	public void everyTypeAcrossMonthAndYearEnds() {
		// 2024-12-31 is a Tuesday, so its week ends on Sunday 2025-01-05 and the week before ends
		// on Sunday 2024-12-29.
		around(FrequenceType.week, "2024-12-31", "2024-12-29", "2025-01-05", "2025-01-12");
		around(FrequenceType.tenDays, "2024-02-20", "2024-02-10", "2024-02-20", "2024-02-29");
		around(FrequenceType.tenDays, "2024-12-31", "2024-12-20", "2024-12-31", "2025-01-10");
		// March 1 lies in the 1–10 period, so the previous period is the end of February.
		around(FrequenceType.tenDays, "2024-03-01", "2024-02-29", "2024-03-10", "2024-03-20");
		around(FrequenceType.month, "2024-12-15", "2024-11-30", "2024-12-31", "2025-01-31");
		around(FrequenceType.quarter, "2024-12-31", "2024-09-30", "2024-12-31", "2025-03-31");
		// longYear is pinned to 2099-12-31 whatever the date, in every direction.
		around(FrequenceType.longYear, "2024-05-05", "2099-12-31", "2099-12-31", "2099-12-31");
		around(FrequenceType.rhRhDay, "2024-01-01", "2023-12-31", "2024-01-01", "2024-01-02");
		// 人行频度: 1月1日是年初期, 排在上年12-31之后
		around(FrequenceType.rhTenDays, "2024-01-01", "2023-12-31", "2024-01-01", "2024-01-10");
		around(FrequenceType.rhTenDays, "2024-01-05", "2024-01-01", "2024-01-10", "2024-01-20");
		around(FrequenceType.rhTenDays, "2024-02-15", "2024-02-10", "2024-02-20", "2024-02-29");
		around(FrequenceType.rhTenDays, "2024-03-25", "2024-03-20", "2024-03-31", "2024-04-10");
		around(FrequenceType.rhTenDays, "2024-03-02", "2024-02-29", "2024-03-10", "2024-03-20");
		// At year end the rh type steps to the January 1 period, not to 2025-01-10.
		around(FrequenceType.rhTenDays, "2024-12-31", "2024-12-20", "2024-12-31", "2025-01-01");
		around(FrequenceType.rhMonth, "2025-01-01", "2024-12-31", "2025-01-01", "2025-01-31");
		around(FrequenceType.rhMonth, "2024-12-02", "2024-11-30", "2024-12-31", "2025-01-01");
		// The rh quarter before Q1 is the January 1 period.
		around(FrequenceType.rhQuarter, "2024-02-02", "2024-01-01", "2024-03-31", "2024-06-30");
		around(FrequenceType.rhQuarter, "2024-11-11", "2024-09-30", "2024-12-31", "2025-01-01");
		around(FrequenceType.rhHalfyear, "2024-01-01", "2023-12-31", "2024-01-01", "2024-06-30");
		around(FrequenceType.rhYear, "2024-07-07", "2024-01-01", "2024-12-31", "2025-01-01");
		// cfFrence periods are named by January 1: 2024-07-07 gives 2024-01-01, with the years
		// before and after on either side.
		around(FrequenceType.cfFrence, "2024-07-07", "2023-01-01", "2024-01-01", "2025-01-01");
		// Two-week periods end on Sundays 14 days apart: 02-18, 03-03, 03-17.
		around(FrequenceType.twoWeeks, "2024-02-20", "2024-02-18", "2024-03-03", "2024-03-17");
		// Four-week periods end on Sundays 28 days apart: 12-29, 01-26, 02-23.
		around(FrequenceType.fourWeeks, "2024-12-31", "2024-12-29", "2025-01-26", "2025-02-23");

		Frequence w = Frequence.getInstance("2024-12-31", FrequenceType.week);
		// The week ending Sunday 2025-01-05 starts on Monday 2024-12-30.
		assertEquals("2024-12-30", w.getFirstDate(w.getDataDate()));
		// The week key is the data date's year, "W", then its MMdd, so it takes 2025 from the data
		// date, not 2024 from the input.
		assertEquals("2025W0105", w.getTaskKey(w.getDataDate()));
		Frequence four = Frequence.getInstance("2024-03-03", FrequenceType.fourWeeks);
		assertEquals("2024W0303", four.getTaskKey(four.getDataDate()));
		assertEquals("2024W0331", four.next().getTaskKey(four.next().getDataDate()));
		Frequence t = Frequence.getInstance("2024-12-15", FrequenceType.tenDays);
		// Key "M12T2" is the second ten-day period of December, which starts on the 11th.
		assertEquals("2024M12T2", t.getTaskKey(t.getDataDate()));
		assertEquals("2024-12-11", t.getFirstDate(t.getDataDate()));
		// The January 1 period of rh types gets index 0 in its key.
		assertEquals("2024T0", Frequence.getInstance("2024-01-01", FrequenceType.rhTenDays).getTaskKey("2024-01-01"));
		assertEquals("2024Q0", Frequence.getInstance("2024-01-01", FrequenceType.rhQuarter).getTaskKey("2024-01-01"));
		// The four-week period ending 2024-03-17 starts 27 days earlier, on Monday 2024-02-19.
		assertEquals("2024-02-19", Frequence.getInstance("2024-02-20", FrequenceType.fourWeeks).getFirstDate("2024-03-17"));
		// One year back from 2024-02-29 lands on the last day of February 2023.
		assertEquals("2023-02-28", Frequence.getInstance("2024-02-29", FrequenceType.month).getLastYearSameDataDate(1));
		// For 2023, the start is given as the prior year-end 2022-12-31 for the plain month type,
		// but as 2023-01-01 for rhMonth.
		assertEquals("2022-12-31", Frequence.getInstance("2024-02-29", FrequenceType.month).getYearStart(1));
		assertEquals("2023-01-01", Frequence.getInstance("2024-02-29", FrequenceType.rhMonth).getYearStart(1));
		// next(0) keeps the same period; next(3) from the November period steps three month-ends
		// to 2025-02-28.
		assertEquals("2024-12-12", Frequence.getInstance("2024-12-12", FrequenceType.day).next(0).getDataDate());
		assertEquals("2025-02-28", Frequence.getInstance("2024-11-11", FrequenceType.month).next(3).getDataDate());
	}

	@Test
	public void codesDateListsAndBadInput() {
		// "RH*" is the code for cfFrence; an unknown code gives null.
		assertEquals(FrequenceType.cfFrence, FrequenceType.getTypeByString("RH*"));
		assertNull(FrequenceType.getTypeByString("X"));
		// Lists every data date from the period of the start date through the end date.
		assertEquals(Arrays.asList("2024-01-31", "2024-02-29", "2024-03-31"),
				Frequence.getAllDataDate("2024-01-15", "2024-03-31", "M"));
		// The extra arguments give the input date pattern and the output pattern.
		assertEquals(Arrays.asList("20240331", "20240630"),
				Frequence.getAllDataDate("2024-01-01", "2024-09-29", "Q", "yyyy-MM-dd", "yyyyMMdd"));
		assertEquals(Arrays.asList("2024-06-30"), Frequence.getAllDataDate("2024-01-01", "2024-09-29", "Q", 1));
		// A date without dashes, or a null type, gives null instead of an instance.
		assertNull(Frequence.getInstance("20240101", FrequenceType.week));
		assertNull(Frequence.getInstance("2024-01-01", null));
	}
}
