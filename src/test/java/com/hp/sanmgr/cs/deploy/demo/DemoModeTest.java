package com.hp.sanmgr.cs.deploy.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ConfigureAgent;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.ui.DeployActionWatcher;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployEvent;
import com.hp.sanmgr.cs.deploy.ui.DeployUI;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server in demo mode: the hosts of its host list, simulated updates and configuration. */
class DemoModeTest {

    /**
     * Named only by its host name; validateId completes it with the address.
     */
    private static final SystemId DEMO_HOST = new SystemId("demohost1");

    @TempDir
    static File work;
    private static ServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        // The login root/demo is the one identification must accept; the returned directory is not
        // kept.
        StandIns.host("127.0.0.21", "root demo", "Linux IA-32 2.6.9", "");
        // The second argument selects the demo configuration, under which isDemoOn reports true.
        server = new ServerProcess(work, "conf/demo");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    private static ActionResult result(List<ActionResultMessage> progress) {
        return progress.get(progress.size() - 1).getResult();
    }

    /**
     * Asks the server every time and returns the id with its address filled in.
     */
    private static SystemId stored() throws Exception {
        return server.server().validateId(DEMO_HOST);
    }

    /**
     * Matches by prefix, so the rest of a warning's description is ignored.
     */
    private static boolean warned(ActionResult result, String description) {
        for (Object warning : result.getWarnings()) {
            if (((Warning) warning).getDescription().startsWith(description)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void identifiesAListedHost() throws Exception {
        SystemId id = stored();
        assertEquals("127.0.0.21", id.getIpAddressName());
        // A wrong password must fail before the right one succeeds.
        assertFalse(server.identify(id, "root", "wrong").isSuccessful());
        assertTrue(server.identify(id, "root", "demo").isSuccessful());
        SystemEnvironment env = server.server().getSystemEnvironment(id);
        assertEquals(new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6")), env.getOperatingSystem());
        // Demo identification reports no agent on the host.
        assertEquals("false", env.getProperties().get("AGENT_AVAILABLE"));
    }

    @Test
    void updatesAreSimulated() throws Exception {
        assertTrue(server.identify(stored(), "root", "demo").isSuccessful());
        // Each topic gets a fresh environment and its own request; success must come with a
        // warning that starts with the tool-based update text.
        for (long topic : new long[] {DeployTopics.UPDATE, DeployTopics.INSTALL_FRAMEWORK, DeployTopics.UNINSTALL_FRAMEWORK}) {
            SystemEnvironment env = server.server().getSystemEnvironment(stored());
            ActionResult result = result(server.run(new UpdateInstallation(env, topic, "ANY:AGENT_INSTALL"), env.getId()));
            assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
            assertTrue(warned(result, "Tool based package update for system"), String.valueOf(result.getWarnings()));
        }
    }

    @Test
    void configurationJobsAreSimulated() throws Exception {
        assertTrue(server.identify(stored(), "root", "demo").isSuccessful());
        for (long topic : new long[] {DeployTopics.ADD_ACCESS, DeployTopics.UPDATE_CONFIG, DeployTopics.ASSUME_OWNERSHIP}) {
            SystemEnvironment env = server.server().getSystemEnvironment(stored());
            ActionResult result = result(server.run(new ConfigureAgent(env, topic, DeployTopics.CONFIG_MSG), env.getId()));
            assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        }
    }

    @Test
    void remoteClientShowsTheJobs() throws Exception {
        final BlockingQueue<Integer> shown = new LinkedBlockingQueue<>();
        // Events for other hosts are dropped, so the queue holds only demohost1's.
        DeployUI ui = (host, progress, text, status, hint, event, task) -> {
            if (host.getHostName().equals("demohost1")) {
                shown.add(event);
            }
        };
        DeployClient client = new DeployClient(server.server(), DeployUI.MODE_INSTALL, ui, server.eventServer());
        HostStatus[] hosts = {new HostStatus("demohost1", "root", "demo")};
        // The client is given the stored id with its address rather than the bare name.
        hosts[0].setSystemId(stored());
        assertTrue(client.isDemoOn());
        assertTrue(client.authenticateHosts(hosts));
        // finalEvent skips busy events, so the pass event is the job's outcome.
        assertEquals(DeployEvent.ID_ADDHOST_PASS, finalEvent(shown));
        assertTrue(client.updateHostAgentAccess(hosts, "ADD_ACCESS_IP"));
        assertEquals(DeployEvent.ID_ACTION_PASS, finalEvent(shown));
        client.shutdown();
    }

    @Test
    void watcherReportsADroppedActionAfterAFailedPoll() throws Exception {
        final BlockingQueue<Integer> shown = new LinkedBlockingQueue<>();
        DeployUI ui = (host, progress, text, status, hint, event, task) -> shown.add(event);
        final DeploymentIF deployServer = server.server();
        final AtomicBoolean failed = new AtomicBoolean();
        // Only the first getActions call fails with RemoteException; every other call, including
        // later getActions calls, is passed to the real server.
        DeploymentIF failingOnce = (DeploymentIF) Proxy.newProxyInstance(DeploymentIF.class.getClassLoader(),
                new Class[] {DeploymentIF.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getActions") && !failed.getAndSet(true)) {
                        throw new RemoteException("connection lost");
                    }
                    try {
                        return method.invoke(deployServer, args);
                    } catch (InvocationTargetException exception) {
                        // Unwraps the target's exception so that remote and argument errors reach
                        // the client as the server threw them.
                        throw exception.getCause();
                    }
                });
        DeployClient client = new DeployClient(failingOnce, DeployUI.MODE_INSTALL, ui, server.eventServer());
        // The watcher polls the client at an interval of 100.
        DeployActionWatcher watcher = new DeployActionWatcher(client, 100);
        // the host has no action on the server: once the server answers again, its action is reported dropped
        watcher.addHost(stored());
        // Waits up to 10 seconds for the failure event; failed then confirms that the first poll
        // did throw.
        assertEquals(DeployEvent.ID_ACTION_FAIL, shown.poll(10, TimeUnit.SECONDS));
        assertTrue(failed.get());
        watcher.removeHost(stored());
        client.shutdown();
    }

    /** The first event that is no progress of a running action. */
    private static int finalEvent(BlockingQueue<Integer> shown) throws Exception {
        Integer event;
        // Waits up to 60 seconds for each event and fails if none comes; ADDHOST_BUSY and
        // ACTION_BUSY events are skipped.
        do {
            event = shown.poll(60, TimeUnit.SECONDS);
            assertTrue(event != null, "nothing shown");
        } while (event == DeployEvent.ID_ADDHOST_BUSY || event == DeployEvent.ID_ACTION_BUSY);
        return event;
    }
}
