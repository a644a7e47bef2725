/*
 * Carry-forward frequency with one period per year, dated January 1. init and getFirstDate keep
 * only the year, so 2021-07-15 becomes 2021-01-01, and next and prev change the year by one.
 */
package jes.tools.frequence;

/**
 * 结转频率，数据日期为每年的1月1日
 *
 */
public class FrequenceCarrayForward extends Frequence{
	
	public FrequenceCarrayForward(){
		type=FrequenceType.cfFrence;
	}

	@Override
	public String getTaskKey(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		// Every date in a year shares one key, for example 2021D0.
		return arr[0]+"D0";//每年统一为D0
	}

	@Override
	public Frequence next() {
		Frequence m=new FrequenceCarrayForward();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		year=year+1;
		m.dataDate=year+"-01-01";
		
		return m;
	}

	@Override
	public Frequence prev() {
		Frequence m=new FrequenceCarrayForward();
		String date=dataDate;
		String[] arr=date.split("-");//得到年月日
		int year=Integer.parseInt(arr[0]);
		year=year-1;
		m.dataDate=year+"-01-01";
		return m;
		
	}

	@Override
	public String first() {
		// first and getFirstDate agree because the period both starts on and is dated January 1.
		return getFirstDate(this.dataDate);
	}

	@Override
	public String getFirstDate(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		return arr[0]+"-01-01";
		
	}

	@Override
	protected String init(String dataDate) {
		String[] arr=dataDate.split("-");//得到年月日
		return arr[0]+"-01-01";
	}

}
