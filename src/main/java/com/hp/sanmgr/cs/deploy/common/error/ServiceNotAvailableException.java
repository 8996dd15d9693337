package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a managed system offers no service to reach it by.
 * <p>
 */
public class ServiceNotAvailableException extends ServiceFailureException {

	public ServiceNotAvailableException() {
		super();
	}

	public ServiceNotAvailableException(Throwable cause) {
		super(cause);
	}
}
