package com.wm.app.tn.cache.impl;

import com.wm.app.tn.db.SQLExceptionEnumeration;
import com.wm.app.tn.err.WrappedException;

import java.sql.SQLException;

/**
 * errorCode stays 0 unless the (msg, errorCode) constructor is used.
 */
public class EhCacheException extends WrappedException {

    /** optional error code */
    private int errorCode = 0;

    /**
     * Creates new EhCacheException.
     * 
     * @param msg
     *            message
     */
    public EhCacheException(String msg) {
	super(msg);
    }

    /**
     * Creates new EhCacheException.
     * 
     * @param e
     *            exception being wrapped
     */
    public EhCacheException(String msg, Exception e) {
	this(msg);
	addException(e);
    }

    /**
     * Creates new EhCacheException.
     * 
     * @param e
     *            exception being wrapped
     */
    public EhCacheException(String msg, SQLException e) {
	this(msg);
	addExceptions(new SQLExceptionEnumeration(e));
    }

    /**
     * Creates new EhCacheException.
     * 
     * @param msg
     *            message
     * @param errorCode
     *            error code
     */
    public EhCacheException(String msg, int errorCode) {
	this(msg);
	this.errorCode = errorCode;
    }

    /**
     * Get the error code.
     * 
     * @return error code
     */
    public int getErrorCode() {
	return errorCode;
    }

} // end of class
