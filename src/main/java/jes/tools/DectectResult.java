/*
 * Result of a check: a percentage, a status level derived from it, and a message.
 */
package jes.tools;

import jes.utils.StringUtil;

public class DectectResult {
    private double percent;
    private DectectStatus status;
    private String msg;

    public String getPercent() {
        return StringUtil.doubleToString(percent, 2);
    }

    /**
     * Status is set only here: below 60 is normal, from 60 to under 90 is warn, 90 and above is
     * danger. For example, 75 gives warn and 90 gives danger. Until this is called the status is
     * null.
     */
    public void setPercent(double d) {
        this.percent = d;
        if (this.percent < 60)
            this.status = DectectStatus.normal;
        else if (this.percent < 90) {
            this.status = DectectStatus.warn;
        } else {
            this.status = DectectStatus.danger;
        }
    }

    public DectectStatus getStatus() {
        return this.status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
