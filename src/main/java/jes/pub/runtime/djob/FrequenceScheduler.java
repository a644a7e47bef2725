/*
 * Base for period schedulers. Each subclass sets frequenceType, Frequence maps the input day to
 * that period's data date, and the fire time lands offset days after it.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class FrequenceScheduler extends Scheduler {
	private static final Logger logger = Logger
			.getLogger(FrequenceScheduler.class);
	
	protected FrequenceType frequenceType = null;
	
	public String getNextFireTime(String nowTime20) {
		DateTime now = null;
		try {
			now = DateUtil.formatDateTime(Frequence.getInstance(nowTime20.substring(0, 10),
					frequenceType).getDataDate(), "yyyy-MM-dd");
		}catch(Exception e) {
			logger.warn("getNextFireTime(String) nowTime20:" + nowTime20, e);
		}
		
		if (now == null) {
			// Used when the input is shorter than ten characters or cannot be resolved;
			// DateUtil.getToday supplies the day instead.
			now = DateUtil.formatDateTime(Frequence.getInstance(DateUtil.getToday(),
					frequenceType).getDataDate(), "yyyy-MM-dd");
		}
		// Example: a data date D with offset 1 gives D+1 00:00:01.
		now = now.plusDays(offset).plusSeconds(1);
		return DateUtil.formatDateTime(now, "yyyy-MM-dd HH:mm:ss");
	}

	public String getNextDataDate(String dataDate) {
		return Frequence.getInstance(dataDate, frequenceType).next()
				.getDataDate();
	}
	public String getOffsetUnit() {
		return "天";
	}
}
