package com.zallador.app.tn.scheduler.core;

import java.io.Serializable;

import com.wm.util.coder.IDataCodable;

/**
 * The details of a schedule that a <code>Scheduler</code> adds, updates or
 * views. <code>getIData</code> gives the schedule's input for the scheduler;
 * <code>setIData</code> merges values into it.
 */
public interface SchedulerData extends IDataCodable, Serializable {

  /**
   * @return Id of the schedule, null before it is added.
   */
  public String getScheduleId();

  public void setScheduleId(String scheduleId);

  /**
   * @return the values of this schedule as they were before a change made to
   *         them (for instance a time zone conversion).
   */
  public SchedulerData getMemento();
}
