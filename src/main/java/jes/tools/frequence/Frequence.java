/*
 * Abstract base for reporting-period calendars: each subclass maps a yyyy-MM-dd date to its
 * period's data date and steps to the neighbouring periods. getInstance builds the subclass named
 * by the FrequenceType through reflection, sets type, then runs doInit so the subclass's init can
 * normalize the date. Every shown subclass's next and prev build a fresh object and set its date
 * directly, without init, so the dates they produce must already be normalized. The multi-step
 * helpers and getAllDataDate chain these single steps.
 */
package jes.tools.frequence;

import java.util.LinkedList;
import java.util.List;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;

public abstract class Frequence {
	private static final Logger logger = Logger.getLogger(Frequence.class);
	
	@Override
	public String toString() {
		return "Frequence [dataDate=" + dataDate + ", type=" + type + "]";
	}

	/**
	 * Normalized period date in yyyy-MM-dd form; it stays null until doInit runs or a subclass
	 * assigns it.
	 */
	protected String dataDate = null;

	public final String getDataDate() {
		return dataDate;
	}

	/**
	 * Set by every shown subclass constructor and again by getInstance; getTypeString and
	 * getYearStart need it to be non-null, while isPbocType allows null.
	 */
	protected FrequenceType type = null;

	public FrequenceType getType() {
		return type;
	}

	public String getTypeString() {
		return type.getCnName();
	}

	public boolean isPbocType() {
		if (type == null)
			return false;
		return type.toString().startsWith("RH");
	}

	/**
	 * 根据dataDate日期,根据实现类的init方法初始化dataDate属性
	 * 
	 * @param dataDate
	 * @return
	 */
	public final Frequence doInit(String dataDate) {
		// Stores the date the subclass's init returns and hands back this for chaining; calling it
		// again normalizes from the new input.
		this.dataDate = init(dataDate);
		return this;
	}

	protected abstract String init(String dataDate);

	/**
	 * 静态工厂方法,通过dataDate的初始类,和频率类型type,创建Frequence子类的对象
	 * 
	 * @param dataDate
	 * @param type
	 * @return
	 */
	public static Frequence getInstance(String dataDate, FrequenceType type) {
		try {
			// Reflection needs a no-arg constructor on the subclass; any exception from
			// construction or init is logged and null is returned, so callers must handle null.
			Frequence f = (Frequence) (type.getInnerClass()).newInstance();
			// Overwrites whatever value the subclass constructor set.
			f.type = type;
			f.doInit(dataDate);
			return f;
		} catch (Exception e) {
			logger.error("getInstance(String, FrequenceType)", e);
		}
		return null;
	}

	/**
	 * 获取Task跑数载体的key
	 * 
	 * @param dataDate
	 * @return
	 */
	public abstract String getTaskKey(String dataDate);

	/**
	 * 以当前dataDate为基准,获取下一个周期的Frequence对象
	 * 
	 * @return
	 */
	public abstract Frequence next();

	/**
	 * 以当前dataDate为基准,获取上一个周期的Frequence对象
	 * 
	 * @return
	 */
	public abstract Frequence prev();

	/**
	 * 获取当前频率下的起始数据日期. 如月度频率返回当年的1月31号
	 * 
	 * @return
	 */
	public abstract String first();
	

	/**
	 * 获得dataDate所在的周期起始日
	 * 
	 * @param dataDate
	 * @return
	 */
	public abstract String getFirstDate(String dataDate);

	/**
	 * 以当前dataDate为基准,获取下n个周期的Frequence对象
	 * 
	 * @param n
	 * @return
	 */
	public Frequence next(int n) {
		Frequence f = this;
		// When n is zero or negative the loop is skipped and this is returned rather than a copy;
		// each step allocates a new object.
		for (int i = 1; i <= n; i++) {
			f = f.next();
		}

		return f;
	}

	/**
	 * 以当前dataDate为基准,获取上n个周期的Frequence对象
	 * 
	 * @param n
	 * @return
	 */
	public Frequence prev(int n) {
		Frequence f = this;
		// Walks backwards the same way; n <= 0 returns this.
		for (int i = 1; i <= n; i++) {
			f = f.prev();
		}
		return f;
	}

