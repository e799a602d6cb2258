/*
 * Holds one schedule as a single IData keyed by the names the pub.scheduler services use. Every
 * getter and setter reads or writes that IData directly, so getIData hands out the live state, and
 * values merged in through setIData show up in the getters at once. The memento is a second
 * instance of the same class, created empty when first asked for. Callers fill the memento with
 * the pre-change values.
 */
package com.zallador.app.tn.scheduler.core.impl;

import com.zallador.app.tn.scheduler.core.SchedulerData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

/**
 * The details of a schedule as the Integration Server pub.scheduler services
 * take and return them (type, taskID, date/time of one-time tasks, start/end
 * and the month, day, hour and minute lists of complex tasks).
 */
public final class IntServerSchedulerData implements SchedulerData {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so every getIData call returns this same instance; callers that change it change this
	 * schedule.
	 */
	private final IData data = IDataFactory.create();
	private IntServerSchedulerData memento = null;
	private IntServerSchedulerData[] helpers = null;

	/** The schedule's pipeline for the pub.scheduler services (the live values, not a copy). */
	@Override
	public IData getIData() {
		return data;
	}

	/** Copies the entries of the given IData into this schedule, replacing values of the same keys. */
	@Override
	public void setIData(IData values) {
		IDataUtil.merge(values, data);
	}

	@Override
	public String getScheduleId() {
		// The id lives under the same "taskID" key as the other values, so a setIData whose values
		// contain taskID also changes what this returns.
		return ValuesEmulator.getString(data, "taskID");
	}

	@Override
	public void setScheduleId(String scheduleId) {
		ValuesEmulator.put(data, "taskID", scheduleId);
	}

	@Override
	public SchedulerData getMemento() {
		// Created empty on the first call and returned again on later calls, so values a caller
		// puts on it accumulate; nothing here copies the current values into it.
		if (memento == null)
			memento = new IntServerSchedulerData();
		return memento;
	}

	public void setHelpers(IntServerSchedulerData[] helpers) {
		this.helpers = helpers;
	}

	public String getDate() {
		return ValuesEmulator.getString(data, "date");
	}

	public void setDate(String date) {
		ValuesEmulator.put(data, "date", date);
	}

	public String getTime() {
		return ValuesEmulator.getString(data, "time");
	}

	public void setTime(String time) {
		ValuesEmulator.put(data, "time", time);
	}

	public String getStartDate() {
		return ValuesEmulator.getString(data, "startDate");
	}

	public void setStartDate(String startDate) {
		ValuesEmulator.put(data, "startDate", startDate);
	}

	public String getStartTime() {
		return ValuesEmulator.getString(data, "startTime");
	}

	public void setStartTime(String startTime) {
		ValuesEmulator.put(data, "startTime", startTime);
	}

	public String getEndDate() {
		return ValuesEmulator.getString(data, "endDate");
	}

	public void setEndDate(String endDate) {
		ValuesEmulator.put(data, "endDate", endDate);
	}

	public String getEndTime() {
		return ValuesEmulator.getString(data, "endTime");
	}

	public void setEndTime(String endTime) {
		ValuesEmulator.put(data, "endTime", endTime);
	}

	public String[] getHours() {
		return ValuesEmulator.getStringArray(data, "hours");
	}

	public void setHours(String[] hours) {
		ValuesEmulator.put(data, "hours", hours);
	}

	public String[] getMinutes() {
		return ValuesEmulator.getStringArray(data, "minutes");
	}

	public void setMinutes(String[] minutes) {
		ValuesEmulator.put(data, "minutes", minutes);
	}

	public String[] getDaysOfWeek() {
		return ValuesEmulator.getStringArray(data, "daysOfWeek");
	}

	public void setDaysOfWeek(String[] daysOfWeek) {
		ValuesEmulator.put(data, "daysOfWeek", daysOfWeek);
	}

	public String[] getDaysOfMonth() {
		return ValuesEmulator.getStringArray(data, "daysOfMonth");
	}

	public void setDaysOfMonth(String[] daysOfMonth) {
		ValuesEmulator.put(data, "daysOfMonth", daysOfMonth);
	}

	public String[] getMonths() {
		return ValuesEmulator.getStringArray(data, "months");
	}

	public void setMonths(String[] months) {
		ValuesEmulator.put(data, "months", months);
	}
}
