/*
 * Thread that delivers one ErrorMessage to the client of the DeployErrorListener that created it,
 * calling uiFatalServerErrorUpdate once and then ending.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;

class ErrorUpdater extends Thread {

	ErrorMessage msg;

	private final DeployErrorListener listener;

	//--------------------------------------------------------------------------

	public ErrorUpdater(DeployErrorListener listener, ErrorMessage dMsg) {
		super("DeployErrorListener_Updater");
		this.listener = listener;
		this.msg = dMsg;
	}

	//--------------------------------------------------------------------------

	public void run() {
		// Runs off the event server's thread, so a slow client handler delays only this update.
		listener.client.uiFatalServerErrorUpdate(msg);
	}

	//--------------------------------------------------------------------------
}
