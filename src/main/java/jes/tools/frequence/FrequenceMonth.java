/*
 * Monthly frequency whose period date is always the last day of the month. init snaps any date to
 * its month end, and next and prev step one month, changing the year at December and January.
 */
package jes.tools.frequence;

public class FrequenceMonth extends Frequence {
	public FrequenceMonth(){
		type=FrequenceType.month;
	}

	/**
	 * Indexed by month 1 to 12 with index 0 unused; February's entry is never read because
	 * getEndWithMonth handles month 2 first.
	 */
	private static final String[] ends = { "", "31", "28", "31", "30", "31",
			"30", "31", "31", "30", "31", "30", "31" };

	@Override
	public String getTaskKey(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		// For example 2021-06-30 gives 2021M06, with the month kept as written.
		return arr[0]+"M"+arr[1];
	}

	@Override
	public Frequence next() {
		Frequence m=new FrequenceMonth();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		int month=Integer.parseInt(arr[1]);
		if (month==12) {
			year=year+1;
			m.dataDate=year+"-01-31";
		}else{
			m.dataDate=getEndWithMonth(year,month+1);
		}
		return m;
	}

	@Override
	public Frequence prev() {
		Frequence m=new FrequenceMonth();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		int month=Integer.parseInt(arr[1]);
		if (month==1) {
			year=year-1;
			m.dataDate=year+"-12-31";
		}else{
			m.dataDate=getEndWithMonth(year,month-1);
		}
		return m;
		
	}

	@Override
	public String first() {
		
		// Returns January 31 of the year, the first monthly period.
		return dataDate.split("-")[0]+"-01-31";
	}

	@Override
	public String getFirstDate(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		return arr[0]+"-"+arr[1]+"-01";
	}

	@Override
	protected String init(String dataDate) {
		
		String[] arr=dataDate.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		int month=Integer.parseInt(arr[1]);
		return getEndWithMonth(year,month);
	}
	private String getEndWithMonth(int year ,int month){
		if(month==2){
			// Gregorian leap rule: 2024 and 2000 give 02-29, and 1900 gives 02-28.
			if(year%4==0 && year%100!=0 || year%400==0){
				return year+"-"+"02-29";
			}else{
				return year+"-"+"02-28";
			}
		}
		return year+"-"+(month<=9?"0":"")+month+"-"+ends[month];
	}

}
