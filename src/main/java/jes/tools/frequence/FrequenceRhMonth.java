/*
 * RH monthly frequency: month-end periods plus a separate January 1 period that opens each year,
 * so the sequence runs 2020-12-31, 2021-01-01, 2021-01-31, 2021-02-28. init keeps January 1 as it
 * is and snaps other dates to their month end. next and prev walk that sequence, turning at
 * January 1 and December 31.
 */
package jes.tools.frequence;

/**
 * RH月度频率
 * 
 *
 */
public class FrequenceRhMonth extends Frequence {
	public FrequenceRhMonth(){
		type=FrequenceType.rhMonth;
	}

	private static final String[] ends = { "", "31", "28", "31", "30", "31",
			"30", "31", "31", "30", "31", "30", "31" };

	@Override
	public String getTaskKey(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		// Only the day part is checked, so the M0 key depends on dataDate being normalized; in
		// normalized form, January 1 is the only date ending in 01.
		if("01".equals(arr[2])){
			return arr[0]+"M0";
		}
		return arr[0]+"M"+arr[1];
	}

	@Override
	public Frequence next() {
		Frequence m=new FrequenceRhMonth();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		int month=Integer.parseInt(arr[1]);
		int day=Integer.parseInt(arr[2]);
		// From January 1 the next period is January 31 of the same year, and from December it is
		// January 1 of the next year, not January 31.
		if( 1 == month && 1 == day){
			m.dataDate=getEndWithMonth(year,month);
		}else if (month==12) {
			year=year+1;
			m.dataDate=year+"-01-01";
		}else{
			m.dataDate=getEndWithMonth(year,month+1);
		}
		
		return m;
	}

	@Override
	public Frequence prev() {
		Frequence m=new FrequenceRhMonth();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		int month=Integer.parseInt(arr[1]);
		int day=Integer.parseInt(arr[2]);
		if( 1 == month && 1 == day){
			m.dataDate=(year-1)+"-12-31";
		}else if (month==1) {
			m.dataDate=year+"-01-01";
		}else{
			m.dataDate=getEndWithMonth(year,month-1);
		}
		return m;
	}

	@Override
	public String first() {
		return dataDate.split("-")[0]+"-01-01";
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
		int day=Integer.parseInt(arr[2]);
		if( 1 == month && 1 == day){
			return dataDate;
		}else{
			return getEndWithMonth(year,month);
		}
	}
	private String getEndWithMonth(int year ,int month){
		if(month==2){
			if(year%4==0 && year%100!=0 || year%400==0){
				return year+"-"+"02-29";
			}else{
				return year+"-"+"02-28";
			}
		}
		return year+"-"+(month<=9?"0":"")+month+"-"+ends[month];
	}

}
