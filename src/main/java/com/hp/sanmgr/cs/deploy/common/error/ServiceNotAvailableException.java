package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a managed system offers no service to reach it by.
 * <p>
 */
public class ServiceNotAvailableException extends ServiceFailureException {

	public ServiceNotAvailableException() {
		super();
	}

	public ServiceNotAvailableException(String message) {
		super(message);
	}

	public ServiceNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceNotAvailableException(Throwable cause) {
		super(cause);
	}
}
