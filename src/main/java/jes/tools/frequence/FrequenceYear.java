/*
 * Models yearly schedule periods, each identified by 31 December of its year. `next` and `prev`
 * change only the year part of `dataDate`. `getFirstDate` gives 1 January, and `getTaskKey` gives
 * a key such as "2015Y".
 */
package jes.tools.frequence;

/**
 * 年调度
 */
public class FrequenceYear extends Frequence {

  public FrequenceYear() {
    this.type = FrequenceType.year;
  }

  /**
   * 将输入日期调整为所在年度的年底
   * 
   * @param dataDate
   */
  protected String init(String dataDate) {
    // The adjusted date is only returned; this method does not assign `this.dataDate`.
    String[] arr = dataDate.split("-");
    return arr[0] + "-12-31";
  }

  /**
   * 获得该日期对应的任务
   * 
   * @param dataDate
   */
  public String getTaskKey(String dataDate) {
    String[] arr = dataDate.split("-");
    return arr[0] + "Y";
  }

  /**
   * 获得下一个调度日期
   */
  public Frequence next() {
    FrequenceYear f = new FrequenceYear();
    String date = this.dataDate;
    String[] arr = date.split("-");
    // The integer addition happens before string concatenation: "2015-12-31" gives 2016 + "-12-31"
    // = "2016-12-31".
    f.dataDate = Integer.parseInt(arr[0]) + 1 + "-12-31";
    return f;
  }

  /**
   * 获得前一个调度日期
   */
  public Frequence prev() {
    FrequenceYear f = new FrequenceYear();
    String date = this.dataDate;
    String[] arr = date.split("-");
    f.dataDate = Integer.parseInt(arr[0]) - 1 + "-12-31";
    return f;
  }

  /**
   * 获得年调度的第一天
   * 
   * @param dataDate
   */
  public String getFirstDate(String dataDate) {
    String[] arr = dataDate.split("-");
    return arr[0] + "-01-01";
  }

  @Override
  public String first() {
    // Here the result is the year's end, even though `getFirstDate` returns 1 January.
    return this.dataDate.split("-")[0] + "-12-31";
  }
}