	/**
	 * 获取上years年的相同数据日期
	 * 
	 * @param years
	 * @return
	 */
	public String getLastYearSameDataDate(int years){
		// The year-shifted date from DateUtil goes back through getInstance, so it is snapped to
		// this frequency's period date.
		String dd = DateUtil.getOffsetYear10(getDataDate(), years);
		return getInstance(dd, type).getDataDate();
	}
	/**
	 * 获取上years年的12月末数据日期
	 * 
	 * @param years
	 * @return
	 */
	public String getLastYear1231(int years) {
		// Only the first four characters are read; for example dataDate 2021-06-30 with years=1
		// gives 2020-12-31, and a negative years moves forward.
		String year = getDataDate().substring(0, 4);
		int theYear = Integer.parseInt(year) - years;
		return theYear + "-12-31";
	}

	/**
	 * 获取上years年的1月1日数据日期
	 * 
	 * @param years
	 * @return
	 */
	public String getYear0101(int years) {
		String year = getDataDate().substring(0, 4);
		int theYear = Integer.parseInt(year) - years;
		return theYear + "-01-01";
	}

	public String getYearStart(int years) {
		// Types whose value string starts with RH or equals D start the year on January 1. The
		// others start on the previous year's December 31, so monthly 2021-06-30 with years=0
		// gives 2020-12-31.
		if (type.getValueString().startsWith("RH")
				|| type.getValueString().equals("D"))
			return getYear0101(years);
		return getLastYear1231(years+1);
	}

	/**
	 * 获取从startDataDate到endDataDate这个时间段的所有数据日期
	 * 
	 * @param startDataDate
	 * @param endDataDate
	 * @param freq
	 * @return
	 */
	public static List<String> getAllDataDate(String startDataDate,
			String endDataDate, String freq) {
		return getAllDataDate(startDataDate, endDataDate, freq, null, null);
	}

	/**
	 * 
	 * 
	 * @param startDataDate
	 *            起始日期
	 * @param endDataDate
	 *            结束日期
	 * @param freq
	 *            频率
	 * @param inPattern
	 *            传入参数的格式
	 * @param outPattern
	 *            返回结果的格式
	 * @return 返回从startDataDate到endDataDate这个周期内,所有频率为freq,日期在outPattern格式的数据日期
	 */
	public static List<String> getAllDataDate(String startDataDate,
			String endDataDate, String freq, String inPattern, String outPattern) {

		return getAllDataDate(startDataDate, endDataDate, freq, inPattern,
				outPattern, 0);
	}

	public static List<String> getAllDataDate(String startDataDate,
			String endDataDate, String freq, int i) {

		return getAllDataDate(startDataDate, endDataDate, freq, null, null, i);
	}

	/**
	 * 
	 * @param startDataDate
	 * @param endDataDate
	 * @param freq
	 * @param inPattern
	 * @param outPattern
	 * @param i
	 *            从起始周期向后推算i个周期开始取数据日期
	 * @return
	 */
	public static List<String> getAllDataDate(String startDataDate,
			String endDataDate, String freq, String inPattern,
			String outPattern, int i) {
		FrequenceType type = FrequenceType.getTypeByString(freq);
		Frequence startFre = Frequence.getInstance(startDataDate, type);

		List<String> dates = new LinkedList<String>();
		while (true) {
			// i is used and then incremented, and every call walks again from startFre; with i=0
			// the first date is the start's own normalized period.
			String nextDate = startFre.next(i++).getDataDate();

			// Text comparison of yyyy-MM-dd strings, and a date equal to the end is kept. Monthly
			// from 2020-01-15 to 2020-03-31 yields 2020-01-31, 2020-02-29 and 2020-03-31, then
			// 2020-04-30 exceeds the end and stops the loop.
			if (endDataDate.compareTo(nextDate) < 0)
				break;
			// Conversion runs only when both patterns are given, and after the end check, so the
			// comparison always uses the unconverted form.
			if (inPattern != null && outPattern != null) {
				nextDate = DateUtil.convertDate(nextDate, inPattern, outPattern);
			}
			dates.add(nextDate);
		}

		return dates;
	}

	/**
	 * Prints the day before 2010-01-02 as a quick check.
	 */
	public static void main(String[] args) {
		System.out.println(getInstance("2010-01-02", FrequenceType.day).prev()
				.getDataDate());
	}

}
