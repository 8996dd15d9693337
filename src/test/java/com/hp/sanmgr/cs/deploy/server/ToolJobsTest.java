/*
 * Runs the server's identification and update jobs against hosts set up by StandIns.host, each
 * given a login, an OS line and a list of installed packages. One ServerProcess serves every test.
 * Before each test the two main hosts are rebuilt with empty package lists and the server's event
 * queue is cleared, so each test starts from a known state. Jobs are driven through
 * server.identify, server.update and server.run. The results are checked through the ActionResult
 * warnings, the host's package list read by StandIns.packages, and what the server stored. Further
 * tests cover history records, cancelling a running job, event delivery and re-identification when
 * the server starts.
 */
package com.hp.sanmgr.cs.deploy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.jcore.eventserver.SEvent;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's jobs on stand-in hosts without an agent, run through its tools as a client asks for them. */
class ToolJobsTest {

    private static final SystemId LINUX_HOST = new SystemId(new byte[] {127, 0, 0, 2});
    private static final SystemId SUN_HOST = new SystemId(new byte[] {127, 0, 0, 3});

    @TempDir
    static File work;
    private static ServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(work);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        StandIns.stopAgent("127.0.0.2");
    }

    /**
     * Tests that need installed packages call StandIns.host again with a package list, replacing
     * this empty one. Clearing the events means later polling only sees this test's events.
     */
    @BeforeEach
    void hosts() throws Exception {
        StandIns.host("127.0.0.2", "root secret", "Linux IA-32 2.6.9", "");
        StandIns.host("127.0.0.3", "admin sunpw", "SunOS SPARC 5.9", "");
        server.events.clear();
    }

    @Test
    void identifiesHosts() throws Exception {
        // A correct login stores the host's OS at its full 2.6.9 version, with AGENT_AVAILABLE set
        // to "false".
        ActionResult result = server.identify(LINUX_HOST, "root", "secret");
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        SystemEnvironment linux = server.server().getSystemEnvironment(LINUX_HOST);
        assertEquals(new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6.9")), linux.getOperatingSystem());
        assertEquals("false", linux.getProperties().get("AGENT_AVAILABLE"));

        SystemId other = new SystemId(new byte[] {127, 0, 0, 4});
        StandIns.host("127.0.0.4", "admin sunpw", "SunOS SPARC 5.9", "");
        // A wrong password fails with a TOOL_FAIL_INVALID_AUTHEN warning, and nothing is stored
        // for that host.
        ActionResult refused = server.identify(other, "admin", "wrong");
        assertFalse(refused.isSuccessful());
        assertTrue(warned(refused, "TOOL_FAIL_INVALID_AUTHEN"), String.valueOf(refused.getWarnings()));
        assertNull(server.server().getSystemEnvironment(other));
    }

    /**
     * True when any warning on the result has the given type, compared by text with equals.
     */
    private static boolean warned(ActionResult result, String type) {
        for (Object warning : result.getWarnings()) {
            if (((Warning) warning).getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void installEndsAtTheAgentStart() throws Exception {
        // The install puts AGENTCORE 1.0 on the host's list and leaves no depot tar in its depots
        // directory. The job still ends unsuccessful with TOOL_START_AGENT_FAIL after the package
        // is in place.
        assertTrue(server.identify(LINUX_HOST, "root", "secret").isSuccessful());
        ActionResult result = server.update(LINUX_HOST, DeployTopics.UPDATE, "INSTALL", "AGENTCORE");
        assertEquals("AGENTCORE 1.0\n", StandIns.packages("127.0.0.2"));
        assertFalse(new File(StandIns.HOSTS, "127.0.0.2/depots/AGENTCORE_Linux_IA-32_2.6.tar").exists());
        assertFalse(result.isSuccessful());
        assertTrue(warned(result, "TOOL_START_AGENT_FAIL"), String.valueOf(result.getWarnings()));
    }

    @Test
    void upgradesByTools() throws Exception {
        // The host starts with AGENTCORE 0.9, so UPGRADE must leave 1.0. Only the package list is
        // checked, not the result.
        StandIns.host("127.0.0.2", "root secret", "Linux IA-32 2.6.9", "AGENTCORE 0.9\n");
        assertTrue(server.identify(LINUX_HOST, "root", "secret").isSuccessful());
        server.update(LINUX_HOST, DeployTopics.UPDATE, "UPGRADE", "AGENTCORE");
        assertEquals("AGENTCORE 1.0\n", StandIns.packages("127.0.0.2"));
    }

    @Test
    void removesByTools() throws Exception {
        // Removing AGENTCORE leaves OTHER 2.0 on the host. The stored environment is updated to
        // the same single package.
        StandIns.host("127.0.0.3", "admin sunpw", "SunOS SPARC 5.9", "AGENTCORE 0.9\nOTHER 2.0\n");
        assertTrue(server.identify(SUN_HOST, "admin", "sunpw").isSuccessful());
        ActionResult result = server.update(SUN_HOST, DeployTopics.UPDATE, "REMOVE", "AGENTCORE");
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        assertEquals("OTHER 2.0\n", StandIns.packages("127.0.0.3"));
        Set stored = server.server().getSystemEnvironment(SUN_HOST).getPackages();
        assertEquals(1, stored.size());
        assertEquals("OTHER", ((InstallPackage) stored.iterator().next()).getId());
    }

    @Test
    void installMigratesTheLegacyAgent() throws Exception {
        // With LEGACYAGENT 0.5 on the host, installing AGENTCORE leaves only AGENTCORE 1.0, so the
        // legacy entry goes away during the install; the agent start still fails.
        StandIns.host("127.0.0.2", "root secret", "Linux IA-32 2.6.9", "LEGACYAGENT 0.5\n");
        assertTrue(server.identify(LINUX_HOST, "root", "secret").isSuccessful());
        ActionResult result = server.update(LINUX_HOST, DeployTopics.UPDATE, "INSTALL", "AGENTCORE");
        assertEquals("AGENTCORE 1.0\n", StandIns.packages("127.0.0.2"));
        assertTrue(warned(result, "TOOL_START_AGENT_FAIL"), String.valueOf(result.getWarnings()));
    }

    @Test
    void frameworkUninstall() throws Exception {
        StandIns.host("127.0.0.3", "admin sunpw", "SunOS SPARC 5.9", "AGENTCORE 0.9\nHOSTAGENT 0.9\n");
        assertTrue(server.identify(SUN_HOST, "admin", "sunpw").isSuccessful());
        // UNINSTALL_FRAMEWORK with null action and package must clear the whole list, removing
        // both AGENTCORE and HOSTAGENT.
        ActionResult result = server.update(SUN_HOST, DeployTopics.UNINSTALL_FRAMEWORK, null, null);
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        assertEquals("", StandIns.packages("127.0.0.3"));
    }

    @Test
    void progressAndRemovalReachSubscribers() throws Exception {
        // server.run sends the message and returns the progress for the host, final message
        // included. Every earlier message must carry SYS_ID_SEQUENCE, with statuses covering
        // resolving, identifying and updating. Because they are gathered in a set, neither their
        // order nor repeats are checked.
        List<ActionResultMessage> progress = server.run(new SystemMessage(DeployTopics.IDENTIFY_SYSTEM, DeployTopics.IDENTIFY_MSG,
                new SystemEnvironment(LINUX_HOST, new Login("root", "secret"))), LINUX_HOST);
        Set<String> stages = new java.util.HashSet<>();
        for (ActionResultMessage message : progress.subList(0, progress.size() - 1)) {
            assertEquals(DeployTopics.SYS_ID_SEQUENCE, message.getTopic());
            stages.add(message.getResult().getStatus());
        }
        assertEquals(Set.of("resolving", "identifying", "updating"), stages);
        assertEquals(DeployTopics.SEQUENCE_MSG, progress.get(progress.size() - 1).getMessage());

        // Events are polled until REMOVE_ENVIRONMENT because the queue also holds the
        // identification's events; each poll waits up to 20 seconds. The topic is compared with !=
        // and so by reference.
        assertTrue(server.server().removeSystem(LINUX_HOST));
        SEvent removed;
        do {
            removed = server.events.poll(20, TimeUnit.SECONDS);
            assertNotNull(removed, "no removal event");
        } while (removed.getTopic() != DeployTopics.REMOVE_ENVIRONMENT);
        assertEquals(LINUX_HOST, ((SystemMessage) DeployMessage.restoreEvent(removed.getPayload())).getSystemEnvironment().getId());
    }

    @Test
    void recordsHistory() throws Exception {
        // History is cleared first because other tests also identify SUN_HOST. One success
        // followed by one failure must give two records in that order, the second for
        // IDENTIFY_MSG. removeSystemHistory then returns true and leaves no records.
        server.server().removeSystemHistory(SUN_HOST);
        assertTrue(server.identify(SUN_HOST, "admin", "sunpw").isSuccessful());
        assertFalse(server.identify(SUN_HOST, "admin", "wrong").isSuccessful());
        List records = server.server().getAgentInstallation(SUN_HOST);
        assertEquals(2, records.size());
        assertTrue(((Record) records.get(0)).getState().isSuccessful());
        assertFalse(((Record) records.get(1)).getState().isSuccessful());
        assertEquals(DeployTopics.IDENTIFY_MSG, ((Record) records.get(1)).getState().getAction().getName());
        assertTrue(server.server().removeSystemHistory(SUN_HOST));
        assertTrue(server.server().getAgentInstallation(SUN_HOST).isEmpty());
    }

    @Test
    void cancelsARunningAction() throws Exception {
        // The host's os file is replaced by a named pipe, so a read of it blocks until something
        // writes. This keeps the identification running long enough to be cancelled, and needs
        // mkfifo on the test machine.
        File host = StandIns.host("127.0.0.5", "root secret", "Linux IA-32 2.6.9", "");
        File os = new File(host, "os");
        os.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", os.getPath()).start().waitFor());
        SystemId slow = new SystemId(new byte[] {127, 0, 0, 5});
        server.server().handle(new SystemMessage(DeployTopics.IDENTIFY_SYSTEM, DeployTopics.IDENTIFY_MSG,
                new SystemEnvironment(slow, new Login("root", "secret"))));
        // Polls up to 50 times at 100 ms, about 5 seconds, for the action to appear.
        Set actions = server.server().getActions();
        for (int i = 0; i < 50 && actions.isEmpty(); i++) {
            Thread.sleep(100);
            actions = server.server().getActions();
        }
        assertEquals(1, actions.size());
        // After the cancel is accepted, a daemon thread writes the OS line into the pipe again and
        // again, so the blocked read completes and the job can finish. The thread ends when a
        // write throws, and as a daemon it cannot keep the JVM alive.
        assertTrue(server.server().cancelActions(new ArrayList(actions)));
        Thread feeder = new Thread(() -> {
            try {
                while (true) {
                    Files.writeString(os.toPath(), "Linux IA-32 2.6.9\n");
                }
            } catch (Exception e) {
                // the host is gone
            }
        });
        feeder.setDaemon(true);
        feeder.start();
        // A null message only collects progress for the host. The final result must be
        // unsuccessful with ACTION_CANCELED, no actions may remain, and cancelling the same
        // actions again returns false.
        List<ActionResultMessage> progress = server.run(null, slow);
        ActionResult result = progress.get(progress.size() - 1).getResult();
        assertFalse(result.isSuccessful());
        assertTrue(warned(result, Warning.ACTION_CANCELED.getType()), String.valueOf(result.getWarnings()));
        assertTrue(server.server().getActions().isEmpty());
        assertFalse(server.server().cancelActions(new ArrayList(actions)));
    }

    @Test
    void identifiesStoredSystemsOnStartup() throws Exception {
        // Records SYSTEM_ID_TIME, switches ID_SYSTEM_ON_STARTUP to true in the config file and
        // restarts the server. If the file lacks the exact text "ID_SYSTEM_ON_STARTUP = false",
        // replace changes nothing and the test fails after its wait. The changed setting stays in
        // place for any later test on this server.
        assertTrue(server.identify(LINUX_HOST, "root", "secret").isSuccessful());
        Object identified = server.server().getSystemEnvironment(LINUX_HOST).getProperties().get("SYSTEM_ID_TIME");
        File config = new File(work, "config/deploy/deployserver.cfg");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("ID_SYSTEM_ON_STARTUP = false", "ID_SYSTEM_ON_STARTUP = true"));
        server.stop();
        Thread.sleep(1000);
        server.start();
        Object again = identified;
        // Polls up to 100 times at 100 ms, about 10 seconds, until the identification time differs
        // from the one recorded before the restart.
        for (int i = 0; i < 100 && identified.equals(again); i++) {
            Thread.sleep(100);
            again = server.server().getSystemEnvironment(LINUX_HOST).getProperties().get("SYSTEM_ID_TIME");
        }
        assertFalse(identified.equals(again), "not identified again on startup");
    }
}
