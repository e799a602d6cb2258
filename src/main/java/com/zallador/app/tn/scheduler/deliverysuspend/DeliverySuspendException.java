package com.zallador.app.tn.scheduler.deliverysuspend;

import com.wm.app.tn.db.SQLExceptionEnumeration;
import com.wm.app.tn.err.WrappedException;

import java.sql.SQLException;

/**
 * Exception to be thrown when a error is detected in the DeliverySuspend service.
 */
public class DeliverySuspendException extends WrappedException {

    /**
     * Stays 0 unless the constructor taking an error code is used.
     */
    private int errorCode = 0;

    /**
     * DeliverySuspendException
     * 
     * @param msg
     *            the error message
     */
    public DeliverySuspendException(String msg) {
        super(msg);
    }

    /**
     * DeliverySuspendException
     * 
     * @param msg
     *            the error message
     * @param e
     *            the exception that generated this exception
     */
    public DeliverySuspendException(String msg, Exception e) {
        this(msg);
        // The cause is attached through addException rather than passed to the superclass
        // constructor.
        addException(e);
    }

    /**
     * DeliverySuspendException
     * 
     * @param msg
     *            the error message
     * @param e
     *            the SQLException that generated this exception
     */
    public DeliverySuspendException(String msg, SQLException e) {
        this(msg);
        // This overload is chosen only when the argument's static type is SQLException. One typed
        // as Exception goes to the constructor above instead.
        addExceptions(new SQLExceptionEnumeration(e));
    }

    /**
     * DeliverySuspendException
     * 
     * @param msg
     *            the error message
     * @param errorCode
     *            the error code of this failure.
     */
    public DeliverySuspendException(String msg, int errorCode) {
        // Exceptions built this way carry a code but no cause.
        this(msg);
        this.errorCode = errorCode;
    }

    /**
     * getErrorCode
     * 
     * @return the error code related to this exception.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
