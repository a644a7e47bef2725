/*
 * Places dates on a quarterly sequence in which January 1 is a point of its own: 01-01, 03-31,
 * 06-30, 09-30, 12-31, then the next year's 01-01. init snaps an input onto this sequence. next
 * and prev read the inherited dataDate and set the neighbouring point on a fresh instance.
 * getTaskKey labels the points Q0 to Q4.
 */
package jes.tools.frequence;

import java.util.Map;

import jes.utils.MapUtil;

/**
 * 人行周期：季
 */
public class FrequenceRhQuarter extends Frequence {
	public FrequenceRhQuarter(){
		type = FrequenceType.rhQuarter;
	}
	
	/**
	 * January 1 is kept; any other day rounds up to its quarter end, e.g. 2014-02-10 gives
	 * 2014-03-31 and 2014-12-02 gives 2014-12-31.
	 */
	@Override
	protected String init(String dataDate){
		//日期格式一定是：yyyy-MM-dd
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(1==month&&1==day){
			return dataDate;	
		}
		if(month<=3){
			return year + "-03-31";
		} else if(month>3&&month<=6){
			return year + "-06-30";
		} else if(month>6&&month<=9){
			return year + "-09-30";
		} else {
			return year + "-12-31";
		}
	}
	
	/*****
	 YYYYQ0	上年末
	 YYYYQ1	一季度
	 YYYYQ2	二季度
	 YYYYQ3	三季度
	 YYYYQ4	四季度
	 *****/
	private static final Map<Integer, String> qMap = 
			MapUtil.mapAnything(1, "1", 2, "1", 3, "1", 4, "2", 5, "2"
					, 6, "2", 7, "3", 8, "3", 9, "3", 10, "4", 11, "4", 12, "4");
	/**
	 * Any date whose day text is 01 yields Q0, whatever its month; otherwise qMap turns the month
	 * into the quarter digit, e.g. 2014-09-30 gives 2014Q3.
	 */
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		if("01".equals(arr[2])){
			return arr[0]+"Q0";
		}
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		return year + "Q" + qMap.get(month);
	}

	/**
	 * The January 1 point leads to March 31, and from the fourth quarter the step crosses the
	 * year, e.g. 2014-12-31 gives 2015-01-01.
	 */
	@Override
	public Frequence next() {
		FrequenceRhQuarter f = new FrequenceRhQuarter();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(1 == month && 1 == day){
			f.dataDate =  year+"-03-31";
		} else if(month<=3){
			f.dataDate =  year+"-06-30";
		} else if(month>3&&month<=6){
			f.dataDate =  year+"-09-30";
		} else if(month>6&&month<=9){
			f.dataDate =  year+"-12-31";
		} else{
			f.dataDate =  (year+1)+"-01-01";
		}
		return f;
	}

	/**
	 * January 1 steps back to the previous year's December 31, and 03-31 steps back to the same
	 * year's 01-01, e.g. 2014-03-31 gives 2014-01-01.
	 */
	@Override
	public Frequence prev() {
		FrequenceRhQuarter f = new FrequenceRhQuarter();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(1 == month && 1 == day){
			f.dataDate =  (year-1)+"-12-31";
		} else if(month<=3){
			f.dataDate =  year+"-01-01";
		} else if(month>3&&month<=6){
			f.dataDate =  year+"-03-31";
		} else if(month>6&&month<=9){
			f.dataDate =  year+"-06-30";
		} else if(month>9&&month<=12){
			f.dataDate =  year+"-09-30";
		}
		return f;
	}

	@Override
	public String first() {
		return dataDate.split("-")[0] + "-01-01";
	}

	/**
	 * First calendar day of the quarter holding the month, e.g. 2014-05-15 gives 2014-04-01; a
	 * January date gives its own year's 01-01.
	 */
	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if(month<=3){
			return year+"-01-01";
		} else if(month>3&&month<=6){
			return year+"-04-01";
		} else if(month>6&&month<=9){
			return year+"-07-01";
		} else {
			return year+"-10-01";
		}
	}
	
	public static void main(String args[]){
		System.out.println(Frequence.getInstance("2014-12-02", FrequenceType.rhQuarter).prev().getDataDate());
	}
}
