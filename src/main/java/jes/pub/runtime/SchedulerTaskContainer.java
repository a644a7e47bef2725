/*
 * Supplies the list of scheduled tasks that should be registered.
 */
package jes.pub.runtime;

import java.util.List;

public interface SchedulerTaskContainer {

    /**
     * @return 需要调度的任务列表
     */
    public List<AbstractScheduledTask> list();

}
