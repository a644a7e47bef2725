/*
 * Places dates on a ten-day sequence with January 1 as an extra point: 01-01, then the 10th, 20th
 * and last day of each month, and after December 31 the next year's 01-01. init snaps an input
 * onto this sequence, and next and prev derive the neighbouring point from the inherited dataDate.
 * getEndWithMonth supplies every month-end date with leap-year handling.
 */
package jes.tools.frequence;

/**
 * 人行周期：旬
 */
public class FrequenceRhTenDays extends Frequence {
	public FrequenceRhTenDays(){
		type = FrequenceType.rhTenDays;
	}

	/**
	 * Days per month, indexed by month number; slot 0 is a placeholder, and February's entry is
	 * never read because month 2 goes through the leap rule.
	 */
	private static final String[] ends = {"", "31", "28", "31", "30", 
		"31", "30", "31", "31", "30", "31", "30", "31"};
	
	/**
	 * A day of 10 gives T1 and 20 gives T2, while 01 gives the yearly T0 key with no month; any
	 * other day counts as a month end, e.g. 2013-02-28 gives 2013M2T3.
	 */
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		String base = arr[0] + "M" + Integer.parseInt(arr[1]) + "T";
		if("10".equals(arr[2]))
			return base+1;
		else if("20".equals(arr[2]))
			return base+2;
		else if("01".equals(arr[2])){
			return arr[0]+"T0"; //第0个旬
		}
		else
			return base+3;
	}

	/**
	 * After the 20th comes the month end through getEndWithMonth; December's end leads to the next
	 * year's 01-01 rather than to 01-10.
	 */
	@Override
	public Frequence next() {
		Frequence m = new FrequenceRhTenDays();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(1 == month && 1 == day){
			m.dataDate =  year+"-01-10";
		} else if(day<=10){
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-20";
		} else if(day>10&&day<=20){
			m.dataDate =  getEndWithMonth(year, month);
		} else if(12==month){
			m.dataDate =  (year+1)+"-01-01";
		} else {
			m.dataDate =  year+"-"+((month+1)<=9?"0":"")+(month+1)+"-10";
		}
		return m;
	}

	/**
	 * 01-01 passes month 0 to reach the previous December 31; January 10 goes back to 01-01, while
	 * other 10ths go to the previous month's end, e.g. 2013-03-10 gives 2013-02-28.
	 */
	@Override
	public Frequence prev() {
		Frequence m = new FrequenceRhTenDays();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		
		if(1 == month && 1 == day){
			m.dataDate =  getEndWithMonth(year, month-1);
		} else if(day<=10){
			m.dataDate =  1 == month ? year+"-01-01" : getEndWithMonth(year, month-1);
		} else if(day>10&&day<=20){
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-10";
		} else {
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-20";
		}
		return m;
	}

	@Override
	public String first() {
		return dataDate.split("-")[0] + "-01-10";
	}

	/**
	 * Start day of the ten-day span holding the date: 01 up to day 10, 11 up to day 20, 21
	 * afterwards, keeping the year and month text as given.
	 */
	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");
		if(Integer.parseInt(arr[2])<=10){
			return arr[0] + "-" + arr[1] + "-01";
		}
		else if(Integer.parseInt(arr[2])>20){
			return arr[0] + "-" + arr[1] + "-21";
		}
		else{
			return arr[0] + "-" + arr[1] + "-11";
		}
	}

	/**
	 * January 1 stays; other days round up within the month, e.g. 2013-01-05 gives 2013-01-10 and
	 * 2013-01-25 gives 2013-01-31.
	 */
	@Override
	protected String init(String dataDate){
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		
		if(1 == month && 1 == day){
			return dataDate;
		} else if(day<=10){
			dataDate =  year+"-"+((month<=9)?"0":"")+month+"-10";
		} else if(day>10&&day<=20){
			dataDate =  year+"-"+((month<=9)?"0":"")+month+"-20";
		} else {
			dataDate =  getEndWithMonth(year, month);
		}
		return dataDate;
	}
	
	private String getEndWithMonth(int year, int month){
		// 月份0为上年12月
		if(0==month)
			return (year-1)+"-12-31";
		if(12<month)
			return (year+1)+"-01-31";
		if(2==month){
			// Gregorian leap rule: 2012 and 2000 give February 29, while 1900 and 2013 give
			// February 28.
			if((year%4==0&&(year%100)!=0)||year%400==0){
				return year+"-02-29";
			}
			else{
				return year+"-02-28";
			}
		}
		return year+"-"+(month<=9?"0":"")+month+"-"+ends[month];
	}

	
	public static void main(String args[]){
		String[] ss = {
				"2012-10-01",
				"2013-01-05",
				"2013-01-15",
				"2013-01-20",
				"2012-02-22",
				"2013-02-03",
				"2013-02-22",
		};
		for(String s:ss){
			Frequence f = getInstance(s, FrequenceType.tenDays);
			System.out.println(s + " : " + f.dataDate + " : " + f.next().dataDate + " : " + f.prev().dataDate);
		}
	}
}
