/*
 * Scheduler error carrying an optional integer error code, which stays 0 unless the int
 * constructor is used.
 */
package com.zallador.app.tn.scheduler.core;

import com.wm.app.tn.db.SQLExceptionEnumeration;
import com.wm.app.tn.err.WrappedException;

import java.sql.SQLException;

/**
 * The exception to be thrown when there is a error in scheduler.
 *
 */
public class SchedulerException extends WrappedException {

	  private int errorCode=0;
	  
	  public SchedulerException(String msg) {
		super(msg);  
	  }
	  
	  public SchedulerException(String msg, Exception e) {
		  this(msg);
		  this.addException(e);
	  }
	  
	  /**
	   * Chosen over the Exception overload when the cause is an SQLException, and records it
	   * through an SQLExceptionEnumeration instead of addException.
	   */
	  public SchedulerException(String msg, SQLException e) {
		  this(msg);
		  this.addExceptions(new SQLExceptionEnumeration(e));
	  }
	  
	  public SchedulerException(String msg, int errorCode) {
		  this(msg);
		  this.errorCode = errorCode;
	  }
	  
	  public int getErrorCode() {
		  return errorCode;
	  }
}
