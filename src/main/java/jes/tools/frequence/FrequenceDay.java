/*
 * Daily frequency: init keeps the date as given, next and prev return new instances one day away
 * via DateUtil.getNextOffsetDay, and the task key is the date followed by D.
 */
package jes.tools.frequence;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;

public class FrequenceDay extends Frequence {

	public FrequenceDay() {
		type = FrequenceType.day;
	}

	private static final Logger logger = Logger.getLogger(FrequenceDay.class);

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
		Frequence f=new FrequenceDay();
		String date=dataDate;
		f.dataDate=getDate(1,date);
		return f;
	}

	private static String getDate(int days,String date) {
		
		return DateUtil.getNextOffsetDay(days,date);
	}

	public static void main(String[] args) {
		
		System.out.println(getDate(-1,"2013-12-12"));
	}
	@Override
	public Frequence prev() {
		Frequence f=new FrequenceDay();
		String date=dataDate;
		
		f.dataDate=getDate(-1,date);
		return f;
	}

	@Override
	public String first() {
		// Returns January 1 of the year, while getFirstDate returns its argument unchanged because
		// a day period starts and ends on the same date.
		String[] arr=dataDate.split("-");
		return arr[0]+"-"+"01-01";
	}

	@Override
	public String getFirstDate(String dataDate) {
		return dataDate;
	}

}
