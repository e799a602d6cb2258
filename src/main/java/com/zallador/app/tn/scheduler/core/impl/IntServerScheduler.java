package com.zallador.app.tn.scheduler.core.impl;

import com.zallador.app.tn.scheduler.core.Scheduler;
import com.zallador.app.tn.scheduler.core.SchedulerData;
import com.zallador.app.tn.scheduler.core.SchedulerException;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Provides a number of methods to schedule jobs, update, view, cancel,
 * suspend and resume existing jobs, etc through the Integration Server
 * pub.scheduler services.
 */
public final class IntServerScheduler implements Scheduler {

	private static final String FOLDER = "pub.scheduler";
	
	/**
	   * Adds a Scheduled job whose details are provided by the SchedulerData
	   * object passed as a parameter.
	   * <br><br>
	   *  @param schedulerData
	   *        A Scheduled job whose details are provided by the SchedulerData
	   *        object passed as a parameter.
	   * <br>
	   *  @return
	   *        The schedule ID of the added job.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */	
	@Override
	public String addSchedule(SchedulerData schedulerData) throws SchedulerException {
		
		IDataCursor cur = null;
		String scheduleId = null;
		
		try {
			if (schedulerData == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "schedulerData"));
			}
			
			IData schedPipe = schedulerData.getIData();
			cur = schedPipe.getCursor();
			String type = null;
			
			if (cur.first("type"))
				type = (String)cur.getValue();
			
