/*
 * Before each test, clears and then inserts one calendar, KIT_WC, with seven consecutive days
 * spanning a year end. The 28th and 29th are non-working, 1 January is non-working, and the rest
 * are working days. The test gets WorkCalendarService as a singleton, checks that it is the Spring
 * bean, and checks day tests, day shifts and day lists against this fixture. Rows are removed
 * again after each test.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jes.JesWebTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 工作日历(jes_work_calendar, jes_work_days): 跨年的一段自备日历, 12-28/29 周末, 1-1 节假日.
 */
public class WorkCalendarServiceTest extends JesWebTest {

	/**
	 * Each entry is a date and its IS_WORK_DAY flag, Y or N.
	 */
	private static final String[][] DAYS = { { "2024-12-27", "Y" }, { "2024-12-28", "N" }, { "2024-12-29", "N" },
			{ "2024-12-30", "Y" }, { "2024-12-31", "Y" }, { "2025-01-01", "N" }, { "2025-01-02", "Y" } };

	private JdbcTemplate jt;

	@Before
	public void calendar() {
		jt = JdbcSupportDAO.getJdbcTemplate();
		// Clears leftovers first so rows from an interrupted earlier run do not mix with the
		// fixture.
		clean();
		jt.update("INSERT INTO jes_work_calendar (CALENDAR_ID, CALENDAR_NAME, SS_ID) VALUES ('KIT_WC', 'KIT日历', 'KIT')");
		for (String[] d : DAYS) {
			jt.update("INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE, IS_WORK_DAY) VALUES ('KIT', 'KIT_WC', ?, ?)", d[0], d[1]);
		}
	}

	@After
	public void clean() {
		jt.update("DELETE FROM jes_work_days WHERE SS_ID='KIT'");
		jt.update("DELETE FROM jes_work_calendar WHERE SS_ID='KIT'");
	}

	@Test
	public void workDaysAroundHolidaysAndYearEnd() {
		WorkCalendarService s = WorkCalendarService.getInstance();
		assertSame(wac.getParent().getBean(WorkCalendarService.class), s);
		assertTrue(s.judgeWorkDay("KIT", "KIT_WC", "2024-12-31"));
		assertFalse(s.judgeWorkDay("KIT", "KIT_WC", "2025-01-01"));
		// A date that is absent from the calendar is judged not a working day.
		assertFalse(s.judgeWorkDay("KIT", "KIT_WC", "2024-12-26"));

		// From 12-28, shift 0 gives the next working day, 12-30. Shift 2 counts 12-30 as 0 and
		// 12-31 as 1, skips the holiday, and lands on 01-02.
		assertEquals("2024-12-30", s.getWorkDay4RemoveHoliday("KIT", "KIT_WC", "2024-12-28", 0));
		assertEquals("2025-01-02", s.getWorkDay4RemoveHoliday("KIT", "KIT_WC", "2024-12-28", 2));
		// A negative shift returns the input date unchanged, even when that date is a non-working
		// day.
		assertEquals("2024-12-28", s.getWorkDay4RemoveHoliday("KIT", "KIT_WC", "2024-12-28", -1));
		// An unknown start date, or a shift that runs past the end of the calendar, gives null.
		assertNull(s.getWorkDay4RemoveHoliday("KIT", "KIT_WC", "2024-12-01", 0));
		assertNull(s.getWorkDay4RemoveHoliday("KIT", "KIT_WC", "2024-12-28", 9));

		assertEquals("2024-12-30", s.getFirstWorkDay4AfterHoliday("KIT", "KIT_WC", "2024-12-27", 1));
		assertEquals(Arrays.asList("2025-01-01"), s.getFirstWorkDay4BeforeHolidays("KIT", "KIT_WC", "2025-01-02"));
		// Lists the non-working days directly before the date, newest first, and stops at the
		// first working day.
		assertEquals(Arrays.asList("2024-12-29", "2024-12-28"), s.getFirstWorkDay4BeforeHolidays("KIT", "KIT_WC", "2024-12-30"));
		// Compared as sets because the order of the list is not part of the expectation.
		assertEquals(new HashSet<String>(Arrays.asList("2024-12-27", "2024-12-30", "2024-12-31")),
				new HashSet<String>(s.getAllWorkDays("KIT", "KIT_WC", "2024-12-27", "2025-01-02")));

		assertEquals("2024-12-31", s.getLastWorkDay("KIT", "KIT_WC", "2025-01-01"));
		assertEquals("2024-12-27", s.getLastWorkDay("KIT", "KIT_WC", "2024-12-29"));
		// When no working day precedes the date, the result is an empty string rather than null.
		assertEquals("", s.getLastWorkDay("KIT", "KIT_WC", "2024-12-26"));

		List<Map<String, Object>> cals = s.getWorkCalendars("KIT");
		// The list starts with a NULL placeholder entry, and calendar ids come back prefixed with
		// the subsystem, as in KIT_KIT_WC.
		assertEquals("NULL", cals.get(0).get("CALENDAR_ID"));
		boolean found = false;
		for (Map<String, Object> c : cals) {
			found |= "KIT_KIT_WC".equals(c.get("CALENDAR_ID")) && "KIT日历".equals(c.get("CALENDAR_NAME"));
		}
		assertTrue(found);
	}
}
