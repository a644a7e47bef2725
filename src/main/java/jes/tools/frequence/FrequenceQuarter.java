/*
 * Quarterly frequency with period dates at the quarter ends 03-31, 06-30, 09-30 and 12-31. init,
 * next and prev read only the year and month, so they work from any date inside a quarter, not
 * only from its end. next from Q4 and prev from Q1 cross into the neighbouring year.
 */
package jes.tools.frequence;

import java.util.Map;

import jes.utils.MapUtil;

public class FrequenceQuarter extends Frequence {
	public FrequenceQuarter() {
		type = FrequenceType.quarter;
	}

	@Override
	protected String init(String dataDate) {
		String[] arr = dataDate.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);

		if (month <= 3) {
			return year + "-03-31";
		} else if (month > 3 && month <= 6) {
			return year + "-06-30";
		} else if (month > 6 && month <= 9) {
			return year + "-09-30";
		} else {
			return year + "-12-31";
		}

	}

	@Override
	public String getTaskKey(String dataDate) {
		
		// The pairs passed in give months 1-3, 4-6, 7-9 and 10-12 the quarter numbers 1 to 4, so
		// 2021-08-15 gives 2021Q3.
		Map<Integer, String> qMap= MapUtil.mapAnything(
				1,"1",2,"1",3,"1",
				4,"2",5,"2",6,"2",
				7,"3",8,"3",9,"3",
				10,"4", 11,"4",12,"4");
		String[] arr = dataDate.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		
		//得到季度数(1-4)
		
		return year+"Q"+qMap.get(month);
	}

	@Override
	public Frequence next() {
		FrequenceQuarter f = new FrequenceQuarter();
		String date = dataDate;
		String[] arr = date.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
			// Chooses the end of the following quarter from the current month; months 10-12 go to
			// March 31 of the next year.
			if (month <= 3) {
				f.dataDate=year + "-06-30";
			} else if (month > 3 && month<=6) {
				f.dataDate=year+ "-09-30" ;
			} else if (month > 6 && month<=9) {
				f.dataDate=year + "-12-31";
			} else{
				f.dataDate=(year+1) + "-03-31";
			} 
		return f;
	}

	@Override
	public Frequence prev() {
		FrequenceQuarter f=new FrequenceQuarter();
		String date = dataDate;
		String[] arr = date.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if(month<=3){
			f.dataDate= (year-1)+"-12-31";
		}else if(month>3 && month<=6){
			f.dataDate= year+"-03-31";
		}else if(month>6 && month<=9){
			f.dataDate= year+"-06-30";
		}else{
			f.dataDate= year+"-09-30";
		}
		
		return f;
		
		
	}

	@Override
	public String first() {
		// Returns the first quarter end of the year.
		return dataDate.split("-")[0]+"-03-31";
	}

	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		// Returns the first calendar day of the quarter that holds the date, so 2021-05-20 gives
		// 2021-04-01.
		if (month <= 3) {
			return year + "-" + "01-01";
		} else if (month <= 6) {
			return year + "-" + "04-01";
		} else if (month <= 9) {
			return year + "-" + "07-01";
		} else {
			return year + "-" + "10-01";
		}
	}

}
