package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.deploy.ui.InstallSelection;
import com.hp.sanmgr.cs.deploy.ui.Status;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTable;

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

    /**
     * environment() and olderDiscovery look the host up by a SystemId built from the same four
     * bytes, so changing this address means changing those arrays too.
     */
    static final String IP = "127.0.0.31";

    /**
     * Static, so JUnit creates it once for the whole class before start runs and all tests share
     * it.
     */
    @TempDir
    static File work;
    /**
     * Shared by both lifecycle methods and by environment(), which reads the server's records
     * directly rather than through a window.
     */
    static ServerProcess server;

    @BeforeAll
    static void start() throws Exception {
        // The host is set up before the server starts, so the first identify in addHost can find
        // it.
        StandIns.host(IP, "root secret", "Linux IA-32 2.6.9", "");
        server = new ServerProcess(work);
        // Set on ClientWindows' static field, which all subclasses share, so the value stays
        // raised for any test class that runs later in the same JVM.
        actionSeconds = 600;
        // Simulate off and RemoteService on, so the windows drive the server process instead of
        // the simulator.
        startMenu("false", "true");
    }

    @AfterAll
    static void stop() throws Exception {
        // The server stops first, then the host's agent that the framework install started.
        server.stop();
        StandIns.stopAgent(IP);
    }

    @Test
    @Order(1)
    void addHost() throws Exception {
        // Opens the install window; later tests look it up by its name instead of opening another.
        DeployGUI gui = open("installButton", "install");
        add(gui, IP, "root", "secret");
        awaitStatus(gui, IP, Status.STATUS_PASS, 60);
        // The platform comes from the "Linux IA-32 2.6.9" text given to StandIns.host.
        assertEquals("Linux", host(gui, IP).getPlatform());
    }

    @Test
    @Order(2)
    void installFrameworkAndPackage() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // Leaves the dialog open so its help button can be tried before OK; helpPage disposes the
        // help window it finds.
        ModifyPkgDialog dialog = selectPackages(gui, IP, "DISCOVERY", InstallSelection.INSTALL);
        press(field(dialog, "helpButton"));
        assertTrue(helpPage().getPage().toString().endsWith(".html"));
        confirm(dialog);
        act(gui, IP, Status.STATUS_PASS);
        // AGENTCORE and HOSTAGENT appear beside DISCOVERY, so choosing DISCOVERY alone also
        // brought the framework onto the host.
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\nDISCOVERY 1.0\n", StandIns.packages(IP));
    }

    /**
     * Returns null once the host is gone, which deleteHost asserts.
     */
    static SystemEnvironment environment() throws Exception {
        return server.server().getSystemEnvironment(new SystemId(new byte[] {127, 0, 0, 31}));
    }

    @Test
    @Order(3)
    void authenticateAgainThroughTheAgent() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // The status is PASS both before and after, so only a changed status date shows that a new
        // result arrived.
        java.util.Date before = host(gui, IP).getStatusDate();
        choose(gui, IP, "reAuthenticateMenuItem");
        await("a new result", () -> !before.equals(call(() -> host(gui, IP).getStatusDate())), actionSeconds);
        awaitStatus(gui, IP, Status.STATUS_PASS, actionSeconds);
        // AGENT_AVAILABLE set to "true" shows that the new authentication reached the agent.
        assertEquals("true", environment().getProperties().get("AGENT_AVAILABLE"));
    }

    @Test
    @Order(4)
    void hostStatus() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, IP, "statusSelectedMenuItem");
        // A width above 0 means the frame has been laid out, not just created.
        StatusFrame frame = window(StatusFrame.class, w -> w.getWidth() > 0, 120);
        assertNotNull(find(frame, JTable.class, t -> t.getRowCount() > 0));
        edt(() -> {
            frame.dispose();
            return null;
        });
        StatusFrame.main(new String[] {IP});
        // The first frame is excluded by identity, so the lookup can only return the one that main
        // opened.
        StatusFrame alone = window(StatusFrame.class, w -> w != frame && w.getWidth() > 0, 120);
        // the agent's component, with its status
        assertNotNull(find(alone, JTable.class, t -> java.util.stream.IntStream.range(0, t.getRowCount())
                .anyMatch(row -> "DeployAgentComponent".equals(t.getValueAt(row, 1)) && "Running".equals(t.getValueAt(row, 3)))));
        edt(() -> {
            alone.dispose();
            return null;
        });
    }

    @Test
    @Order(5)
    void logDetailsFromHistory() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, IP, "logDetailsMenuItem");
        LogDetailsDialog dialog = window(LogDetailsDialog.class, w -> true, 10);
        // The dialog may fill its text after it appears, so the test polls until the text is
        // non-empty.
        await("history", () -> call(() -> edt(dialog.text::getText)).length() > 0, 10);
        press(dialog.closeButton);
    }

    @Test
    @Order(6)
    void changePasswordAndAlternateIp() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // Changes the host's own login first, so the password typed into the dialog is the one the
        // host accepts.
        Files.writeString(new File(StandIns.HOSTS, IP + "/login").toPath(), "root changed\n");
        choose(gui, IP, "changePasswordMenuItem");
        PasswordDialog password = window(PasswordDialog.class, w -> true, 10);
        type(field(password, "username"), "root");
        type(field(password, "password"), "changed");
        press(field(password, "okButton"));
        // Polls the server's stored login until it holds the new password, then waits for the row
        // to pass again.
        await("the new password", () -> "changed".equals(call(() -> environment().getLogin().getPassword())), actionSeconds);
        awaitStatus(gui, IP, Status.STATUS_PASS, actionSeconds);
        choose(gui, IP, "changeAltIpMenuItem");
        ModifyAltIpDialog alternate = window(ModifyAltIpDialog.class, w -> true, 10);
        type(field(alternate, "ipField"), IP);
        press(field(alternate, "okButton"));
        // The server stores the alternate address as the CommIP property; the row shows it as
        // AltIP.
        await("the alternate IP", () -> IP.equals(call(() -> environment().getProperties().get("CommIP"))), actionSeconds);
        awaitStatus(gui, IP, Status.STATUS_PASS, actionSeconds);
        assertEquals(IP, host(gui, IP).getAltIP());
    }

    @Test
    @Order(7)
    void updateAccess() throws Exception {
        // act selects the row again itself, so the select before it only repeats that.
        DeployGUI gui = open("propertiesButton", "properties");
        select(gui, IP);
        act(gui, IP, Status.STATUS_PASS);
    }

    /** Makes the host's DISCOVERY look older than the server's, as the agent reads it, and identifies the host again. */
    static void olderDiscovery(DeployGUI gui) throws Exception {
        // Kept so the wait below can tell a fresh identify result from the PASS the row already
        // shows.
        java.util.Date before = host(gui, IP).getStatusDate();
        File manifest = new File(StandIns.HOSTS, IP + "/manifests/DISCOVERY.imf");
        // Both the manifest version and the package list are lowered to 0.9, so the host reports
        // the older DISCOVERY whichever of the two is read.
        Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("<version value=\"1.0\"/>\n <operatingsystem",
                "<version value=\"0.9\"/>\n <operatingsystem"));
        Files.writeString(new File(StandIns.HOSTS, IP + "/packages").toPath(), StandIns.packages(IP).replace("DISCOVERY 1.0", "DISCOVERY 0.9"));
        // Identifies directly through the server with the password set in order 6; the open window
        // sees the result only through its row.
        assertTrue(server.identify(new SystemId(new byte[] {127, 0, 0, 31}), "root", "changed").isSuccessful());
        await("the window to show the new result", () -> call(() -> !before.equals(host(gui, IP).getStatusDate())
                && host(gui, IP).getStatus() == Status.STATUS_PASS), 30);
    }

    @Test
    @Order(8)
    void update() throws Exception {
        DeployGUI gui = open("updateButton", "update");
        olderDiscovery(gui);
        act(gui, IP, Status.STATUS_PASS);
        assertEquals("AGENTCORE 1.0\nHOSTAGENT 1.0\nDISCOVERY 1.0\n", StandIns.packages(IP));
    }

    @Test
    @Order(9)
    void requestTheServerCannotBuildFails() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // Only queues the removal; the action does not run until the button press below.
        confirm(selectPackages(gui, IP, "DISCOVERY", InstallSelection.REMOVE));
        // meanwhile another client has the server's record say DISCOVERY is gone: the removal names no installed package
        SystemEnvironment record = environment();
        SystemEnvironment without = new SystemEnvironment(record);
        // A new HashSet, so removeIf leaves the package set of the saved record untouched.
        java.util.Set packages = new java.util.HashSet(record.getPackages());
        packages.removeIf(pkg -> ((InstallPackage) pkg).getId().equals("DISCOVERY"));
        without.setPackages(packages);
        server.server().setSystemEnvironment(without);
        select(gui, IP);
        press(field(gui, "actionButton"));
        awaitStatus(gui, IP, Status.STATUS_FAIL, 30);
        // Puts the saved record back so later tests find DISCOVERY recorded again.
        server.server().setSystemEnvironment(record);
    }

    @Test
    @Order(10)
    void cancel() throws Exception {
        // Reuses the update window that order 8 opened.
        DeployGUI gui = window(DeployGUI.class, w -> "update".equals(w.getName()), 5);
        olderDiscovery(gui);
        startAndCancel(gui, IP);
        // A cancelled update is expected to end as WARN, not FAIL.
        assertEquals(Status.STATUS_WARN, host(gui, IP).getStatus());
    }

    @Test
    @Order(11)
    void remove() throws Exception {
        // opened as an embedding console does, with the factory logging on by itself
        DeployGUI gui = edt(() -> DeployGUIFactory.getDeployGUIInstance("remove", null));
        // The factory returns the window without showing it, so it is made visible on the event
        // thread before act presses its buttons.
        edt(() -> {
            gui.setVisible(true);
            return null;
        });
        act(gui, IP, Status.STATUS_PASS);
        // Empty text: the removal took off the framework packages as well as DISCOVERY.
        assertEquals("", StandIns.packages(IP));
    }

    @Test
    @Order(12)
    void deleteHost() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        select(gui, IP);
        press(field(gui, "deleteSelectedButton"));
        // Answers the confirmation that the delete opens.
        answer(JOptionPane.YES_OPTION);
        await("row deleted", () -> call(() -> host(gui, IP)) == null, 10);
        // The server's record is gone as well as the row.
        assertNull(environment());
    }
}
