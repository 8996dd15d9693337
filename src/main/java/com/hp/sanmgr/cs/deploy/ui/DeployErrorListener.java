/*
 * Passes each event in the "DeploymentError" category from a local event server to the deploy
 * client as a fatal-error update. start registers for that category and stop unregisters it.
 * processEvent restores the payload as an ErrorMessage and hands it to a new ErrorUpdater thread,
 * so the event thread never waits on the client.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;

public class DeployErrorListener extends LocalEventListener {

	private static final long mask = 1L;

	private LocalEventServer lEventSvr;
	/**
	 * Package-private so ErrorUpdater can reach the client through this listener.
	 */
	DeployClient client;

	//--------------------------------------------------------------------------

	public DeployErrorListener(LocalEventServer eventServer, DeployClient client) {
		super(mask);
		this.lEventSvr = eventServer;
		this.client = client;
	}

	//--------------------------------------------------------------------------

	public void processEvent(SEvent event) {

		log("TRACE: DeployErrorListener::processEvent: got event: "+event);

		if (!"DeploymentError".equals(event.getCategory())) {
			log("TRACE: DeployErrorListener::processEvent: ignored event: "+event+" due to category: "+event.getCategory());
			return;
		}

		Object payload = event.getPayload();
		// A payload that restores to any other DeployMessage subtype throws ClassCastException
		// here, before any thread starts.
		ErrorMessage msg = (ErrorMessage) DeployMessage.restoreEvent(payload);

		ErrorUpdater updater = new ErrorUpdater(this, msg);
		// Each event gets its own thread, so updates may overlap and finish in any order.
		updater.start();
	}

	//--------------------------------------------------------------------------

	public void start() {

		this.lEventSvr.addServerListener(
			"DeploymentError",
			this
		);
		log("TRACE: DeployErrorListener::start: started.");
	}

	//--------------------------------------------------------------------------

	public void stop() {

		this.lEventSvr.removeServerListener(
			"DeploymentError",
			this
		);
		log("TRACE: DeployErrorListener::stop: stopped.");
	}

	//--------------------------------------------------------------------------

	private void log(String msg) {
		DeployClientFactory.getLog().heavy(msg);
	}

	//--------------------------------------------------------------------------
}
