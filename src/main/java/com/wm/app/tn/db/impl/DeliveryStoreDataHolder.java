/*
 * Shared delivery state exposed to callers. It holds the service, active-job and
 * failed-database-update tables, along with the retry flags, retry sweep time, updater-thread flag
 * and job ordering method. Implementations are chosen by install mode.
 */
package com.wm.app.tn.db.impl;

import java.util.Hashtable;

public interface DeliveryStoreDataHolder {
	
	public Hashtable getSvcCache();

	public Hashtable getActiveJobCache();
	
	public Hashtable getDbUpdateFailedJobs();
	
	public boolean isDbupdateRetryEnabled();
	
	public void setDbupdateRetryEnabled(boolean dbupdateRetryEnabled);
	
	public boolean isDbUpdateNotifyRetries();
	
	public void setDbUpdateNotifyRetries(boolean dbUpdateNotifyRetries);
	
	public long getDbUpdateRetrySweepTime();

	public void setDbUpdateRetrySweepTime(long dbUpdateRetrySweepTime);
	
	public boolean isUpdaterThreadStarted();
	
	public void setUpdaterThreadStarted(boolean isUpdaterThreadStarted);
	
	public String getJobOrderingMethod() ;
	
	public void setJobOrderingMethod(String jobOrderingMethod);

}
