package com.hp.sanmgr.cs.deploy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Windows and Netware tools over the remote shell, the Service and OVMS tools over rexec and FTP, on stand-in hosts. */
class ToolVariantsTest {

    /**
     * Each SystemId's bytes match the address string given to StandIns.host for the same host,
     * which is how the server's requests reach that host's folder.
     */
    private static final SystemId WINDOWS_HOST = new SystemId(new byte[] {127, 0, 0, 6});
    private static final SystemId TRU64_HOST = new SystemId(new byte[] {127, 0, 0, 7});
    private static final SystemId NETWARE_HOST = new SystemId(new byte[] {127, 0, 0, 8});
    private static final SystemId OVMS_HOST = new SystemId(new byte[] {127, 0, 0, 9});
    private static final SystemId LINUX_HOST = new SystemId(new byte[] {127, 0, 0, 10});

    @TempDir
    static File work;
    private static ServerProcess server;
    private static Process services;

    @BeforeAll
    static void start() throws Exception {
        StandIns.host("127.0.0.6", "127.0.0.6\\administrator pass word", "Windows_NT IA-32 5.2.3790", "");
        StandIns.host("127.0.0.7", "system manager", "OSF1 ALPHA 5.1.2", "");
        StandIns.host("127.0.0.8", "admin netpw", "Netware IA-32 6.5", "");
        StandIns.host("127.0.0.9", "system vmspw", "ovms ALPHA 8.2", "");
        // Only hosts .7 and .9 are passed, since only the rexec/FTP variants need these services;
        // it gets the same port the server will use.
        ProcessBuilder builder = new ProcessBuilder("stubs/bin/host-services", "127.0.0.7", "127.0.0.9");
        builder.environment().put("DEPLOY_PORT", ServerProcess.PORT);
        services = builder.redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(services.getInputStream()));
        // The loop blocks until the ready line is read, so no test reaches a host before its
        // services listen; earlier output is echoed with a prefix.
        for (String line = out.readLine(); line != null && !line.startsWith("Host services started"); line = out.readLine()) {
            System.out.println("services: " + line);
        }
        // The server starts last, after the host folders exist and the services report ready.
        server = new ServerProcess(work);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        services.destroy();
        // The range includes .10, whose folder is laid out only inside
        // frameworkInstallFailsAtOnceWhenTheAgentCallFails.
        for (int host = 6; host <= 10; host++) {
            StandIns.stopAgent("127.0.0." + host);
        }
    }

    @Test
    void windowsHostTakesTheLoginWithItsHostName() throws Exception {
        ActionResult result = server.identify(WINDOWS_HOST, "administrator", "pass word");
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        SystemEnvironment windows = server.server().getSystemEnvironment(WINDOWS_HOST);
        assertEquals(new OperatingSystem("Windows_NT", "IA-32", CommonParser.parseVersion("5.2.3790")), windows.getOperatingSystem());
        // The server stores the user name with the host address and a backslash in front, which
        // matches the first word of that host's login file.
        assertEquals("127.0.0.6\\administrator", windows.getLogin().getUserName());
    }

    @Test
    void windowsHostInstallsAndRemovesTheFramework() throws Exception {
        frameworkInstallAndUninstall(WINDOWS_HOST, "127.0.0.6", "127.0.0.6\\administrator", "pass word");
    }

    @Test
    void rexecHostIdentifiesAndInstallsThroughRexecAndFtp() throws Exception {
        // A wrong password must fail identification, and the correct login right after must still
        // succeed and carry the install through.
        assertFalse(server.identify(TRU64_HOST, "system", "wrong").isSuccessful());
        frameworkInstallAndUninstall(TRU64_HOST, "127.0.0.7", "system", "manager");
        // Checked after the install, so it shows the identified OS is still recorded once install
        // and uninstall have run.
        assertEquals(new OperatingSystem("OSF1", "ALPHA", CommonParser.parseVersion("5.1.2")),
                server.server().getSystemEnvironment(TRU64_HOST).getOperatingSystem());
    }

    @Test
    void netwareHostInstallsAndRemovesTheFramework() throws Exception {
        frameworkInstallAndUninstall(NETWARE_HOST, "127.0.0.8", "admin", "netpw");
    }

    @Test
    void openVmsHostInstallsAndRemovesTheFrameworkThroughRexecAndFtp() throws Exception {
        frameworkInstallAndUninstall(OVMS_HOST, "127.0.0.9", "system", "vmspw");
    }

    @Test
    void frameworkInstallFailsAtOnceWhenTheAgentCallFails() throws Exception {
        // an agent without the settings of its OS throws on every call
        File host = StandIns.host("127.0.0.10", "root secret", "Linux IA-32 2.6.9", "");
        // Copies the agent configuration tree into the host folder so the agent reads a settings
        // file that this test can edit.
        ServerProcess.copy(new File(StandIns.BASE, "conf/agent").toPath(), host.toPath());
        File settings = new File(host, "config/deployagent.cfg");
        // The (?s) flag lets . match newlines and .*? stops at the first closing brace followed by
        // a newline, so only that one OS block is removed; for example "Linux {\n x\n}\nOther
        // {...}" keeps only "Other {...}".
        Files.writeString(settings.toPath(), Files.readString(settings.toPath()).replaceAll("(?s)Linux \\{.*?\\}\n", ""));
        // Identification does not need those settings, so it succeeds and the failure shows up
        // only at the framework install.
        assertTrue(server.identify(LINUX_HOST, "root", "secret").isSuccessful());
        ActionResult result = server.update(LINUX_HOST, DeployTopics.INSTALL_FRAMEWORK, null, null);
        assertFalse(result.isSuccessful());
        // The warnings are passed as the assertion message, so a failure shows what the server
        // reported.
        assertTrue(String.valueOf(result.getWarnings()).contains("FRAMEWORK_AGENT_FAIL"), String.valueOf(result.getWarnings()));
    }

    /** Identifies the host, installs the agent framework (which starts the host's agent) and uninstalls it. */
    private static void frameworkInstallAndUninstall(SystemId host, String ip, String user, String password) throws Exception {
        ActionResult identified = server.identify(host, user, password);
        assertTrue(identified.isSuccessful(), String.valueOf(identified.getWarnings()));
        // With a null type and id, update adds no package updates and sends only the framework
        // topic.
        ActionResult installed = server.update(host, DeployTopics.INSTALL_FRAMEWORK, null, null);
        assertTrue(installed.isSuccessful(), String.valueOf(installed.getWarnings()));
        // Exactly these two packages, in this order and nothing else, must be listed after the
        // install.
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\n", StandIns.packages(ip));
        // The install also marks the agent as reachable in the server's environment for the host.
        assertEquals("true", server.server().getSystemEnvironment(host).getProperties().get("AGENT_AVAILABLE"));
        ActionResult removed = server.update(host, DeployTopics.UNINSTALL_FRAMEWORK, null, null);
        assertTrue(removed.isSuccessful(), String.valueOf(removed.getWarnings()));
        // The uninstall must remove both packages, leaving the file as empty as the host was laid
        // out.
        assertEquals("", StandIns.packages(ip));
    }
}
