/*
 * Passes each event in the "Deployment" category from a local event server to the deploy client as
 * a progress update. Like DeployErrorListener, it registers under that category in start and
 * unregisters in stop. processEvent restores the payload as a DeployMessage and starts a
 * ProgressUpdater thread, so the server's thread does not wait on the client.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;

public class DeployEventListener extends LocalEventListener {

	private static final long mask = 21474770944L;

	private LocalEventServer lEventSvr;
	DeployClient client;

	//--------------------------------------------------------------------------

	public DeployEventListener(LocalEventServer eventServer, DeployClient client) {
		super(mask);
		this.lEventSvr = eventServer;
		this.client = client;
	}

	//--------------------------------------------------------------------------

	public void processEvent(SEvent event) {

		log("TRACE: DeployClientListener::processEvent: got event: "+event);

		// Checking the category again drops anything else the server delivers; such events are
		// only logged.
		if (!"Deployment".equals(event.getCategory())) {
			log("TRACE: DeployClientListener::processEvent: ignored event: "+event+" due to category: "+event.getCategory());
			return;
		}

		Object payload = event.getPayload();
		DeployMessage msg = DeployMessage.restoreEvent(payload);

		ProgressUpdater updater = new ProgressUpdater(this, msg);
		// One thread per event means progress updates for different events may run concurrently,
		// so their order at the client is not guaranteed.
		updater.start();
	}

	//--------------------------------------------------------------------------

	public void start() {

		this.lEventSvr.addServerListener(
			"Deployment",
			this
		);
		log("TRACE: DeployClientListener::start: started.");
	}

	//--------------------------------------------------------------------------

	public void stop() {

		this.lEventSvr.removeServerListener(
			"Deployment",
			this
		);
		log("TRACE: DeployClientListener::stop: stopped.");
	}

	//--------------------------------------------------------------------------

	private void log(String msg) {
		DeployClientFactory.getLog().heavy(msg);
	}

	//--------------------------------------------------------------------------
}
