package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a managed system refused the login.
 * <p>
 */
public class InvalidAuthenticationException extends ServiceFailureException {

	public InvalidAuthenticationException() {
		super();
	}

	public InvalidAuthenticationException(Throwable cause) {
		super(cause);
	}
}
