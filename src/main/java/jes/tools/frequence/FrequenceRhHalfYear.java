package jes.tools.frequence;

/**
 * 人行周期：半年
 */
public class FrequenceRhHalfYear extends Frequence {
	public FrequenceRhHalfYear(){
		type = FrequenceType.rhHalfyear;
	}

	/**
	 * Maps a yyyy-MM-dd date to the end of its half-year. January 1 is returned unchanged and
	 * stands for the previous year end (key H0). For example, 2014-05-17 becomes 2014-06-30.
	 */
	@Override
	protected String init(String dataDate){
		//日期格式一定是：yyyy-MM-dd
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		// January 1 is kept as is so that it maps to key H0 rather than being folded into 06-30.
		if(1==month&&1==day){
			return dataDate;
		}
		if(month<=6){
			return year + "-06-30";
		} else {
			return year + "-12-31";
		}
	}

	/*****
	 YYYYH0	上年末
	 YYYYH1	上半年
	 YYYYH2	下半年
	 *****/
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		// This compares text, so the month and day must be zero-padded ("01") to be recognized as
		// the H0 marker.
		if("01".equals(arr[1]) && "01".equals(arr[2])){
			return arr[0]+"H0";
		}
		// Example: 2014-06-30 gives 2014H1 and 2014-12-31 gives 2014H2, while 2014-01-01 was
		// already handled above as 2014H0.
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		return year + "H" + (month<=6 ? "1" : "2");
	}

	/**
	 * Steps through the chain yyyy-01-01, 06-30, 12-31, then on to the next year's 01-01.
	 */
	@Override
	public Frequence next() {
		FrequenceRhHalfYear f = new FrequenceRhHalfYear();
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		// Expects a date already normalized by init: 01-01 steps to 06-30, any other month up to 6
		// to 12-31, and later months to the next year's 01-01.
		if(1 == month && 1 == day){
			f.dataDate =  year+"-06-30";
		} else if(month<=6){
			f.dataDate =  year+"-12-31";
		} else{
			f.dataDate =  (year+1)+"-01-01";
		}
		return f;
	}

	/**
	 * Walks next() in reverse: 2014-06-30 goes back to 2014-01-01, and 2014-01-01 goes back to
	 * 2013-12-31.
	 */
	@Override
	public Frequence prev() {
		FrequenceRhHalfYear f = new FrequenceRhHalfYear();
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		int day   = Integer.parseInt(arr[2]);
		// The else branch below sends 2014-12-31 back to 2014-06-30.
		if(1 == month && 1 == day){
			f.dataDate =  (year-1)+"-12-31";
		} else if(month<=6){
			f.dataDate =  year+"-01-01";
		} else {
			f.dataDate =  year+"-06-30";
		}
		return f;
	}

	@Override
	public String first() {
		// Returns the year's 01-01 marker, which stands for the previous year end. Example:
		// 2014-12-31 gives 2014-01-01.
		return dataDate.split("-")[0] + "-01-01";
	}

	/**
	 * Uses only the month, so a January 1 marker also gives 2014-01-01, the same as 2014-06-30.
	 */
	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");
		int year  = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if(month<=6){
			return year+"-01-01";
		} else {
			return year+"-07-01";
		}
	}
}
