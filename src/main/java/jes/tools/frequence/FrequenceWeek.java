/*
 * Models weekly schedule periods in which each week runs Monday to Sunday and is identified by its
 * Sunday. `init` moves an input date forward to the Sunday ending its week and stores that Sunday
 * as `dataDate` and the Monday six days earlier as `firstDay`. `next` and `prev` shift the stored
 * Sunday by seven days in either direction and recompute the Monday. `getFirstDate` runs `init` on
 * a separate instance, so the current instance's state is left unchanged. `main` prints sample
 * periods for one week of input dates.
 */
package jes.tools.frequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

public class FrequenceWeek extends Frequence {
  /**
   * Monday that starts the week ending at `dataDate`; it is null until `init`, `next` or `prev`
   * sets it.
   */
  private String firstDay = null;

  public FrequenceWeek() {
    this.type = FrequenceType.week;
  }

  private static final Logger logger = Logger.getLogger(FrequenceWeek.class);

  public String getTaskKey(String dataDate) {
    String[] arr = dataDate.split("-");
    // Uses the month and day, not a week number: "2015-04-05" gives "2015W0405", so weeks in one
    // month share a prefix.
    return arr[0] + "W" + arr[1] + arr[2];
  }

  /**
   * 根据调度日期，获得下一个调度日期
   */
  public Frequence next() {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    // A new instance is returned, so this period stays unchanged.
    FrequenceWeek m = new FrequenceWeek();
    String date = this.dataDate;
    Calendar c = Calendar.getInstance();
    try {
      c.setTime(df.parse(date));
    } catch (ParseException e) {
      logger.error("", e);
    }
    // 下一个星期
    c.add(Calendar.DATE, 7);
    // This stays a Sunday only if `dataDate` already was one, as `init` guarantees.
    m.dataDate = df.format(c.getTime());
    // 星期一
    c.add(Calendar.DATE, -6);
    // 开始日期
    m.firstDay = df.format(c.getTime());
    return m;
  }

  /**
   * 获得前一个调度日期
   */
  public Frequence prev() {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    FrequenceWeek m = new FrequenceWeek();
    String date = this.dataDate;
    Calendar c = Calendar.getInstance();
    try {
      c.setTime(df.parse(date));
    } catch (ParseException e) {
      logger.error("", e);
    }
    // 上一个星期
    c.add(Calendar.DATE, -7);
    // 本期星期的日期
    m.dataDate = df.format(c.getTime());
    // 星期一
    c.add(Calendar.DATE, -6);
    // 开始日期
    m.firstDay = df.format(c.getTime());
    return m;
  }

  /**
   * 获得调度日期所在月的第一天
   */
  public String first() {
    // Unlike the week bounds, this gives the first day of the month containing `dataDate`.
    String[] arr = this.dataDate.split("-");
    return arr[0] + "-" + arr[1] + "-01";
  }

  /**
   * 获得周调度的开始日期
   * 
   * @param dataDate
   */
  public String getFirstDate(String dataDate) {
    // Work is done on a fresh instance so that `this.dataDate` and `this.firstDay` are not
    // overwritten.
    FrequenceWeek m = new FrequenceWeek();
    m.init(dataDate);
    return m.firstDay;
  }

  /**
   * 星期调度的初始化，根据输入的日期，设定新的调度日期，周调度的日期终止于星期日
   */
  protected String init(String dataDate) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Calendar c = Calendar.getInstance();
    try {
      c.setTime(df.parse(dataDate));
    } catch (ParseException e) {
      logger.error("", e);
      // Unlike `next` and `prev`, which only log a parse error, a bad input here is rethrown so
      // callers see the format problem.
      throw new JesDebugException("日期格式错误[yyyy-MM-dd]：" + dataDate);
    }
    // `DAY_OF_WEEK` counts Sunday as 1 through Saturday as 7, so adding `8 - week` lands on the
    // next Sunday: for 2015-04-01, a Wednesday (4), adding 4 gives 2015-04-05, and Monday is
    // 2015-03-30.
    int week = c.get(Calendar.DAY_OF_WEEK);
    if (Calendar.SUNDAY != week) {
      c.add(Calendar.DATE, 8 - week);
    }
    this.dataDate = df.format(c.getTime());
    // 星期一
    c.add(Calendar.DATE, -6);
    // 开始日期
    this.firstDay = df.format(c.getTime());
    // Returns the adjusted Sunday, so an input that is already a Sunday comes back unchanged.
    return this.dataDate;
  }

  public static void main(String[] args) {
    new SimpleDateFormat("yyyy-MM-dd");
    String[] ss = { "2015-04-01", "2015-04-02", "2015-04-03", "2015-04-04",
        "2015-04-05", "2015-04-06", "2015-04-07" };
    for (String s : ss) {
      Frequence f = Frequence.getInstance(s, FrequenceType.week);
      System.out.println("输入日期:" + s);
      System.out.println("数据周期:" + f.getFirstDate(f.getDataDate()) + " //--> "
          + f.getDataDate());
      // Each `next()` call builds its own new instance from `f`, so the three calls give the same
      // period.
      System.out.println("next,数据日期:"
          + f.next().getFirstDate(f.next().getDataDate()) + " //--> "
          + f.next().getDataDate());

    }
  }

}
