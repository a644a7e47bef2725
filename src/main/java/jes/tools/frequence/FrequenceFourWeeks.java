/*
 * Four-week frequency: each period is 28 days long and ends on a Sunday, and firstDay is kept
 * alongside dataDate as the Monday that opens the period. init snaps a date to its period end and
 * records firstDay. next and prev move the end by 28 days and set firstDay 27 days before the new
 * end. getFirstDate runs init on a scratch instance and reads its firstDay.
 */
package jes.tools.frequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

/**
 * 四周频率：以周日为期末，每个周期28天
 * 
 * 
 */
public class FrequenceFourWeeks extends Frequence {

	// 单独处理保存了第一天的信息
	private String firstDay = null;

	public FrequenceFourWeeks() {
		type = FrequenceType.fourWeeks;
	}

	private static final Logger logger = Logger
			.getLogger(FrequenceFourWeeks.class);

	
	@Override
	public String getTaskKey(String dataDate) {
		// Year plus the month and day of the period-end date; an end on March 3 gives "yyyyW0303".
		String[] arr = dataDate.split("-");// 得到年月日
		return arr[0] + "W" + arr[1] + arr[2];
	}

	@Override
	public Frequence next() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		FrequenceFourWeeks m = new FrequenceFourWeeks();
		String date = dataDate;

		Calendar c = Calendar.getInstance();

		try {
			c.setTime(df.parse(date));
		} catch (ParseException e) {
			logger.error("", e);
		}
		// 取下一个期末频率
		c.add(Calendar.DAY_OF_MONTH, 28);
		// The new end is 28 days after the current one, and stepping back 27 days from it makes
		// the new firstDay the day after the current end.
		m.dataDate = df.format(c.getTime());
		// 赋值下一个期末频率开始
		c.add(Calendar.DAY_OF_MONTH, -27);
		m.firstDay = df.format(c.getTime());
		return m;
	}

	@Override
	public Frequence prev() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		FrequenceFourWeeks m = new FrequenceFourWeeks();
		String date = dataDate;

		Calendar c = Calendar.getInstance();

		try {
			c.setTime(df.parse(date));
		} catch (ParseException e) {
			logger.error("", e);
		}
		// 取上一个期末频率
		c.add(Calendar.DAY_OF_MONTH, -28);
		// Stepping back 28 and then 27 more days puts firstDay 27 days before the new end.
		m.dataDate = df.format(c.getTime());
		// 赋值上一个期末频率开始
		c.add(Calendar.DAY_OF_MONTH, -27);
		m.firstDay = df.format(c.getTime());
		return m;
	}

	@Override
	public String first() {
		String[] arr = dataDate.split("-");// 得到年月日
		// Returns the first day of the end date's calendar month, which is separate from firstDay.
		return arr[0] + "-"+arr[1]+"-01";
	}

	@Override
	public String getFirstDate(String dataDate) {
		// A scratch instance keeps this object's own dataDate and firstDay unchanged; init sets
		// both fields on the scratch.
		FrequenceFourWeeks m = new FrequenceFourWeeks();
		m.init(dataDate);
		return m.firstDay;

	}

	/**
	 * 为对象赋值规则 当前日期为周日则直接作为期末日期,否则取之后的第四个周日为期末日期
	 */
	@Override
	protected String init(String dataDate) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// 根据日期赋值一个期末
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(dataDate));
		} catch (ParseException e) {
			logger.error("", e);
			// A date that cannot be parsed stops here with JesDebugException rather than being
			// only logged.
			throw new JesDebugException("日期格式错误[yyyy-MM-dd]：" + dataDate);
		}
		// 判断是否为本周期末周
		int week = c.get(Calendar.DAY_OF_WEEK);

		if (Calendar.SUNDAY != week) {
			// Adding 29 - week lands on a Sunday 22 to 27 days ahead: Thursday 2016-11-24 (week 5)
			// plus 24 gives Sunday 2016-12-18.
			c.add(Calendar.DAY_OF_MONTH, (29 - week));// 取之后的第四个周日为期末
		}

		this.dataDate = df.format(c.getTime());

		// 赋值本期末频率开始
		c.add(Calendar.DAY_OF_MONTH, -27);
		// firstDay is 27 days before the end and falls on a Monday: 2016-12-18 gives 2016-11-21.
		firstDay = df.format(c.getTime());

		// this.dataDate is also set above, so the scratch instance in getFirstDate, which skips
		// doInit, still gets both fields.
		return this.dataDate;
	}

	public static void main(String[] args) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String[] ss = new String[] { "2016-11-24", "2016-11-25", "2016-11-26",
				"2016-11-27", "2016-11-28", "2016-11-29", "2016-11-30" };
		for (String s : ss) {
			// For one week of inputs, prints the snapped period and the period that follows it.
			Frequence f = Frequence.getInstance(s, FrequenceType.fourWeeks);
			
			System.out.println("输入日期:"+s);
			System.out.println("数据周期:"+ f.getFirstDate(f.getDataDate()) + " //--> "+ f.getDataDate());
			System.out.println("next,数据日期:"+ f.next().getFirstDate(f.next().getDataDate()) + " //--> "+ f.next().getDataDate());
		}

		
	}
	
};
