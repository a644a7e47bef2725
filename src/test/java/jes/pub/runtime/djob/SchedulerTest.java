/*
 * Parses scheduler JSON with a type and an offset, then checks the next data date and the next
 * planned start for each type, using fixed inputs. The day, month and quarter types move to the
 * next period. Loop keeps the data date and delays by offset seconds, none yields a far-future
 * time, and an unknown type yields null.
 */
package jes.pub.runtime.djob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jes.utils.StringUtil;

import org.junit.Test;

/**
 * 作业调度配置 {"type","offset"}: 下一次实例的数据日期和计划开始时间.
 */
public class SchedulerTest {

	/**
	 * getInstance on the parsed config returns the type-specific Scheduler; for an unrecognised
	 * type the asserts expect null.
	 */
	private static Scheduler of(String json) {
		return StringUtil.objectFormJson(json, Scheduler.class).getInstance();
	}

	@Test
	public void nextDataDateAndFireTimeByType() {
		Scheduler day = of("{\"type\":\"day\",\"offset\":30}");
		assertEquals("2015-03-11", day.getNextDataDate("2015-03-10"));
		// Day with offset 30 fires at 00:30:00 of the following day, whatever the time of the
		// input (08:00 here).
		assertEquals("2015-03-11 00:30:00", day.getNextFireTime("2015-03-10 08:00:00"));

		Scheduler month = of("{\"type\":\"month\",\"offset\":1}");
		// The month step clamps to the shorter month: the last day of January becomes the last day
		// of February.
		assertEquals("2015-02-28", month.getNextDataDate("2015-01-31"));
		assertEquals("2015-04-01 00:00:01", month.getNextFireTime("2015-03-10 08:00:00"));
		assertEquals("2015-07-01 00:00:01", of("{\"type\":\"quarter\",\"offset\":1}").getNextFireTime("2015-05-20 08:00:00"));

		Scheduler loop = of("{\"type\":\"loop\",\"offset\":90}");
		assertEquals("2015-03-10", loop.getNextDataDate("2015-03-10"));
		// Loop with offset 90 adds 90 seconds to the given time: 08:00:00 becomes 08:01:30.
		assertEquals("2015-03-10 08:01:30", loop.getNextFireTime("2015-03-10 08:00:00"));

		assertEquals("2099-12-31 23:59:59", of("{\"type\":\"none\"}").getNextFireTime("2015-03-10 08:00:00"));
		assertNull(of("{\"type\":\"hourly\",\"offset\":1}"));
	}
}
