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

/** The Windows tools over the remote shell, and the Service tools over rexec and FTP, on stand-in hosts. */
class ToolVariantsTest {

    private static final SystemId WINDOWS_HOST = new SystemId(new byte[] {127, 0, 0, 6});
    private static final SystemId TRU64_HOST = new SystemId(new byte[] {127, 0, 0, 7});

    @TempDir
    static File work;
    private static ServerProcess server;
    private static Process services;

    @BeforeAll
    static void start() throws Exception {
        StandIns.host("127.0.0.6", "127.0.0.6\\administrator pass word", "Windows_NT IA-32 5.2.3790", "");
        StandIns.host("127.0.0.7", "system manager", "OSF1 ALPHA 5.1.2", "");
        services = new ProcessBuilder("stubs/bin/host-services", "127.0.0.7").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(services.getInputStream()));
        for (String line = out.readLine(); line != null && !line.startsWith("Host services started"); line = out.readLine()) {
            System.out.println("services: " + line);
        }
        server = new ServerProcess(work);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        services.destroy();
    }

    @Test
    void windowsHostTakesTheLoginWithItsHostName() throws Exception {
        ActionResult result = server.identify(WINDOWS_HOST, "administrator", "pass word");
        assertTrue(result.isSuccessful(), String.valueOf(result.getWarnings()));
        SystemEnvironment windows = server.server().getSystemEnvironment(WINDOWS_HOST);
        assertEquals(new OperatingSystem("Windows_NT", "IA-32", CommonParser.parseVersion("5.2.3790")), windows.getOperatingSystem());
        assertEquals("127.0.0.6\\administrator", windows.getLogin().getUserName());
    }

    @Test
    void windowsHostInstallsThroughTheRemoteShell() throws Exception {
        assertTrue(server.identify(WINDOWS_HOST, "127.0.0.6\\administrator", "pass word").isSuccessful());
        ActionResult result = server.update(WINDOWS_HOST, DeployTopics.UPDATE, "INSTALL", "AGENTCORE");
        assertEquals("AGENTCORE 1.0\n", StandIns.packages("127.0.0.6"));
        assertFalse(result.isSuccessful());
    }

    @Test
    void rexecHostIdentifiesAndInstallsThroughRexecAndFtp() throws Exception {
        assertFalse(server.identify(TRU64_HOST, "system", "wrong").isSuccessful());
        ActionResult identified = server.identify(TRU64_HOST, "system", "manager");
        assertTrue(identified.isSuccessful(), String.valueOf(identified.getWarnings()));
        assertEquals(new OperatingSystem("OSF1", "ALPHA", CommonParser.parseVersion("5.1.2")),
                server.server().getSystemEnvironment(TRU64_HOST).getOperatingSystem());
        server.update(TRU64_HOST, DeployTopics.UPDATE, "INSTALL", "AGENTCORE");
        assertEquals("AGENTCORE 1.0\n", StandIns.packages("127.0.0.7"));
        assertTrue(new File(StandIns.HOSTS, "127.0.0.7/installed/AGENTCORE/opt/deploy/agentcore/bin/agentcore").isFile());
    }
}
