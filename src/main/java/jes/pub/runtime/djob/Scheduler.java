/*
 * Base scheduler holding a type key and an offset. Its three scheduling methods throw
 * JesDebugException unless a subclass overrides them. A configured instance acts as a factory:
 * getInstance builds the concrete class for its type and copies the type and offset onto it.
 */
package jes.pub.runtime.djob;

import java.util.HashMap;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

public class Scheduler {
	private static final String ABSTRACT_METHOD = "不该使用Scheduler的方法.";
	private static final Logger logger = Logger.getLogger(Scheduler.class);

	private String type = null;
	protected int offset = 1;

	public Scheduler() {
	}

	public Scheduler(String type, int offset) {
		this.type = type;
		this.offset = offset;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getNextFireTime(String nowTime20) {
		throw new JesDebugException(ABSTRACT_METHOD);
	}

	public String getNextDataDate(String dataDate) {
		throw new JesDebugException(ABSTRACT_METHOD);
	}

	public String getOffsetUnit() {
		throw new JesDebugException(ABSTRACT_METHOD);
	}

	/**
	 * Keys are case-sensitive type strings such as tenDays. The map is filled once in the static
	 * block and afterwards only read by getInstance.
	 */
	private static HashMap<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
	static {
		typeMap.put("none", NoneScheduler.class);
		typeMap.put("loop", LoopScheduler.class);
		typeMap.put("day", DayScheduler.class);
		typeMap.put("month", MonthScheduler.class);
		typeMap.put("quarter", QuarterScheduler.class);
		typeMap.put("year", YearScheduler.class);
		typeMap.put("halfyear", HalfyearScheduler.class);
		typeMap.put("tenDays", TenDaysScheduler.class);
		typeMap.put("week", WeekScheduler.class);
	}

	/**
	 * 根据type/offset参数获得对应的调度实例对象.
	 */
	public final Scheduler getInstance() {
		Scheduler s = null;
		try {
			// An unknown or null type makes get return null. The resulting NullPointerException is
			// logged, and null is returned to the caller.
			s = (Scheduler) typeMap.get(type).newInstance();
			s.setOffset(offset);
			s.setType(type);
		} catch (Exception e) {
			logger.error("getInstance() - type=" + type, e);
		}
		return s;
	}
}
