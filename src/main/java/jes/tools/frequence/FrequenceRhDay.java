/*
 * Daily frequency for the RH type: the date is kept unchanged, next and prev move one day through
 * DateUtil.getNextOffsetDay, and the task key appends D to the date.
 */
package jes.tools.frequence;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;

/**
 * RH日度频率
 *
 */
public class FrequenceRhDay extends Frequence {

	public FrequenceRhDay() {
		type = FrequenceType.rhRhDay;
	}

	private static final Logger logger = Logger.getLogger(FrequenceRhDay.class);

	@Override
	protected String init(String dataDate) {
		return dataDate;
	}

	@Override
	public String getTaskKey(String dataDate) {

		return dataDate+"D";
	}

	@Override
	public Frequence next() {
		Frequence f=new FrequenceRhDay();
		String date=dataDate;
		f.dataDate=getDate(1,date);
		return f;
	}

	private static String getDate(int days,String date) {
		
		return DateUtil.getNextOffsetDay(days,date);
	}

	public static void main(String[] args) {
		
		// Prints the day before a fixed date as a check.
		System.out.println(getDate(-1,"2013-12-12"));
	}
	@Override
	public Frequence prev() {
		Frequence f=new FrequenceRhDay();
		String date=dataDate;
		
		f.dataDate=getDate(-1,date);
		return f;
	}

	@Override
	public String first() {
		String[] arr=dataDate.split("-");
		return arr[0]+"-"+"01-01";
	}

	@Override
	public String getFirstDate(String dataDate) {
		// The period start is the date itself, while first returns January 1 of the year.
		return dataDate;
	}

}
