package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.deploy.ui.Status;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static com.hp.sanmgr.cs.deploy.test.Screen.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The client GUI's jobs against the running server (client config: Simulate off, RemoteService on)
 * and a stand-in host whose agent the framework install starts.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteJobsTest extends ClientWindows {

    static final String IP = "127.0.0.31";

    @TempDir
    static File work;
    static ServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        StandIns.host(IP, "root secret", "Linux IA-32 2.6.9", "");
        server = new ServerProcess(work);
        actionSeconds = 600;
        startMenu("false", "true");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        StandIns.stopAgent(IP);
    }

    @Test
    @Order(1)
    void addHost() throws Exception {
        DeployGUI gui = open("installButton", "install");
        add(gui, IP, "root", "secret");
        awaitStatus(gui, IP, Status.STATUS_PASS, 60);
        assertEquals("Linux", host(gui, IP).getPlatform());
    }

    @Test
    @Order(2)
    void installFrameworkAndPackage() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        act(gui, IP, Status.STATUS_PASS);
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\n", StandIns.packages(IP));
    }
}
