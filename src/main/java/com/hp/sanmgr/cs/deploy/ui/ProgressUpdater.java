/*
 * Thread that delivers one DeployMessage to the client of the DeployEventListener that created it,
 * calling uiProgressUpdate once and then ending.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;

class ProgressUpdater extends Thread {

	DeployMessage msg;

	private final DeployEventListener listener;

	//--------------------------------------------------------------------------

	public ProgressUpdater(DeployEventListener listener, DeployMessage dMsg) {
		super("DeployClient_Listener_Updater");
		this.listener = listener;
		this.msg = dMsg;
	}

	//--------------------------------------------------------------------------

	public void run() {
		// The client is read through the listener's package-private field when the thread runs,
		// not when it is created.
		listener.client.uiProgressUpdate(msg);
	}

	//--------------------------------------------------------------------------
}
