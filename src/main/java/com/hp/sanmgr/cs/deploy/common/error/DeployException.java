package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if an error occurred with deployment.
 * <p>
 */
public class DeployException extends Exception {
	/**
	 * The cause for this exception.
	 * <p>
	 * 
	 */
	private Throwable cause;

	/**
	 * Creates a new deployment exception.
	 * <p>
	 * 
	 * @param message
	 *            The message indicating the reason for this exception.
	 * @param aCause
	 *            The exception that caused this exception - only needed to
	 *            generate the backtrace.
	 */
	public DeployException(String message, Throwable aCause) {
		super(message);
		cause = aCause;
	}

	/**
	 * Creates a new deployment exception without message and cause.
	 * <p>
	 */
	public DeployException() {
		this(null, null);
	}

	/**
	 * Creates a new deployment exception.
	 * <p>
	 * 
	 * @param message
	 *            The message indicating the reason for this exception.
	 */
	public DeployException(String message) {
		this(message, null);
	}

	/**
	 * Creates a new deployment exception.
	 * <p>
	 * 
	 * @param cause
	 *            The existing exception.
	 */
	public DeployException(Throwable cause) {
		this(null, cause);
	}

	/**
	 * Returns the cause for this exception.
	 * <p>
	 * 
	 * @return The root cause for this exception.
	 */
	public Throwable getCause() {
		return cause;
	}

	/**
	 * Sets the cause for this exception.
	 * <p>
	 * 
	 * @param aCause
	 *            The root cause for this exception.
	 */
	public Throwable initCause(Throwable aCause) {
		cause = aCause;

		return this;
	}
}
