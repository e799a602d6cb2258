package com.zallador.app.tn.scheduler.persist.deliverysuspend;

import com.wm.app.tn.db.SQLExceptionEnumeration;
import com.wm.app.tn.err.WrappedException;

import java.sql.SQLException;

/**
 * Exception to be thrown when a persistant store error is detected in the
 * DeliverySuspend service.
 */
public class DeliverySuspendPersistException extends WrappedException {

    /**
     * Stays 0 unless the constructor taking an error code is used.
     */
    private int errorCode = 0;

    /**
     * DeliverySuspendPersistException
     * 
     * @param msg
     *            the error message
     */
    public DeliverySuspendPersistException(String msg) {
        super(msg);
    }

    /**
     * DeliverySuspendPersistException
     * 
     * @param msg
     *            the error message
     * @param e
     *            the exception that generated this exception
     */
    public DeliverySuspendPersistException(String msg, Exception e) {
        this(msg);
        // The cause is attached through addException rather than passed to the superclass
        // constructor.
        addException(e);
    }

    /**
     * DeliverySuspendPersistException
     * 
     * @param msg
     *            the error message
     * @param e
     *            the SQLException that generated this exception
     */
    public DeliverySuspendPersistException(String msg, SQLException e) {
        this(msg);
        // Picked only when the argument's static type is SQLException. An SQLException typed as
        // Exception goes to the constructor above.
        addExceptions(new SQLExceptionEnumeration(e));
    }

    /**
     * DeliverySuspendPersistException.
     * 
     * @param msg
     *            the error message
     * @param errorCode
     *            the error code.
     */
    public DeliverySuspendPersistException(String msg, int errorCode) {
        this(msg);
        // Exceptions built this way carry a code but no cause.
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
