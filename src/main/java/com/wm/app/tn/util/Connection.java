package com.wm.app.tn.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.net.HTTPMethod;

import java.io.InputStream;
import java.util.Map;

/**
 * Interface for connection classes.
 */
public interface Connection
{
	/**
	 * Sets the HTTP service URL path.
	 *
	 * @param path A String representing the HTTP service URL path.
	 */
	void setURLPath( String path );
    
	/**
	 * Sets the HTTP method.
	 *
	 * @param method An HTTPMethod representing the method to use for connecting
	 * to the HTTP service URL path.
	 */
	void setMethod( HTTPMethod method );

	/**
	 * Sets the request data from a String.
	 *
	 * @param inputString A String containing the request data.
	 */
	void setInputString( String inputString );

	/**
	 * Sets the request data from a byte array.
	 *
	 * @param inputBytes A byte array containing the request data.
	 */
	void setInputBytes( byte[] inputBytes );

	/**
	 * Sets the request data from an InputStream.
	 *
	 * @param inputStream An InputStream containing the request data.
	 */
	void setInputStream( InputStream inputStream );

	/**
	 * Sets the HTTP header name/value pair.
	 *
	 * @param name A String containing the name of the header.
	 * @param value A String containing the value of the header.
	 */
	void setRequestHeader( String name, String value );

	/**
	 * Sets the HTTP accept type.
	 *
	 * @param accept A MimeType representing the accept type for the connection request.
	 */
	void setAccept( MimeType accept );

	/**
	 * Sets the HTTP content type.
	 *
	 * @param contentType A MimeType representing the content type for the connection request.
	 */
	void setContentType( MimeType contentType );
	/**
	 * The parameter and response methods below have no documented contract of their own.
	 */
	void setParameter( String name, String value );
	void setParameters( Map<String,String> parameters );
	void addParameter( String name, String value );
	void addParameters( Map<String,String> params );
	/**
	 * Reports failure of the request as a ServiceException. The response getters below describe
	 * the request sent by this call.
	 */
	void invoke()
		throws ServiceException;
	String getURL();
	HTTPMethod getMethod();
	String getResponseContentType();
	byte[] getOutputBytes();
	/**
	 * The response body is available either as bytes or as a stream.
	 */
	InputStream getOutputStream();
	int getResponseCode();
	String getResponseMessage();
}
