package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a managed system refused the login.
 * <p>
 */
public class InvalidAuthenticationException extends ServiceFailureException {

	public InvalidAuthenticationException() {
		super();
	}

	public InvalidAuthenticationException(String message) {
		super(message);
	}

	public InvalidAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidAuthenticationException(Throwable cause) {
		super(cause);
	}
}
