/*
 * Registration state of a job or task: waiting, running or unscheduled.
 */
package jes.pub.runtime;

public enum TaskStatus {//Job和Task任务注册状态专用
    waiting, running, unscheduled
}
