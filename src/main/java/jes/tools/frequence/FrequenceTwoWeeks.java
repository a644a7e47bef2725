/*
 * Ends each two-week span on a Sunday and records its Monday start, 13 days earlier, in firstDay.
 * init moves a non-Sunday date forward to the Sunday of the following week and sets both fields.
 * next and prev shift by 14 days and recompute firstDay, and getFirstDate runs init on a fresh
 * instance to read the span's start.
 */
package jes.tools.frequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

/**
 * 双周，数据日期为周日，周期从13天前的周一开始
 */
public class FrequenceTwoWeeks extends Frequence {
	public FrequenceTwoWeeks(){
		type = FrequenceType.twoWeeks;
	}

	/**
	 * Monday that starts the span; it is set by init, next and prev.
	 */
	private String firstDay = null;

	private static final Logger logger = Logger.getLogger(FrequenceTwoWeeks.class);
	
	/**
	 * Year, TW, then month and day, e.g. 2016-12-04 gives 2016TW1204.
	 */
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		return arr[0]+"TW"+arr[1]+arr[2];
	}

	/**
	 * A parse failure is only logged here, unlike in init, so the calendar keeps the current time
	 * that getInstance gave it.
	 */
	@Override
	public Frequence next() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		FrequenceTwoWeeks m = new FrequenceTwoWeeks();
		String date = this.dataDate;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(date));
		} catch (ParseException e) {
			logger.error("",e);
		}
		c.add(Calendar.DATE, 14);
		m.dataDate = df.format(c.getTime());
		c.add(Calendar.DATE, -13); //假定下双周的第一周也是周一
		m.firstDay = df.format(c.getTime());
		return m;
	}

	@Override
	public Frequence prev() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		FrequenceTwoWeeks m = new FrequenceTwoWeeks();
		String date = this.dataDate;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(date));
		} catch (ParseException e) {
			logger.error("",e);
		}
		c.add(Calendar.DATE, -14);
		m.dataDate = df.format(c.getTime());
		c.add(Calendar.DATE, -13);
		m.firstDay = df.format(c.getTime());
		return m;
	}

	/**
	 * First day of the data date's month.
	 */
	@Override
	public String first() {
		String[] arr = dataDate.split("-");
		return arr[0] + "-" + arr[1] + "-01";
	}

	@Override
	public String getFirstDate(String dataDate) {
		FrequenceTwoWeeks m = new FrequenceTwoWeeks();
		m.init(dataDate);
		return m.firstDay;
	}

	@Override
	protected String init(String dataDate){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(dataDate));
		} catch (ParseException e) {
			logger.error("",e);
			throw new JesDebugException("日期格式错误[yyyy-MM-dd]："+dataDate);
		}
		// Calendar numbers Sunday 1 to Saturday 7, so adding 15 minus the weekday passes the
		// coming Sunday and lands on the next one: Thursday 2016-11-24 moves 10 days to
		// 2016-12-04, with firstDay 2016-11-21. A Sunday stays as it is, and its span starts 13
		// days before.
		int week = c.get(Calendar.DAY_OF_WEEK);

		if(Calendar.SUNDAY  != week) {
			c.add(Calendar.DATE, 15-week);
		}
		this.dataDate = df.format(c.getTime());
		c.add(Calendar.DATE, -13);
		this.firstDay = df.format(c.getTime());
		return this.dataDate;
	}

	public static void main(String args[]){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String[] ss = {
				"2016-11-24",
				"2016-11-25",
				"2016-11-26",
				"2016-11-27",
				"2016-11-28",
				"2016-11-29",
				"2016-11-30",
		};
		for(String s:ss){
			Frequence f = getInstance(s, FrequenceType.twoWeeks);
			System.out.println("输入日期:"+s);
			System.out.println("数据周期:"+f.getFirstDate(f.getDataDate())+" //--> "+f.getDataDate());
			System.out.println("next,数据日期:"+f.next().getFirstDate(f.next().getDataDate())+" //--> "+f.next().getDataDate());
		}
	}

}
