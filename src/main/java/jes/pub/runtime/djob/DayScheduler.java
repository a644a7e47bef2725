/*
 * Computes a daily fire time: midnight of the day after the given day, plus offset minutes.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class DayScheduler extends FrequenceScheduler {
	private static final Logger logger = Logger.getLogger(DayScheduler.class);

	public String getNextFireTime(String nowTime20) {
		DateTime now = null;
		try {
			now = DateUtil.formatDateTime(nowTime20.substring(0, 10), "yyyy-MM-dd");
		} catch (Exception e) {
			logger.warn("getNextFireTime(String) nowTime20:"+nowTime20, e);
		}
		
		if (now == null) {
			// Used when the first ten characters are missing or cannot be parsed: today's date is
			// formatted and parsed again to drop the time of day.
			now = DateUtil.formatDateTime(DateUtil.formatDateTime(new DateTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
		}
		// Example: day D at 08:00 with offset 30 yields D+1 00:30:00.
		now = now.plusDays(1).plusMinutes(offset);
		return DateUtil.formatDateTime(now, "yyyy-MM-dd HH:mm:ss"); 
	}

	public DayScheduler() {
		frequenceType = FrequenceType.day;
	}

	public String getOffsetUnit() {
		return "分钟";
	}
	
	public static void main(String[] args) {
		System.out.println(new DayScheduler().getNextFireTime("2015"));
	}
}
