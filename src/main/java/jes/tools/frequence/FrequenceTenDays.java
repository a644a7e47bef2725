/*
 * Places dates on the 10th, 20th and last day of each month, with December 31 followed by the next
 * year's January 10. init snaps an input onto this grid, and next and prev derive neighbours from
 * the inherited dataDate. getEndWithMonth gives month ends with leap years.
 */
package jes.tools.frequence;

/**
 * 周期：旬，数据日期为每月10日、20日及月末
 */
public class FrequenceTenDays extends Frequence {
	public FrequenceTenDays(){
		type = FrequenceType.tenDays;
	}

	/**
	 * Indexed by month number; slot 0 is unused, and February's entry is replaced by the leap
	 * rule.
	 */
	private static final String[] ends = {"", "31", "28", "31", "30", 
		"31", "30", "31", "31", "30", "31", "30", "31"};
	
	/**
	 * Only the day texts 10 and 20 give T1 and T2; every other day gives T3, e.g. 2013-02-28 gives
	 * 2013M2T3.
	 */
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		String base = arr[0] + "M" + Integer.parseInt(arr[1]) + "T";
		if("10".equals(arr[2]))
			return base+1;
		else if("20".equals(arr[2]))
			return base+2;
		else
			return base+3;
	}

	@Override
	public Frequence next() {
		Frequence m = new FrequenceTenDays();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(day<=10){
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-20";
		} else if(day>10&&day<=20){
			m.dataDate =  getEndWithMonth(year, month);
		} else if(12==month){
			m.dataDate =  (year+1)+"-01-10";
		} else {
			m.dataDate =  year+"-"+((month+1)<=9?"0":"")+(month+1)+"-10";
		}
		return m;
	}

	/**
	 * For a 10th the month minus one can be 0, e.g. 2013-01-10 goes through getEndWithMonth to
	 * 2012-12-31.
	 */
	@Override
	public Frequence prev() {
		Frequence m = new FrequenceTenDays();
		String date = dataDate;
		String[] arr = date.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(day<=10){
			m.dataDate =  getEndWithMonth(year, month-1);
		} else if(day>10&&day<=20){
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-10";
		} else {
			m.dataDate =  year+"-"+((month<=9)?"0":"")+month+"-20";
		}
		return m;
	}

	/**
	 * Start of the span holding the day: 01 up to day 10, 11 up to day 20, 21 afterwards.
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
	 * Rounds up within the month, e.g. 2012-10-01 gives 2012-10-10 and 2012-02-22 gives
	 * 2012-02-29.
	 */
	@Override
	protected String init(String dataDate){
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		if(day<=10){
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
			if((year%4==0&&(year%100)!=0)||year%400==0){
				return year+"-02-29";
			}
			else{
				return year+"-02-28";
			}
		}
		return year+"-"+(month<=9?"0":"")+month+"-"+ends[month];
	}
	
	/**
	 * January 10 of the data date's year, which is that year's first point on the grid.
	 */
	@Override
	public String first() {
		return dataDate.split("-")[0] + "-01-10";
	}
	
	public static void main(String args[]){
		String[] ss = {
				"2012-10-01",
				"2013-01-05",
				"2015-01-15",
				"2013-01-20",
				"2012-02-22",
				"2013-02-03",
				"2013-02-22",
		};
		for(String s:ss){
			Frequence f = getInstance(s, FrequenceType.tenDays);
			System.out.println(s + " : " + f.dataDate + " : " + f.next().dataDate + " : " + f.prev().dataDate);
			System.out.println("f.first():"+f.first());
			System.out.println("f.getFirstDate(f.getDataDate()):"+f.getFirstDate(f.getDataDate()));
			System.out.println("f.getTaskKey(f.getDataDate()):"+f.getTaskKey(f.getDataDate()));
		}
	}
}
