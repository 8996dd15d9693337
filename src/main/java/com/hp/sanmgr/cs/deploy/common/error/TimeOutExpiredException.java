package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a time out is expired.
 * <p>
 */
public class TimeOutExpiredException extends DeployException {
	/**
	 * Creates a new time out expired exception.
	 * <p>
	 */
	public TimeOutExpiredException() {
		super();
	}

	/**
	 * Creates a new time out expired exception.
	 * <p>
	 * 
	 * @param message
	 *            The message indicating the reason for this exception.
	 */
	public TimeOutExpiredException(String message) {
		super(message);
	}

	/**
	 * Creates a new time out expired exception.
	 * <p>
	 * 
	 * @param message
	 *            The message indicating the reason for this exception.
	 */
	public TimeOutExpiredException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new time out expired exception.
	 * <p>
	 * 
	 * @param cause
	 *            The exception containing the cause of this exception.
	 */
	public TimeOutExpiredException(Throwable cause) {
		super(cause);
	}
}
