/*
 * Repeating scheduler that fires offset seconds after the given full timestamp and never advances
 * the data date.
 */
package jes.pub.runtime.djob;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class LoopScheduler extends Scheduler {
	private static final Logger logger = Logger.getLogger(LoopScheduler.class);

	public String getNextFireTime(String nowTime20) {
		DateTime now = null;
		try {
			now = DateUtil.formatDateTime(nowTime20, "yyyy-MM-dd HH:mm:ss");
		}catch(Exception e) {
			logger.warn("gextFireTime(String) nowTime20:" + nowTime20, e);
		}
		
		// Unparsable input falls back to the current moment; a parsed 08:00:00 with offset 60
		// yields 08:01:00.
		if (now == null) {
			now = new DateTime();
		}
		now = now.plusSeconds(offset);
		return DateUtil.formatDateTime(now, "yyyy-MM-dd HH:mm:ss");
	}

	public String getNextDataDate(String dataDate) {
		return dataDate;
	}

	public String getOffsetUnit() {
		return "秒";
	}
}
