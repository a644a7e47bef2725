/*
 * Answers work-calendar questions against the jes_work_days and jes_work_calendar tables: the Nth
 * work day after a date, whether a date is a work day, the work days in a range, the run of
 * holidays before a date and the latest recent work day. Each query merges the shared 'BSYS' rows
 * with the caller's ssId rows. Dates are compared as strings in SQL and Java, so DATE_VALUE must
 * use one fixed-width format whose text order matches date order.
 */
package jes.subsystem.s;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class WorkCalendarService {

    /**
     * Written to only by getLastWorkDay, when no work day is found.
     */
    private static final Logger logger = Logger.getLogger(WorkCalendarService.class);

    /**
     * Looks the bean up by its class name, so callers that are not Spring-managed get the
     * container's instance instead of a new one.
     */
    public static WorkCalendarService getInstance() {
        return (WorkCalendarService) JdbcSupportDAO.getServiceBean("jes.subsystem.s.WorkCalendarService");
    }

    /**
     * 从工作日表中获取startDate之后第offSetDay个工作日（offSetDay=0时取startDate当天或之后第一个工作日），offSetDay小于0时返回startDate
     *
     * @param ssId       应用系统ID
     * @param calendarId 使用的工作日历
     * @param startDate  起始时间
     * @param offSetDay  偏移量
     * @return
     */
    public String getWorkDay4RemoveHoliday(String ssId, String calendarId, String startDate, int offSetDay) {
        // Rows from startDate onward, ascending, so the loop below meets dates in calendar order.
        String sql = "select * from jes_work_days where    (SS_ID='BSYS' OR SS_ID = ?)  and CALENDAR_ID =? and DATE_VALUE >=? order by DATE_VALUE";

        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, startDate});//同一应用系统中的变量
        if (CollectionUtils.isEmpty(workDays)) {
            return null;
        }
        //判断执行日期是否在日历开始日期之前
        if (startDate.compareTo((String) workDays.get(0).get("DATE_VALUE")) < 0) {
            return null;
        }
        if (offSetDay < 0) {
            return startDate;
        }
        // Counts startDate as work day 0 when it is one. With offSetDay=2 and rows Y,N,Y,Y, the
        // first Y drops it to 1, N is skipped, the second Y drops it to 0, and the fourth row is
        // returned. If the calendar ends first, the result is null.
        for (Map<String, Object> wd : workDays) {
            if (offSetDay == 0 && "Y".equals(wd.get("IS_WORK_DAY"))) {
                return (String) wd.get("DATE_VALUE");
            }
            if ("Y".equals(wd.get("IS_WORK_DAY"))) {
                offSetDay--;
            }
        }
        return null;
    }

    /**
     * 判断某天是否工作日
     *
     * @param ssId       应用系统ID
     * @param calendarId 使用的工作日历
     * @param dataDate   需要判断的日期
     * @return
     */
    public boolean judgeWorkDay(String ssId, String calendarId, String dataDate) {
        // True when at least one matching work-day row exists in either the shared or the caller's
        // calendar.
        boolean result = false;
        String sql = "select * from jes_work_days where  (SS_ID='BSYS' OR SS_ID = ?) and CALENDAR_ID = ? and DATE_VALUE = ? and IS_WORK_DAY = ?";
        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, dataDate, "Y"});//同一应用系统中的变量
        if (CollectionUtils.isEmpty(workDays)) {
            return result;
        }
        result = true;
        return result;
    }

    /**
     * 取出beginDate,endDate之间的工作日
     *
     * @param ssId       应用系统ID
     * @param calendarId 使用的工作日历
     * @param beginDate  起始时间
     * @param endDate    结束时间
     * @return
     */
    public List<String> getAllWorkDays(String ssId, String calendarId, String beginDate, String endDate) {
        List<String> workdaysList = new LinkedList<String>();
        // The range is half-open, [beginDate, endDate). The query has no ORDER BY, so the list
        // keeps whatever order the database returns.
        String sql = "select DATE_VALUE from jes_work_days where    (SS_ID='BSYS' OR SS_ID = ?)  and CALENDAR_ID = ? and DATE_VALUE >= ? and DATE_VALUE < ? and IS_WORK_DAY = ?";//只要小于endDate的工作日
        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, beginDate, endDate, "Y"});//同一应用系统中的变量
        for (Map<String, Object> map : workDays) {
            workdaysList.add((String) map.get("DATE_VALUE"));
        }
        return workdaysList;
    }

    /*
     * 测试方法
     */
    public static void main(String[] args) throws ParseException {

        double UNDERLYIMG_PRICE = 111.520778038205d;
        double STRIKE_PRICE = 111.279784366577d;
        double REGULATORY_VOLATILITY_RATE = 0.15d;


        // Prints intermediate values for fixed inputs. d4 is (ln(S/K) + σ²·60/2) / (σ·√60), and
        // the last line prints the standard normal density at d4.
        double d1 = Math.log(UNDERLYIMG_PRICE / STRIKE_PRICE);
        double d2 = 0.5 * Math.pow(REGULATORY_VOLATILITY_RATE, 2) * 60d;
        double d3 = REGULATORY_VOLATILITY_RATE * Math.sqrt(60d);
        double d4 = (d1 + d2) / d3;
        System.err.println(d1);
        System.err.println(d2);
        System.err.println(d3);
        System.err.println(-1 * d4);
        System.err.println(1.d * (1 / Math.pow(2 * Math.PI, 0.5d)) * Math.exp((d4 * d4) / -2));
    }

    /**
     * 查找startDate之后第offSetDay天起的第一个工作日（offSetDay=0时，返回startDate当天或之后第一个工作日）
     * 如果没有找到目标工作日返回null
     *
     * @param ssId       应用系统ID
     * @param calendarId 使用的工作日历日
     * @param startDate  起始日期
     * @param offSetDay  推算偏移量
     * @return 目标工作日时间
     */
    public String getFirstWorkDay4AfterHoliday(String ssId, String calendarId, String startDate, int offSetDay) {
        String sql = "select * from jes_work_days where    (SS_ID='BSYS' OR SS_ID = ?)  and CALENDAR_ID =? and DATE_VALUE >=? order by DATE_VALUE";

        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, startDate});//同一应用系统中的变量
        if (CollectionUtils.isEmpty(workDays)) {
            return null;
        }
        //判断startDate是否在日历开始日期之前
        if (startDate.compareTo((String) workDays.get(0).get("DATE_VALUE")) < 0) {
            return null;
        }
        if (offSetDay < 0) {
            return startDate;
        }
        // Unlike getWorkDay4RemoveHoliday, this loop counts every calendar row, holidays included,
        // and then takes the first work day reached. With offSetDay=2 and rows Y,N,N,Y, the
        // counter goes 2→1→0→-1 and the fourth row is returned.
        for (Map<String, Object> wd : workDays) {
            if (offSetDay <= 0 && "Y".equals(wd.get("IS_WORK_DAY"))) {
                return (String) wd.get("DATE_VALUE");
            }
            offSetDay--;
        }
        return null;
    }


    /**
     * 从firstWorkDay（含）向前查找，获取最近一段连续的非工作日
     *
     * @param ssId          应用系统ID
     * @param calendarId    使用的工作日历
     * @param firstWorkDay  向前查找的起始日期
     * @return 连续的非工作日集合，没有则返回null
     */
    public List<String> getFirstWorkDay4BeforeHolidays(String ssId, String calendarId, String firstWorkDay) {
        // Newest first, so the loop walks backwards in time from firstWorkDay.
        String sql = "select * from jes_work_days where    (SS_ID='BSYS' OR SS_ID = ?)  and CALENDAR_ID =? and DATE_VALUE <=? order by DATE_VALUE DESC";

        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, firstWorkDay});//同一应用系统中的变量

        List<String> beforeHolidays = new ArrayList<>();
        // Work days met before any holiday are passed over. Holidays are gathered newest-first
        // until the first work day behind them closes the run. If the rows run out before that
        // happens, the result is null even when holidays were gathered.
        for (Map<String, Object> wd : workDays) {
            if (!"Y".equals(wd.get("IS_WORK_DAY"))) { //节假日数据
                beforeHolidays.add(StringUtil.convertToStr(wd.get("DATE_VALUE")));
                continue;
            }
            if (beforeHolidays.size() > 0) { //至少获取到一个非工作日,跳出循环
                return beforeHolidays;
            }
        }
        return null;
    }

    /**
     * 获取全部工作日历
     *
     * @param ssId 应用系统ID
     * @return 工作日历List
     */
    public List<Map<String, Object>> getWorkCalendars(String ssId) {
        String sql = "select CALENDAR_ID,CALENDAR_NAME,SS_ID from jes_work_calendar where    (SS_ID='BSYS' OR SS_ID = ?)  ORDER BY SS_ID";
        List<Map<String, Object>> workCalendars = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId});
        for (Map<String, Object> wc : workCalendars) {
            // Ids become SS_ID_CALENDAR_ID, for example BSYS_X, so a shared calendar and an
            // application calendar with the same id stay distinct.
            wc.put("CALENDAR_ID", wc.get("SS_ID") + "_" + wc.get("CALENDAR_ID"));
            if ("BSYS".equals(wc.get("SS_ID"))) {
                // Shared calendars get their name combined with a localized label, which defaults
                // to "公共".
                wc.put("CALENDAR_NAME", StringUtil.idNameText(MessagesSupport.getMessage("jes-api.src.jes.subsystem.s.WorkCalendarService.gg", null, "公共", null), (String) wc.get("CALENDAR_NAME")));
            }
        }
        // A placeholder entry with id "NULL" is put first so that callers can offer a "no
        // calendar" choice.
        Map<String, Object> nullMap = MapUtil.mapAnything("CALENDAR_ID", "NULL", "CALENDAR_NAME", MessagesSupport.getMessage("jes-api.src.jes.subsystem.s.WorkCalendarService.w", null, "无", null));
        workCalendars.add(0, nullMap);
        return workCalendars;
    }

    /**
     * 获取dataDate（含）之前10天内最近的工作日，没有找到返回空串
     *
     * @param ssId
     * @param calendarId
     * @param dataDate
     * @return
     */
    public String getLastWorkDay(String ssId, String calendarId, String dataDate) {
        String offsetDay = DateUtil.getOffsetDay(10, dataDate);
        // Newest first, bounded below by the date DateUtil.getOffsetDay(10, dataDate) returns.
        String sql = "select * from jes_work_days where    (SS_ID='BSYS' OR SS_ID = ?)  and CALENDAR_ID = ? and DATE_VALUE >=? and DATE_VALUE <=? order by DATE_VALUE desc";
        List<Map<String, Object>> workDays = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, calendarId, offsetDay, dataDate});//同一应用系统中的变量

        int i = 0;
        // i counts the consecutive dates matched so far. A row is only considered when its date
        // equals getOffsetDay(i, dataDate). Once a date in that sequence has no row, no later row
        // can match, and the search fails.
        for (Map<String, Object> wd : workDays) {
            if (wd.get("DATE_VALUE").equals(DateUtil.getOffsetDay(i, dataDate))) {
                if (wd.get("DATE_VALUE").equals(DateUtil.getOffsetDay(i, dataDate)) && "Y".equals(wd.get("IS_WORK_DAY"))) {
                    return (String) wd.get("DATE_VALUE");
                }
                i++;
            }
        }
        logger.warn("getLastWorkDay(String, String, String) 没有找到工作日 - ssId=" + ssId + ", calendarId=" + calendarId + ", dataDate=" + dataDate);

        // Returns an empty string rather than null when nothing is found, so callers must test for
        // "".
        return "";
    }
}
