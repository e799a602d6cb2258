package com.zallador.app.tn.scheduler.core;

/**
 * 
 * The <code>Scheduler</code> interface provides methods to add and change
 * various types of schedules.
 * <p>
 */

public interface Scheduler {

  /**
   * Adds a new schedule.
   * <p>
   * 
   * @param schedulerData
   *          <code>SchedulerData</code> object for the schedule.
   * @return Id of the added schedule.
   * 
   * @throws SchedulerException
   */

  public String addSchedule(SchedulerData schedulerData) throws SchedulerException;

  /**
   * Updates an existing schedule.
   * <p>
   * 
   * @param schedulerData
   *          <code>SchedulerData</code> object for the schedule.
   * @return true if the schedule is updated successfully
   * @throws SchedulerException
   */

  public boolean updateSchedule(SchedulerData schedulerData) throws SchedulerException;

  /**
   * To view an existing schedule with the schedule id.
   * <p>
   * 
   * @param scheduleId
   *          id of the schedule to be viewed.
   * @return <code>SchedulerData</code>
   * @throws SchedulerException
   */
  public SchedulerData viewSchedule(String scheduleId) throws SchedulerException;

  /**
   * Cancels an existing schedule.
   * <p>
   * 
   * @param scheduleId
   *          schedule id to be cancelled/removed.
   * @return true, if the cancel operation is successful
   * @throws SchedulerException
   */
  public boolean cancelSchedule(String scheduleId) throws SchedulerException;

  /**
   * Suspends an existing schedule.
   * <p>
   * 
   * @param scheduleId
   *          schedule id to be suspended.
   * @return true, if the schedule is suspended
   * @throws SchedulerException
   */

  public boolean suspendSchedule(String scheduleId) throws SchedulerException;

  /**
   * Resumes an existing schedule.
   * <p>
   * 
   * @param scheduleId
   *          schedule id to be resumed.
   * @return true, if the schedule is resumed
   * @throws SchedulerException
   */

  public boolean resumeSchedule(String scheduleId) throws SchedulerException;

  /**
   * to check the existence of the schedule id in the schedule store.
   * 
   * @param scheduleId
   *          schedule id to be checked for existence.
   * @return true, if the schedule is present
   * @throws SchedulerException
   */
  public boolean isSchedulePresent(String scheduleId) throws SchedulerException;

  /**
   * Adjusts the date and time values held in schedulerData from the given timezone to the server's
   * timezone. Nothing is returned, so callers see the result only through the schedulerData object
   * they passed in.
   */
  public void changeDateTimeToServerTz(String timezone, SchedulerData schedulerData)
      throws SchedulerException;
}
