package com.hp.sanmgr.cs.deploy.common.error;

/**
 * Thrown if a service on a managed system failed.
 * <p>
 */
public class ServiceFailureException extends DeployException {

	public ServiceFailureException() {
		super();
	}

	public ServiceFailureException(String message) {
		super(message);
	}

	public ServiceFailureException(Throwable cause) {
		super(cause);
	}
}
