package com.zallador.app.tn.util.ws;

import com.wm.app.b2b.server.ServiceException;

/**
 * Throw to reject a response. Returning normally lets the body be read.
 */
@FunctionalInterface
public interface StatusValidator {

    /**
     * @param statusCode HTTP status code
     * @param respMessage response message
     * @throws com.wm.app.b2b.server.ServiceException when call not success
     */
    void validate(final int statusCode, final String respMessage) throws ServiceException;

}