			if (type == null)
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "type"));
			
			String svc = null;
			
			// Any type other than "repeat" or "complex" is sent to the one-time service.
			if (type.equals("repeat"))
				svc = "addRepeatingTask";
			else if (type.equals("complex"))
				svc = "addComplexTask";
			else 
				svc = "addOneTimeTask";
			
			// The same pipeline carries the inputs, and taskID is read back from its cursor after
			// the call.
			Service.doInvoke(FOLDER, svc, schedPipe);
			SystemLog2.logInfo(2, 26006, schedulerData.getScheduleId());
			
			// If no taskID is found, null is returned and schedulerData keeps its previous
			// schedule ID.
			if (cur.first("taskID")) {
				scheduleId = (String)cur.getValue();
				schedulerData.setScheduleId(scheduleId);
			}
			
			return scheduleId;
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26000), e);
		}
		finally {
			if (cur != null)
				cur.destroy();
		}
	}

	/**
	   * Updates a Scheduled job whose details are provided by the SchedulerData
	   * object passed as a parameter.
	   * <br><br>
	   *  @param schedulerData
	   *        A Scheduled job whose details are provided by the SchedulerData
	   *        object passed as a parameter.
       * <br>
	   *  @return
	   *        true if the schedule with the specified schedule ID is updated.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */	
	@Override
	public boolean updateSchedule(SchedulerData schedulerData) throws SchedulerException {
		
		IDataCursor cur = null;

		try {
			if (schedulerData == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "schedulerData"));
			}
			
			IData schedPipe = schedulerData.getIData();
			
			cur = schedPipe.getCursor();
			String type = null;
			
			if (cur.first("type"))
				type = (String)cur.getValue();
			
			if (type == null)
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "type"));
			
			String svc = null;
			
			if (type.equals("repeat"))
				svc = "updateRepeatingTask";
			else if (type.equals("complex"))
				svc = "updateComplexTask";
			else 
				svc = "updateOneTimeTask";
			
			
			Service.doInvoke(FOLDER, svc, schedPipe );
			SystemLog2.logInfo(2, 26007, schedulerData.getScheduleId());
			
			return true;
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26001), e);
		}
		finally {
			if (cur != null)
				cur.destroy();
		}
	}

	/**
	   * Returns the Schedule Information corresponding to the schedule ID provided
	   * as a parameter.
	   * <br><br>
	   *  @param scheduleId
	   *        the schedule ID corresponding to which the Schedule Information is
	   *        returned.
       * <br>
	   *  @return
	   *        SchedulerData object corresponding to the schedule ID provided as
	   *        a parameter.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */
	@Override
	public SchedulerData viewSchedule(String scheduleId) throws SchedulerException {
		
		IDataCursor taskCur = null;
		IntServerSchedulerData schedData = null;
		
		try {
			if (scheduleId == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "scheduleId"));
			}
			
			IData taskPipe = IDataFactory.create();
			taskCur = taskPipe.getCursor();
			taskCur.insertAfter("taskID", scheduleId);
			
			Service.doInvoke(FOLDER, "getTaskInfo", taskPipe);
			SystemLog2.logInfo(2, 26008, scheduleId);
			
			schedData = new IntServerSchedulerData();
			// The whole output pipeline is set first. It is replaced below only when a type is
			// returned.
			schedData.setIData(taskPipe);
			
			String type = null;
			IData typeData = null;
			
			if (taskCur.first("type"))
				type = (String)taskCur.getValue();
			
			if (type != null) {
				if (type.equals("repeat")) {
					if (taskCur.first("repeatingTaskInfo"))
						typeData = (IData)taskCur.getValue();
				}
				else if (type.equals("complex")) {
					if (taskCur.first("complexTaskInfo"))
						typeData = (IData)taskCur.getValue();
				}
				else {
					if (taskCur.first("oneTimeTaskInfo"))
						typeData = (IData)taskCur.getValue();
				}
				
				// typeData stays null if the matching info key is absent, and that null is what
				// gets set.
				schedData.setIData(typeData);
			}
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26002), e);
		}
		finally {
			if (taskCur != null)
				taskCur.destroy();
		}
		
		return schedData;
	}

	/**
	   * cancels the Scheduled Job corresponding to the schedule ID provided as a
	   * parameter.
	   * <br><br>
	   *  @param scheduleId
	   *        the schedule ID corresponding to which the Schedule will be
	   *        canceled.
       * <br>
	   *  @return
	   *        true if the Schedule with the specified schedule ID is canceled.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */
	@Override
	public boolean cancelSchedule(String scheduleId) throws SchedulerException {
		
		IDataCursor taskCur = null;
		
		try {
			if (scheduleId == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "scheduleId"));
			}
			
			IData taskPipe = IDataFactory.create();
			taskCur = taskPipe.getCursor();
			taskCur.insertAfter("taskID", scheduleId);
			
			Service.doInvoke(FOLDER, "cancelTask", taskPipe);
			SystemLog2.logInfo(2, 26009, scheduleId);
			
			return true;
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26003), e);
		}
		finally {
			if (taskCur != null)
				taskCur.destroy();
		}
	}

	/**
	   * suspends the Scheduled Job corresponding to the schedule ID provided as a
	   * parameter.
	   * <br><br>
	   *  @param scheduleId
	   *        the schedule ID corresponding to which the Schedule will be
	   *        suspended.
       * <br>
	   *  @return
	   *        true if the Schedule with the specified schedule ID is suspended.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */
	@Override
	public boolean suspendSchedule(String scheduleId) throws SchedulerException {
		
		IDataCursor taskCur = null;
		
		try {
			if (scheduleId == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "scheduleId"));
			}
			
			IData taskPipe = IDataFactory.create();
			taskCur = taskPipe.getCursor();
			taskCur.insertAfter("taskID", scheduleId);
			
			Service.doInvoke(FOLDER, "suspendTask", taskPipe);
			SystemLog2.logInfo(2, 26010, scheduleId);
			
			return true;
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26004), e);
		}
		finally {
			if (taskCur != null)
				taskCur.destroy();
		}
	}

	/**
	   * resumes the Scheduled Job corresponding to the schedule ID provided as a
	   * parameter.
	   * <br><br>
	   *  @param scheduleId
	   *        the schedule ID corresponding to which the Schedule will be
	   *        resumed.
       * <br>
	   *  @return
	   *        true if the Schedule with the specified schedule ID is resumed.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */
	@Override
	public boolean resumeSchedule(String scheduleId) throws SchedulerException {
		
		IDataCursor taskCur = null;
		
		try {
			if (scheduleId == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "scheduleId"));
			}
			
			IData taskPipe = IDataFactory.create();
			taskCur = taskPipe.getCursor();
			taskCur.insertAfter("taskID", scheduleId);
			
			Service.doInvoke(FOLDER, "resumeTask", taskPipe);
			SystemLog2.logInfo(2, 26011, scheduleId);
			
			return true;
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
			throw new SchedulerException(SystemLog2.serverFormat(2, 26005), e);
		}
		finally {
			if (taskCur != null)
				taskCur.destroy();
		}
	}

	/**
	   * checks if a Scheduled job is present corresponding to the scheduled job ID
	   * provided as a parameter.
	   * <br><br>
	   *  @param scheduleId
	   *        the schedule ID to be checked.
       * <br>
	   *  @return
	   *        true if the scheduled job exists corresponding to the schedule ID
	   *        provided as a parameter.
	   * <br> <br>
	   * @see certain Integration Server pub.scheduler services
	   */
	@Override
	public boolean isSchedulePresent(String scheduleId) throws SchedulerException {
		
		IDataCursor taskCur = null;
		String[]    taskIds = null;
		
		try {
			if (scheduleId == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "scheduleId"));
			}
			
			IData taskPipe = IDataFactory.create();
			taskCur = taskPipe.getCursor();
			// Task IDs are requested with running set to "false".
			taskCur.insertAfter("running", "false");
			
			IData out = Service.doInvoke(FOLDER, "getTaskIDs", taskPipe);
			taskIds = ValuesEmulator.getStringArray(out, "taskIDs");
			
			// A missing taskIDs list is treated as no schedule present.
			if (taskIds == null) return false;
			
			List<String> idList = Arrays.asList(taskIds);
			
			return idList.contains(scheduleId) ? true : false;
			
		} 
		catch (SchedulerException se) {
			throw se;
		} 
		catch (Exception e) {
	       	throw new SchedulerException(SystemLog2.serverFormat(2, 26012), e);
	    }
		finally {
			if (taskCur != null)
				taskCur.destroy();
		}
	}
	
	/**
	  * This method returns a prepared IData with some useful input
	  * params for the scheduler services
	  * @return  prepared IData with some useful input
	  * params for the scheduler services .
	 */
	public static IData getPreparedData() {
		
		IData data = IDataFactory.create();
		
		// These are default inputs for the scheduler services, all passed as strings.
		ValuesEmulator.put(data, "target", "any");
		ValuesEmulator.put(data, "runAsUser", "Administrator");
		ValuesEmulator.put(data, "lateness", "0");
		ValuesEmulator.put(data, "latenessAction", "0");
		
		return data;
	}
	
	
	/**
	   * Converts the date and time of the Scheduled job from the client's
	   * time zone to the server's time zone. Only one-time and complex jobs
	   * are changed.
	   * @param clientTz
	   *        client's timezone ID
	   * @param schedulerData
	   *        A Scheduled job whose details are provided by the SchedulerData
	   *        object passed as a parameter.
	   */
	 @Override
	 public void changeDateTimeToServerTz(String clientTz, SchedulerData schedulerData) throws SchedulerException {
			
			IDataCursor cur = null;
			if (clientTz == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "clientTz"));
			}
			
			if (schedulerData == null) {
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "schedulerData"));
			}
			
			IData schedPipe = schedulerData.getIData();
			
			cur = schedPipe.getCursor();
			String type = null;
			
			if (cur.first("type"))
				type = (String)cur.getValue();
			
			if (type == null)
				throw new SchedulerException(SystemLog2.serverFormat(2, 1008, "type"));
			
			// Only one-time and complex jobs are converted. "repeat" and any other type are left
			// unchanged.
			if (type.equals("once"))
				changeOnceTaskTime(clientTz, schedulerData);
			else if (type.equals("complex"))
				changeComplexTaskTime(clientTz, schedulerData);
	}
	 
	
	 /** 
	  *  changes the time or date and time, relevant to the onetime scheduler
	  *  @param clientTzId
	  *         client's timezone
	  *  @param schedulerData
	  *         Defines a specific job to be scheduled for one-time execution.
	  * @throws SchedulerException
	 */
	private void changeOnceTaskTime( String clientTzId, SchedulerData schedulerData ) throws SchedulerException {
		
		IntServerSchedulerData schedData = (IntServerSchedulerData)schedulerData;
		IntServerSchedulerData memento = (IntServerSchedulerData)schedData.getMemento();
		
		String parsedDateTime = getParsedDateTime(clientTzId, schedData.getDate(), schedData.getTime());
		
		String[] dateTimeArr = null;
		
		if (parsedDateTime != null)
			dateTimeArr = parsedDateTime.split(" ");
		
		// The date and time are replaced only when both were present. Otherwise getParsedDateTime
		// returns null and nothing changes.
		if (dateTimeArr != null) {
			memento.setDate(schedData.getDate());
			memento.setTime(schedData.getTime());
			
			schedData.setDate(dateTimeArr[0]);
			schedData.setTime(dateTimeArr[1]);
		}
	}
	 
	 /** 
	  *  changes the time or date and time, relevant to the complex scheduler
	  *  @param clientTzId
	  *         client's timezone
	  *  @param schedulerData
	  *         Defines a specific job to be scheduled with a complex schedule.
	  * @throws SchedulerException
	 */
	 private void changeComplexTaskTime(String clientTzId, SchedulerData schedulerData) throws SchedulerException {
		 
		 IntServerSchedulerData schedData = (IntServerSchedulerData)schedulerData;
		 IntServerSchedulerData memento = (IntServerSchedulerData)schedData.getMemento();
		 
		 String parsedDateTime = getParsedDateTime(clientTzId, schedData.getStartDate(), schedData.getStartTime());
		 String[] dateTimeArr = null;
		 
		 if (parsedDateTime != null)
			 dateTimeArr = parsedDateTime.split(" ");
		 
		 if (dateTimeArr != null) {
			 memento.setStartDate(schedData.getStartDate());
			 memento.setStartTime(schedData.getStartTime());
			 
			 schedData.setStartDate(dateTimeArr[0]);
			 schedData.setStartTime(dateTimeArr[1]);
		 }
		 
		 parsedDateTime = null;
		 dateTimeArr = null;
		 
		 // The end date and time are converted independently of the start. A missing end leaves
		 // the end fields untouched.
		 parsedDateTime = getParsedDateTime(clientTzId, schedData.getEndDate(), schedData.getEndTime());
		 
		 if (parsedDateTime != null)
			 dateTimeArr = parsedDateTime.split(" ");
		 
		 if (dateTimeArr != null) {
			 memento.setEndDate(schedData.getEndDate());
			 memento.setEndTime(schedData.getEndTime());
			 
			 schedData.setEndDate(dateTimeArr[0]);
			 schedData.setEndTime(dateTimeArr[1]);
		 }
		 
		 // Without at least one hour, one minute and a start date, the hour, minute and day lists
		 // are not adjusted.
		 if (schedData.getHours() == null || schedData.getHours().length < 1
				 || schedData.getMinutes() == null || schedData.getMinutes().length < 1
				 || schedData.getStartDate() == null)
			 return;
		 
		 // The first hour and first minute give a representative start time. clientDateTime keeps
		 // it in the client zone for the day-change comparison in changeDaysWeekDaysMonths.
		 String time = schedData.getHours()[0] + ":" + schedData.getMinutes()[0] + ":00";
		 String clientDateTime = schedData.getStartDate().trim() + " " + time.trim();
		 
		 parsedDateTime = null;
		 dateTimeArr = null;
		 		 
		 parsedDateTime = getParsedDateTime(clientTzId, schedData.getStartDate(), time);
		 // This cannot be null here, because the check above ensures startDate is set and time is
		 // always built.
		 dateTimeArr = parsedDateTime.split(" ");
		 
		 if (dateTimeArr != null && dateTimeArr[1] != null) {
			 
			 String[] hours = schedData.getHours();
			 String[] minutes = schedData.getMinutes();
			 
			 // The client-zone hour and minute arrays go into the memento before being replaced.
			 memento.setHours(hours);
			 memento.setMinutes(minutes);
			 
			 String[] newHours = new String[hours.length];
			 String[] newMinutes = new String[minutes.length];
			 
			 // Each hour is converted together with minutes[0], and each minute together with
			 // hours[0]. The new arrays keep the same length and order as the originals.
			 for (int i = 0; i < hours.length; i++) {
				 String hourTime = getParsedDateTime(clientTzId, schedData.getStartDate(),
						 hours[i] + ":" + minutes[0] + ":00");
				 // Element [1] of the split is the time part, and its first ':' field is the hour
				 // in the server zone.
				 newHours[i] = hourTime.split(" ")[1].split(":")[0];
			 }
			 
			 for (int i = 0; i < minutes.length; i++) {
				 String minuteTime = getParsedDateTime(clientTzId, schedData.getStartDate(),
						 hours[0] + ":" + minutes[i] + ":00");
				 newMinutes[i] = minuteTime.split(" ")[1].split(":")[1];
			 }
			 
			 schedData.setHours(newHours);
			 schedData.setMinutes(newMinutes);
		 }
		 
		 // parsedDateTime here is the converted start date with the first hour and minute, so the
		 // day shift follows that single time point.
		 changeDaysWeekDaysMonths(clientDateTime, parsedDateTime, schedulerData);
	 }
	 
	 /** 
	  *  changes days, months and weeks available for the scheduler
	  *  @param clientDateTime
	  *         client's time wrt the client's timezone
	  *  @param parsedDateTime
	  *         the same time wrt the server's timezone
	  *  @param schedulerData
	  *         Defines a specific job to be scheduled with a complex schedule.
	  * @throws SchedulerException
	 */
	 private void changeDaysWeekDaysMonths(String clientDateTime, String parsedDateTime,
			 SchedulerData schedulerData) throws SchedulerException {
		 
		 IntServerSchedulerData schedData = (IntServerSchedulerData)schedulerData;
		 IntServerSchedulerData memento = (IntServerSchedulerData)schedData.getMemento();

		 Date clientDate;
		 Date parsedDate;
		 
		 try {
			 // Both strings are parsed in the same default zone, so comparing the resulting Dates
			 // compares the client and server wall-clock values directly.
			 SimpleDateFormat sdf = new SimpleDateFormat();
			 sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
		 
			 clientDate = sdf.parse(clientDateTime);
			 parsedDate = sdf.parse(parsedDateTime);
		 }
		 catch (ParseException e) {
			 throw new SchedulerException(SystemLog2.serverFormat(2, 26013));
		 }
		
		 // getDate() is the day of the month. Day lists are shifted only when the conversion moved
		 // the start onto another calendar day. For example, client 23:30 becoming server 04:30
		 // the next day shifts every day forward by one.
		 if ( parsedDate.after( clientDate ) && (parsedDate.getDate() != clientDate.getDate()) ) {
			 shift(true, memento, schedData);
		 }
		 else if ( parsedDate.before( clientDate ) && (parsedDate.getDate() != clientDate.getDate()) ) {
			 shift(false, memento, schedData);
		 }
	
	 }
	 
	 /** 
	  *  adds/substracts 1 day to the days, months and weeks available for the scheduler
	  *  as required
	  *  @param shift
	  *         boolean true - add or false - substract
	  *  @param memento
	  *         Defines a specific job to be scheduled, before any changes were made to it
	  *  @param schedData
	  *         Defines a specific job to be scheduled
	 */
	 private void shift(boolean shift, IntServerSchedulerData memento, IntServerSchedulerData schedData) {
			
			if (schedData.getDaysOfWeek() != null) {
				// The client-zone values go into the memento before being overwritten, so the
				// original selection can still be read.
				memento.setDaysOfWeek(schedData.getDaysOfWeek());
				schedData.setDaysOfWeek(shiftWeekDays(shift, schedData.getDaysOfWeek()));		
			}
			
			if (schedData.getDaysOfMonth() != null) {
				
				memento.setDaysOfMonth(schedData.getDaysOfMonth());
				schedData.setDaysOfMonth(shiftDays( shift, schedData.getDaysOfMonth(),
						schedData.getMonths(), memento, schedData) );
			}
	 }
	 
	 /** 
	  *  on the basis of boolean value passed, substracts or adds 1 day to each
	  *  week day, wrapping around the week
	  *  @param shift
	  *         boolean true - add or false - substract
	  *  @param weekDays
	  *         week days list
	 */

	 private String[] shiftWeekDays(boolean shift, String[] weekDays) {
			
		 int length = weekDays.length;
		 
		 if (length > 0) {
			 
			 String[] newWeekDays = new String[length];
			 
			 for (int i = 0; i < length; i++) {
				 
				 String wDay = weekDays[i];
				 int wDayInt;
				 
				 if (shift) {
					 // Integer.valueOf throws NumberFormatException on a non-numeric entry. That
					 // exception is not turned into a SchedulerException on this path.
					 wDayInt = Integer.valueOf(wDay).intValue() + 1;
					 
					 // Week days run from 1 to 7 and wrap, so 7+1 becomes 1 and 1-1 becomes 7.
					 if (wDayInt == 8)
						 wDayInt = 1;
				 }
				 else {
					 wDayInt = Integer.valueOf(wDay).intValue() - 1;
					 
					 if (wDayInt == 0)
						 wDayInt = 7;
				 }
				 
				 newWeekDays[i] = String.valueOf(wDayInt);
			 }
			 
			 return newWeekDays;
		 }
		 
		 return weekDays;
	 }
	 
	 /** 
	  *  on the basis of boolean value passed, substracts or adds 1 day to each
	  *  day of month.

	  *  when this adding or substraction crosses a month boundary, the months
	  *  are shifted or helper task objects are added. The method accomplishes this.
	  *  Days are left unchanged when more than one month is selected.
	  *  @param shift
	  *         boolean true - add or false - substract
	  *  @param memento
	  *         Defines a specific job to be scheduled, before any changes were made to it
	  *  @param schedData
	  *         Defines a specific job to be scheduled 
	 */
	 private String[] shiftDays(boolean shift, String[] days, String[] months,
	 			IntServerSchedulerData memento, IntServerSchedulerData schedData) {

		 boolean shiftMonths = false;
		 List<String> newDays = new ArrayList<String>();
		 
		 // With no months selected, every month is assumed, so month-end crossings are handled by
		 // the helper tasks below.
		 if (months == null || months.length < 1) {
			 if (days.length > 0) {
				 
					for (int i = 0; i < days.length; i++) {
						
						String day = days[i];
						int dayInt;
						
						if (shift) {
							
							dayInt = Integer.valueOf(day).intValue() + 1;
							
							switch (dayInt) {

								// Day 28+1 in a non-leap year is kept as 29. A helper task on day
								// 1 of March covers February, which has no 29th. The leap year is
								// judged from the current calendar year.
								case 29 :

									if (!isLeapYear()) {
										
										IntServerSchedulerData intData = new IntServerSchedulerData();
										intData.setIData(schedData.getIData());
										intData.setDaysOfMonth(new String[] { "1" });
										intData.setMonths(new String[] { "3" });
										
										schedData
												.setHelpers(new IntServerSchedulerData[] { intData });
									}
									
									newDays.add(String.valueOf(dayInt));
									break;

								// Day 29+1 in a leap year is kept as 30. The helper on 1 March
								// covers February, which then ends on the 29th.
								case 30 :
									
									if (isLeapYear()) {
										
										IntServerSchedulerData intData = new IntServerSchedulerData();
										intData.setIData(schedData.getIData());
										intData.setDaysOfMonth(new String[] { "1" });
										intData.setMonths(new String[] { "3" });
										
										schedData
												.setHelpers(new IntServerSchedulerData[] { intData });
									}
									
									newDays.add(String.valueOf(dayInt));
									break;

								// Day 30+1 is kept as 31. The helper on day 1 of months 5, 7, 10
								// and 12 covers the 30-day months before them.
								case 31 :
									{
										
										IntServerSchedulerData intData = new IntServerSchedulerData();
										intData.setIData(schedData.getIData());
										intData.setDaysOfMonth(new String[] { "1" });
										intData.setMonths(new String[] { "5",
												"7", "10", "12" });
										
										schedData
												.setHelpers(new IntServerSchedulerData[] { intData });
										newDays.add(String.valueOf(dayInt));
									}

									break;
									
								// Day 31+1 becomes day 1, restricted to the months that follow a
								// 31-day month, including January after December.
								case 32 :
									
									{
										String remMonths[] = new String[] { "2",
												"4", "6", "8", "9", "11", "1" };
										
										schedData.setMonths(remMonths);
										newDays.add(String.valueOf(1));
									}

									break;

								default :
									{
										newDays.add(String.valueOf(dayInt));
									}
									break;
							}
						}
						
						else {
							dayInt = Integer.valueOf(day).intValue() - 1;
							
							// Day 1-1 becomes 31. Helpers add day 30 in the 30-day months and the
							// last day of February, so months shorter than 31 days still run.
							if (dayInt == 0) {
								newDays.add(String.valueOf(31));

								IntServerSchedulerData intData = new IntServerSchedulerData();
								intData.setIData(schedData.getIData());
								intData.setDaysOfMonth(new String[] { "30" });
								intData.setMonths(new String[] { "4", "6", "9",
										"11" });

								IntServerSchedulerData intData1 = new IntServerSchedulerData();
								intData1.setIData(schedData.getIData());
								
								if (isLeapYear())
									intData1.setDaysOfMonth(new String[] { "29" });
								else
									intData1.setDaysOfMonth(new String[] { "28" });
								
								intData1.setMonths(new String[] { "2" });

								schedData
										.setHelpers(new IntServerSchedulerData[] {
												intData, intData1 });
							}
							
							else
								newDays.add(String.valueOf(dayInt));
							
						}
					}
					
					return newDays.toArray(new String[0]);
				}
			}
		 	else if (months.length == 1) {

		 	memento.setMonths(schedData.getMonths());

		 	for (int i = 0; i < days.length; i++) {

		 		String day = days[i];
		 		int dayInt;
		 		
		 		if (shift) {

		 			dayInt = Integer.valueOf(day).intValue() + 1;
		 			
		 			// This applies only when exactly one month is selected. A day past that
		 			// month's end wraps to 1.
		 			if (dayInt == getMonthDays(months[0]) + 1) {
		 				
		 				dayInt = 1;
		 				
		 				// With several days, the wrapped day is not added to newDays. The helper
		 				// task on day 1 of the next month carries it instead.
		 				if (days.length > 1) {
		 					
		 					IntServerSchedulerData intData = new IntServerSchedulerData();
		 					intData.setIData(schedData.getIData());
		 					intData.setDaysOfMonth(new String[] { "1" });
		 					intData.setMonths(shiftMonths(true, months));
		 					
		 					
		 					schedData
		 							.setHelpers(new IntServerSchedulerData[] { intData });
		 					
		 				}
		 				
		 				else {
		 					// With a single day, the month list itself moves after the loop so
		 					// that day 1 falls in the following month.
		 					shiftMonths = true;
		 					newDays.add(String.valueOf(dayInt));
		 				}}

		 				else {
		 					
		 					newDays.add(String.valueOf(dayInt));
		 				}
		 		}

		 		else {
		 			
		 			dayInt = Integer.valueOf(day).intValue() - 1;
		 			
		 			if (dayInt == 0) {
		 				
		 				// Day 0 becomes the last day of the previous month. For example, 1 in
		 				// March becomes 28 or 29 in February.
		 				dayInt = getMonthDays(getPreviousMonth(months[0]));
		 				
		 				if (days.length > 1) {
		 					
		 					IntServerSchedulerData intData = new IntServerSchedulerData();
		 					intData.setIData(schedData.getIData());
		 					intData.setDaysOfMonth(new String[] { String
		 							.valueOf(dayInt) });
		 					intData.setMonths(new String[] { getPreviousMonth(months[0]) });

		 					
		 					schedData
		 							.setHelpers(new IntServerSchedulerData[] { intData });
		 				}
		 				else {
		 					shiftMonths = true;
		 					newDays.add(String.valueOf(dayInt));
		 				}
		 			}
		 			else {
		 				newDays.add(String.valueOf(dayInt));
		 			}
		 		}
		 	}

		 	// Months are shifted once, after all days are processed, using the same direction as
		 	// the days.
		 	if (shiftMonths) {
		 		months = shiftMonths(shift, schedData.getMonths());
		 		schedData.setMonths(months);
		 	}
		 	
		 	return newDays.toArray(new String[0]);
		 	}

		 	// With more than one month selected, or with no days, the days are returned unchanged.
		 	return days;
		}
	 	
	 	/** 
		  *  on the basis of boolean value passed, substracts or adds 1 month to
		  *  each of the months selected, wrapping around the year

		  *  @param shift
		  *         boolean true - add or false - substract
		  *  @param months
		  *         the months available for scheduled selected
		 */
		
	 private String[] shiftMonths(boolean shift, String[] months) {
			
		 int length = months.length;
		 
		 if (length > 0) {
			 
			 String[] newMonths = new String[length];
			 
			 for (int i = 0; i < length; i++) {
				 
				 String month = months[i];
				 int monthInt;
				 
				 if (shift) {
					 
					 monthInt = Integer.valueOf(month).intValue() + 1;
					 
					 // Months run from 1 to 12 and wrap, so 12+1 becomes 1 and 1-1 becomes 12.
					 if (monthInt == 13)
						 monthInt = 1;
				 }
				 else {
					 
					 monthInt = Integer.valueOf(month).intValue() - 1;
					 
					 if (monthInt == 0)
						 monthInt = 12;
				 }
				 
				 newMonths[i] = String.valueOf(monthInt);
			 }
			 
			 return newMonths;
		 }
		 
		 return months;
	 }
	 
	 /** 
	  *  number of days in the given month, February depending on whether it is a leap year or not
	  *  @param month
	 */
	 private int getMonthDays(String month) {
			
		 switch (Integer.valueOf(month)) {
		 	case 4 :
		 		return 30;

		 	case 6 :
		 		return 30;

		 	case 9 :
		 		return 30;

		 	case 11 :
		 		return 30;

		 	case 2 :
		 		if (isLeapYear()) {
		 			return 29;
		 		}
		 		else
		 			return 28;

		 	// Any number other than 2, 4, 6, 9 and 11 gets 31, including values outside 1 to 12.
		 	default :
		 		return 31;
		 }
	 }
	 
	 /** 
	  * returns if leap year or not
	  * @return boolean true if leap year else false.
	 */
	 private boolean isLeapYear() {
			
		 Calendar calendar = Calendar.getInstance();
		 int year = calendar.get(Calendar.YEAR);
		 
		 // This is the Gregorian rule. Centuries are leap years only when divisible by 400. The
		 // year comes from the current date, not from the schedule.
		 if (((year % 400 == 0) || (year % 4 == 0 && (year % 100 != 0))))
			 return true;
		 else
			 return false;
	 }
	 
	 /** 
	  * given the current month, returns the previous months wrt to current month
	  * @param month
	 */
	 private String getPreviousMonth(String month) {
			
		 int monthInt = Integer.valueOf(month).intValue();
		 monthInt = monthInt - 1;
		 
		 // January wraps back to December.
		 if (monthInt == 0) monthInt = 12;
		 
		 return String.valueOf(monthInt);
	 }
	 
	 /** 
	  * given the current date and the client's time zone, makes the adjustment required
	  * and returns the date in the server's time zone
	  * @param clientTzId
	  *        client's timezone
	  * @param date
	  * @param time
	  *        the time in the client's timezone wrt client's tz id
	  * @return date and time wrt the server timezone, or null if date or time is missing
	 */
	 private String getParsedDateTime(String clientTzId, String date, String time) 
				throws SchedulerException {
			
			String dateTime = null;
			
			if (date != null && time != null) {
				
				dateTime = date.trim() + " " + time.trim();
				SimpleDateFormat formatter;
				// The string is parsed in the client's zone but reformatted by a second formatter
				// that has no zone set, so it uses the JVM default zone. The returned wall-clock
				// time is therefore the server's. For example, 00:30:00 in a UTC+2 zone becomes
				// 22:30:00 of the previous day on a UTC server.
				formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// An ID that TimeZone does not recognise gives GMT rather than an error, so a
				// misspelt client zone silently converts from GMT.
				final TimeZone clienrTz = TimeZone.getTimeZone(clientTzId);
				formatter.setTimeZone(clienrTz);
				
				try {
					Date parsedDate = formatter.parse(dateTime);
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
					// The output keeps the "yyyy/MM/dd HH:mm:ss" layout, so callers can split on
					// the single space into a date part [0] and a time part [1].
					String sParsedDate = sdf.format(parsedDate);
					
					return sParsedDate;
				}
				catch (ParseException e) {
					throw new SchedulerException(SystemLog2.serverFormat(2, 26013));
				}
			}
			
			return null;
	 }
}
