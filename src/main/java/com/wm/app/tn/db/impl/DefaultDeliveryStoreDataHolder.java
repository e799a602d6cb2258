/*
 * Default holder for shared delivery state. It keeps three Hashtables, created once and returned
 * live so all callers share them, plus plain flags and settings with fixed defaults. Retry on
 * failed database updates starts enabled, retry notification starts off, the sweep time starts at
 * 0 until set, the updater thread is marked not started, and job ordering starts as "default".
 */
package com.wm.app.tn.db.impl;

import java.util.Hashtable;

class DefaultDeliveryStoreDataHolder implements DeliveryStoreDataHolder {
	
	/**
	 * Final, so the table object never changes; callers change its contents, and Hashtable
	 * synchronizes each single call.
	 */
	private final Hashtable svcCache = new Hashtable();

	private final Hashtable activeJobCache = new Hashtable();
	
	private final Hashtable dbUpdateFailedJobs = new Hashtable();

	private boolean dbupdateRetryEnabled = true;
	
	private boolean dbUpdateNotifyRetries = false; 

	private long dbUpdateRetrySweepTime;

	/**
	 * Only a marker that callers set and read; this class starts no thread.
	 */
	private boolean isUpdaterThreadStarted = false;
	
	private String jobOrderingMethod = "default";

	DefaultDeliveryStoreDataHolder(){
		
	}

	public Hashtable getSvcCache() {
		return svcCache;
	}

	public Hashtable getActiveJobCache() {
		return activeJobCache;
	}

	public Hashtable getDbUpdateFailedJobs() {
		return dbUpdateFailedJobs;
	}

	public boolean isDbupdateRetryEnabled() {
		return dbupdateRetryEnabled;
	}

	public void setDbupdateRetryEnabled(boolean dbupdateRetryEnabled) {
		this.dbupdateRetryEnabled = dbupdateRetryEnabled;
	}

	public boolean isDbUpdateNotifyRetries() {
		return dbUpdateNotifyRetries;
	}

	public void setDbUpdateNotifyRetries(boolean dbUpdateNotifyRetries) {
		this.dbUpdateNotifyRetries = dbUpdateNotifyRetries;
	}

	public long getDbUpdateRetrySweepTime() {
		return dbUpdateRetrySweepTime;
	}

	public void setDbUpdateRetrySweepTime(long dbUpdateRetrySweepTime) {
		this.dbUpdateRetrySweepTime = dbUpdateRetrySweepTime;
	}

	public boolean isUpdaterThreadStarted() {
		return isUpdaterThreadStarted;
	}

	public void setUpdaterThreadStarted(boolean isUpdaterThreadStarted) {
		this.isUpdaterThreadStarted = isUpdaterThreadStarted;
	}

	public String getJobOrderingMethod() {
		return jobOrderingMethod;
	}

	public void setJobOrderingMethod(String jobOrderingMethod) {
		this.jobOrderingMethod = jobOrderingMethod;
	}

}
