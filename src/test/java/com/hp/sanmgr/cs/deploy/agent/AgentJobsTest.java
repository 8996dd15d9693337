package com.hp.sanmgr.cs.deploy.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.config.Agent;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ConfigureAgent;
import com.hp.sanmgr.cs.deploy.common.messages.ControlAgent;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.harvester.services.FileLoggingService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The server's agent jobs on a stand-in host whose agent the framework install starts. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentJobsTest {

    private static final SystemId HOST = new SystemId(new byte[] {127, 0, 0, 2});

    /**
     * Static, so one directory serves the whole class; the server's config files under it, such as
     * authorizedClients.dat, persist from test to test.
     */
    @TempDir
    static File work;
    private static ServerProcess server;
    /**
     * The host's directory, in which the tests read and write its os, packages, manifests, trusted
     * and agent.pid files.
     */
    private static File host;

    @BeforeAll
    static void start() throws Exception {
        // Created before the server so the host exists when the first test identifies it; every
        // later identification uses the same root and secret login, and the operating system
        // string given here is the one the second test restores.
        host = StandIns.host("127.0.0.2", "root secret", "Linux IA-32 2.6.9", "");
        server = new ServerProcess(work);
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing the server does not end the agent that the framework install started, so the
        // agent is stopped separately by its address.
        server.close();
        StandIns.stopAgent("127.0.0.2");
    }

    @Test
    @Order(1)
    void frameworkInstallFromNothingStartsTheAgent() throws Exception {
        // Identification with the host's login must succeed before the framework install is
        // requested.
        assertTrue(server.identify(HOST, "root", "secret").isSuccessful());
        // Null for the last two arguments; the packages file afterwards must list exactly
        // AGENTCORE then HOSTAGENT, each at 1.0.
        ActionResult result = server.update(HOST, DeployTopics.INSTALL_FRAMEWORK, null, null);
        // The warnings serve as the failure message, so a failed install shows why.
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\n", StandIns.packages("127.0.0.2"));
        // After the install, the stored environment reports the agent as available and knows both
        // framework packages.
        SystemEnvironment identified = server.server().getSystemEnvironment(HOST);
        assertEquals("true", identified.getProperties().get("AGENT_AVAILABLE"));
        assertEquals(2, identified.getPackages().size());
    }

    private static ServiceDescriptor agent() {
        ServiceDescriptor descriptor = new ServiceDescriptor();
        descriptor.setStringValue("SERVER_HOST", "127.0.0.2");
        descriptor.setStringValue("SERVICE_NAME", "HostAgent");
        return descriptor;
    }

    /**
     * Runs the hostagent script under stubs/bin with the host directory as working directory; only
     * output that trims to exactly "true" counts as running, so empty or error output reads as
     * stopped.
     */
    private static boolean agentRunning() throws Exception {
        Process status = new ProcessBuilder(new File("stubs/bin/hostagent").getAbsolutePath(), "status").directory(host).start();
        return new String(status.getInputStream().readAllBytes()).trim().equals("true");
    }

    @Test
    @Order(2)
    void identifyIsAnsweredByTheAgent() throws Exception {
        // A newer kernel version in the os file checks that identification, now answered by the
        // running agent, still reports the agent and its two packages.
        Files.writeString(new File(host, "os").toPath(), "Linux IA-32 2.6.18\n");
        assertTrue(server.identify(HOST, "root", "secret").isSuccessful());
        SystemEnvironment identified = server.server().getSystemEnvironment(HOST);
        assertEquals("true", identified.getProperties().get("AGENT_AVAILABLE"));
        assertEquals(2, identified.getPackages().size());
        // Restored because later tests identify the host again and look up available packages by
        // the stored operating system.
        Files.writeString(new File(host, "os").toPath(), "Linux IA-32 2.6.9\n");
    }

    @Test
    @Order(3)
    void agentAnswersTheHostAgentProxy() throws Exception {
        // The server object also implements HostAgentProxyIF, so the agent is reached through it.
        HostAgentProxyIF proxy = (HostAgentProxyIF) server.server();
        assertEquals(2, proxy.getSystemEnvironment(agent()).getPackages().size());
        // Each setting is checked by reading the same descriptor back; the domain list keeps its
        // order, and "server-1" is the id the sixth test expects ownership to replace.
        assertTrue(proxy.setConfiguration(agent(), Agent.getDomainConfig(List.of("lab", "test"))));
        assertEquals(List.of("lab", "test"), new ArrayList(Agent.getDomainNames(proxy.getConfiguration(agent(), Agent.DOMAIN_DESCRIPTOR))));
        assertTrue(proxy.setConfiguration(agent(), Agent.getServerIdConfig("server-1")));
        assertEquals("server-1", Agent.getServerId(proxy.getConfiguration(agent(), Agent.SERVER_ID_DESCRIPTOR)));
        Map modules = Agent.getDiscoveryModules(proxy.getConfiguration(agent(), Agent.DISCOVERY_MODULE_DESCRIPTOR));
        // The discovery configuration holds a single module file, which the sixth test deletes and
        // expects ownership to restore.
        assertEquals(Set.of("./config/discovery.dmc"), modules.keySet());
        assertTrue(proxy.getComponentNames(agent()).contains("DeployAgentComponent"));
        // Asserts the general status code the agent reports for its deploy component.
        assertEquals(2, proxy.getComponentStatus(agent(), "DeployAgentComponent").getGeneralStatus());
    }

    @Test
    @Order(4)
    void packagesAreInstalledUpgradedAndRemovedThroughTheAgent() throws Exception {
        // Installs DISCOVERY; afterwards its manifest must be on the host and the transfer
        // directory must be empty again.
        ActionResult installed = server.update(HOST, DeployTopics.UPDATE, "INSTALL", "DISCOVERY");
        assertTrue(installed.isSuccessful(), String.valueOf(installed.getWarnings()));
        assertTrue(StandIns.packages("127.0.0.2").contains("DISCOVERY 1.0\n"));
        assertTrue(new File(host, "manifests/DISCOVERY.imf").isFile());
        assertEquals(0, new File(host, "data/transfer").list().length);

        // Fakes an older install: the manifest and packages list are set to DISCOVERY 0.9, and an
        // OTHER 2.0 entry is added whose manifest is the 0.9 manifest with the id replaced.
        File manifest = new File(host, "manifests/DISCOVERY.imf");
        Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("<version value=\"1.0\"/>\n <operatingsystem",
                "<version value=\"0.9\"/>\n <operatingsystem"));
        Files.writeString(new File(host, "packages").toPath(), StandIns.packages("127.0.0.2").replace("DISCOVERY 1.0", "DISCOVERY 0.9") + "OTHER 2.0\n");
        Files.writeString(new File(host, "manifests/OTHER.imf").toPath(), Files.readString(manifest.toPath()).replace("DISCOVERY", "OTHER"));
        // Re-identifying makes the stored environment show DISCOVERY 0.9 and OTHER, and the
        // request below is built from that environment.
        assertTrue(server.identify(HOST, "root", "secret").isSuccessful());
        SystemEnvironment env = server.server().getSystemEnvironment(HOST);
        UpdateInstallation request = new UpdateInstallation(env, DeployTopics.UPDATE, "ANY:AGENT_INSTALL");
        // The upgrade takes DISCOVERY from the server's available packages for the host's
        // operating system, while the removal takes OTHER from the installed packages; an id that
        // is not found adds no update.
        for (Object pkg : server.server().getAvailablePackages(env.getOperatingSystem())) {
            if (((InstallPackage) pkg).getId().equals("DISCOVERY")) {
                request.addUpdate(new Update((InstallPackage) pkg, "UPGRADE"));
            }
        }
        for (Object pkg : env.getPackages()) {
            if (((InstallPackage) pkg).getId().equals("OTHER")) {
                request.addUpdate(new Update((InstallPackage) pkg, "REMOVE"));
            }
        }
        // Returns the progress messages in order; the last one carries the final result.
        List<ActionResultMessage> progress = server.run(request, HOST);
        ActionResult updated = progress.get(progress.size() - 1).getResult();
        assertTrue(updated.isSuccessful(), String.valueOf(updated.getWarnings()));
        // After the upgrade and removal, the packages list is back to three 1.0 entries in install
        // order, and OTHER's manifest is gone.
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\nDISCOVERY 1.0\n", StandIns.packages("127.0.0.2"));
        assertFalse(new File(host, "manifests/OTHER.imf").exists());
    }

    @Test
    @Order(5)
    void agentIsStoppedStartedAndRestarted() throws Exception {
        SystemEnvironment env = server.server().getSystemEnvironment(HOST);
        // Each control job is checked first by its final result and then by the script's status.
        List<ActionResultMessage> stopped = server.run(new ControlAgent(env, ControlAgent.STOP_AGENT, DeployTopics.CONFIG_MSG), HOST);
        assertTrue(stopped.get(stopped.size() - 1).getResult().isSuccessful());
        // Allows up to 30 checks 500 ms apart, about 15 seconds, for the status to turn false
        // after the stop result arrives.
        for (int i = 0; i < 30 && agentRunning(); i++) {
            Thread.sleep(500);
        }
        assertFalse(agentRunning());
        List<ActionResultMessage> started = server.run(new ControlAgent(env, ControlAgent.START_AGENT, DeployTopics.CONFIG_MSG), HOST);
        assertTrue(started.get(started.size() - 1).getResult().isSuccessful());
        assertTrue(agentRunning());
        // The pid file is read before the restart, which must write a different pid, so a job that
        // reports success without restarting fails.
        String pid = Files.readString(new File(host, "agent.pid").toPath());
        List<ActionResultMessage> restarted = server.run(new ControlAgent(env, ControlAgent.RESTART_AGENT, DeployTopics.CONFIG_MSG), HOST);
        assertTrue(restarted.get(restarted.size() - 1).getResult().isSuccessful());
        assertFalse(pid.equals(Files.readString(new File(host, "agent.pid").toPath())));
    }

    @Test
    @Order(6)
    void accessConfigurationAndOwnershipAreConfigured() throws Exception {
        SystemEnvironment env = server.server().getSystemEnvironment(HOST);
        // Emptying the server's client list and deleting the host's trusted file makes both
        // effects of the access job visible.
        Files.writeString(new File(work, "config/authorizedClients.dat").toPath(), "");
        Files.deleteIfExists(new File(host, "trusted").toPath());
        List<ActionResultMessage> access = server.run(new ConfigureAgent(env, DeployTopics.ADD_ACCESS, DeployTopics.CONFIG_MSG), HOST);
        assertTrue(access.get(access.size() - 1).getResult().isSuccessful());
        assertTrue(Files.readString(new File(work, "config/authorizedClients.dat").toPath()).contains("127.0.0.2"));
        assertTrue(new File(host, "trusted").isFile());

        ConfigureAgent config = new ConfigureAgent(env, DeployTopics.UPDATE_CONFIG, DeployTopics.CONFIG_MSG);
        // Replaces the domain list set in the third test with "production", which the proxy must
        // then report.
        config.addConfiguration(Agent.getDomainConfig(List.of("production")));
        List<ActionResultMessage> updated = server.run(config, HOST);
        assertTrue(updated.get(updated.size() - 1).getResult().isSuccessful());
        HostAgentProxyIF proxy = (HostAgentProxyIF) server.server();
        assertTrue(Agent.getDomainNames(proxy.getConfiguration(agent(), Agent.DOMAIN_DESCRIPTOR)).contains("production"));

        // With its module file deleted, ownership must recreate the file and replace "server-1"
        // with a different, non-null server id.
        new File(host, "config/discovery.dmc").delete();
        List<ActionResultMessage> owned = server.run(new ConfigureAgent(env, DeployTopics.ASSUME_OWNERSHIP, DeployTopics.CONFIG_MSG), HOST);
        assertTrue(owned.get(owned.size() - 1).getResult().isSuccessful());
        assertTrue(new File(host, "config/discovery.dmc").isFile());
        String serverId = Agent.getServerId(proxy.getConfiguration(agent(), Agent.SERVER_ID_DESCRIPTOR));
        assertFalse(serverId == null || serverId.equals("server-1"));
    }

    @Test
    @Order(7)
    void aCommandsResultIsReadOnlyWhenItsOutputIsAllWritten() throws Exception {
        // The module is built directly, outside the server, with its result file and log in the
        // work directory.
        File resultFile = new File(work, "module.result");
        AgentModule module = new AgentModule(HOST, resultFile.getPath(), "", AgentModule.DEFAULT_TIMEOUT, null,
                new FileLoggingService(new File(work, "module.log"), 7)) {};
        // The shell outlives the agent's first read of its output (the JVM closes a pipe once its process has
        // ended); the child writes the whole result in one write a second after the shell has ended.
        module.executeCommand(new String[] {"sh", "-c", "(sleep 2; printf 'TASK: check\\nCOMPLETE: FAILURE\\n') & sleep 1"}, true);
        // Reads the task named check; its FAILURE is seen only if the child's late write was
        // collected.
        assertFalse(module.readActionResultFile("check").isSuccessful());
        // Error output beyond a pipe's buffer, written before the result, is read while the command runs.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.executeCommand(new String[] {"sh", "-c",
                "yes | head -c 200000 >&2; printf 'TASK: check\\nCOMPLETE: FAILURE\\n'"}, true));
        assertFalse(module.readActionResultFile("check").isSuccessful());
    }
}
