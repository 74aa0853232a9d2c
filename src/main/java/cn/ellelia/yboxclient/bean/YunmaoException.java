/*
 * Exception carrying an error code and a status code besides its message. Both shorter
 * constructors fix the error code at 4 and delegate to the full one.
 */
package cn.ellelia.yboxclient.bean;

/**
 * Result of a server or box request. Error code -2 means success, with the reply body as the
 * message; 4 means the request failed on the way (status -1 when no reply came back).
 */
public class YunmaoException extends Exception {

	private final int errorCode;
	private final int statusCode;

	public YunmaoException(Exception e) {
		this(String.valueOf(e), 4, -1);
		// Keeps the wrapped exception as the cause so its stack trace stays reachable; the message
		// is its toString, or the text "null" when e is null.
		initCause(e);
	}

	public YunmaoException(String rawData, int httpStatus) {
		this(rawData, 4, httpStatus);
	}

	public YunmaoException(String message, int errorCode, int statusCode) {
		super(message);
		this.errorCode = errorCode;
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
