/*
 * Half-year frequency that maps yyyy-MM-dd dates to the half-year ends 06-30 and 12-31 and steps
 * between them. Each method splits the text on '-' and reads only the year and month, so the day
 * is ignored. next and prev build a new instance from this instance's dataDate instead of changing
 * this one.
 */
package jes.tools.frequence;

/**
 * 半年调度: 数据日期为 06-30 和 12-31
 */
public class FrequenceHalfYear extends Frequence {
	public FrequenceHalfYear() {
		type = FrequenceType.halfyear;
	}

	/**
	 * 将输入日期调整为所在半年的最后一天, 如 2014-05-17 得到 2014-06-30
	 */
	@Override
	protected String init(String dataDate) {
		String[] arr = dataDate.split("-");// 得到年月日
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if (month <= 6) {
			return year + "-06-30";
		} else {
			return year + "-12-31";
		}
	}

	/**
	 * 上半年 yyyyH1, 下半年 yyyyH2
	 */
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		return year + "H" + (month <= 6 ? "1" : "2");
	}

	/**
	 * 06-30 -> 12-31 -> 下一年 06-30
	 */
	@Override
	public Frequence next() {
		FrequenceHalfYear f = new FrequenceHalfYear();
		String[] arr = dataDate.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if (month <= 6) {
			f.dataDate = year + "-12-31";
		} else {
			// After December the year rolls over: 2014-12-31 gives 2015-06-30.
			f.dataDate = (year + 1) + "-06-30";
		}
		return f;
	}

	/**
	 * 06-30 -> 上一年 12-31, 12-31 -> 同年 06-30
	 */
	@Override
	public Frequence prev() {
		FrequenceHalfYear f = new FrequenceHalfYear();
		String[] arr = dataDate.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		if (month <= 6) {
			// A first-half date steps back across the year: 2014-06-30 gives 2013-12-31.
			f.dataDate = (year - 1) + "-12-31";
		} else {
			f.dataDate = year + "-06-30";
		}
		return f;
	}

	@Override
	public String first() {
		// 当年的第一个半年末, 不是当前半年的起始日(见 getFirstDate)
		return dataDate.split("-")[0] + "-06-30";
	}

	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");
		int year = Integer.parseInt(arr[0]);
		int month = Integer.parseInt(arr[1]);
		// Returns the first day of the half that contains the date: 2014-09-10 gives 2014-07-01.
		if (month <= 6) {
			return year + "-01-01";
		} else {
			return year + "-07-01";
		}
	}

}
