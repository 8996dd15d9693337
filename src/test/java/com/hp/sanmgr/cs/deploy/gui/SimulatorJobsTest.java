/*
 * Drives the windows SimMenu opens against its built-in simulator, one ordered test per job, and
 * later tests rely on the hosts, passwords and packages that earlier ones set up. Expected results
 * depend on the host name. A wrong password fails, rebootwarnhost passes but opens an exception
 * dialog, copyfailhost identifies but fails its action, and loghost has an install log to show.
 * Checks read the row's status and step, and also read the simulator's record through the window's
 * server field. A ServerProcess is started before SimMenu and stopped after all tests.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.ui.InstallSelection;
import com.hp.sanmgr.cs.deploy.ui.Status;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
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

/** The client GUI's jobs against the simulator, in the windows SimMenu opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SimulatorJobsTest extends ClientWindows {

    /**
     * Static, so one folder serves the whole class and the ServerProcess started in it.
     */
    @TempDir
    static File hostWork;
    static ServerProcess host;

    @BeforeAll
    static void start() throws Exception {
        // Started before startMenu, which clears config and logs and then launches SimMenu.
        host = new ServerProcess(hostWork);
        // Simulate on and RemoteService off, the reverse of the remote test's settings.
        startMenu("true", "false");
        // the simulator's own settings lack a number: it starts on that number's default
        File settings = new File("config/DeployServerConfig.prp");
        // The whole line is removed, newline included; if the text differs, replace leaves the
        // file unchanged.
        Files.writeString(settings.toPath(), Files.readString(settings.toPath()).replace("StatusTimeout = 60000\n", ""));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    @Order(1)
    void addHost() throws Exception {
        DeployGUI gui = open("installButton", "install");
        add(gui, "linuxhost1", "admin", "linuxpass1");
        // Catches the row in its waiting step before it finishes; awaitStep only accepts a row
        // that is busy or pending.
        awaitStep(gui, "linuxhost1", "Identify: Waiting to start");
        awaitStatus(gui, "linuxhost1", Status.STATUS_PASS, 30);
        assertEquals("Linux", host(gui, "linuxhost1").getPlatform());
        // The wrong password leaves this row FAIL until changePassword corrects it in order 2.
        add(gui, "linuxhost2", "admin", "wrong");
        awaitStatus(gui, "linuxhost2", Status.STATUS_FAIL, 30);
        add(gui, "", "admin", "linuxpass1");
        // The empty name is refused with a dialog, and answer closes that dialog with OK; a
        // non-empty result shows that a dialog was up.
        assertFalse(answer(JOptionPane.OK_OPTION).isEmpty());
    }

    @Test
    @Order(2)
    void changePassword() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost2", "changePasswordMenuItem");
        PasswordDialog dialog = window(PasswordDialog.class, w -> true, 10);
        type(field(dialog, "username"), "admin");
        type(field(dialog, "password"), "linuxpass2");
        press(field(dialog, "okButton"));
        awaitStatus(gui, "linuxhost2", Status.STATUS_PASS, 30);
        // The new password has to reach the simulator's record, not only the row.
        assertEquals("linuxpass2", environment(gui, "linuxhost2").getLogin().getPassword());
    }

    @Test
    @Order(3)
    void addHostsFromFile() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        File list = new File("hostlist.txt");
        // A hostlist header, a comment line and three hosts. rebootwarnhost is comma-separated, so
        // all three passing shows the reader accepts both separators.
        Files.writeString(list.toPath(), "<hostlist>\n# name user password [alternate IP]\n"
                + "winhost1 administrator winpass1\nrebootwarnhost,administrator,rebootwarn\nloghost admin logpass\n");
        press(field(gui, "addMultiHostButton"));
        AddHostsFromFileDialog dialog = window(AddHostsFromFileDialog.class, w -> true, 10);
        type(field(dialog, "filenameTextField"), list.getAbsolutePath());
        press(field(dialog, "addButton"));
        for (String name : new String[] {"winhost1", "rebootwarnhost", "loghost"}) {
            awaitStatus(gui, name, Status.STATUS_PASS, 30);
        }
        // The dialog must be disposed once the hosts are added.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    @Order(4)
    void authenticateAgain() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost1", "reAuthenticateMenuItem");
        // Without awaitStart the status wait could match the PASS left by addHost.
        awaitStart(gui, "linuxhost1");
        awaitStatus(gui, "linuxhost1", Status.STATUS_PASS, 30);
    }

    @Test
    @Order(5)
    void installDefaultPackages() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        act(gui, "linuxhost1", Status.STATUS_PASS);
        // With nothing chosen in the dialog, install puts on the default pair HPOVSAMHA and
        // HPOVSAMJR.
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR")), packages(gui, "linuxhost1"));
    }

    @Test
    @Order(6)
    void installAfterModifyPackages() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        ModifyPkgDialog dialog = selectPackages(gui, "linuxhost2", "HPOVSAMOR", InstallSelection.INSTALL);
        // Finds the package's configuration panel among the dialog's components. postActionEvent
        // then fires the field's action as Enter would, so the typed user is taken.
        PkgCfgUiTest configuration = edt(() -> find(dialog, PkgCfgUiTest.class, PkgCfgUiTest::isShowing));
        edt(() -> {
            configuration.userTextField.setText("operator");
            configuration.userTextField.postActionEvent();
            return null;
        });
        confirm(dialog);
        act(gui, "linuxhost2", Status.STATUS_PASS);
        // HPOVSAMOR is added to the defaults, not installed in their place.
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR", "HPOVSAMOR")), packages(gui, "linuxhost2"));
    }

    @Test
    @Order(7)
    void exceptionDialogAfterWarning() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        act(gui, "rebootwarnhost", Status.STATUS_PASS);
        JTable table = field(closeExceptionDialog(), "table");
        // One warning row is expected in the dialog's table.
        assertEquals(1, table.getRowCount());
    }

    @Test
    @Order(8)
    void repairHintAndHelp() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        add(gui, "copyfailhost", "admin", "copyfail");
        // copyfailhost identifies with PASS and fails only once the install action runs.
        awaitStatus(gui, "copyfailhost", Status.STATUS_PASS, 30);
        act(gui, "copyfailhost", Status.STATUS_FAIL);
        choose(gui, "copyfailhost", "repairHintMenuItem");
        // The repair hint opens a help page; helpPage closes it before the help button opens
        // another.
        assertNotNull(helpPage().getPage());
        press(field(gui, "helpButton"));
        assertTrue(helpPage().getPage().toString().endsWith(".html"));
    }

    @Test
    @Order(9)
    void cancelRunningAction() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        startAndCancel(gui, "winhost1");
        // The cancelled install leaves the host short of PASS, with no packages recorded.
        assertNotEquals(Status.STATUS_PASS, host(gui, "winhost1").getStatus());
        assertEquals(Set.of(), packages(gui, "winhost1"));
    }

    @Test
    @Order(10)
    void modifyAlternateIp() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "winhost1", "changeAltIpMenuItem");
        ModifyAltIpDialog dialog = window(ModifyAltIpDialog.class, w -> true, 10);
        type(field(dialog, "ipField"), "127.0.0.113");
        press(field(dialog, "okButton"));
        // Changing the alternate IP starts a new identify, so the row is busy before it passes.
        awaitStart(gui, "winhost1");
        awaitStatus(gui, "winhost1", Status.STATUS_PASS, 60);
        assertEquals("127.0.0.113", host(gui, "winhost1").getAltIP());
        // The server holds the address as the CommIP property, matching the row's AltIP.
        assertEquals("127.0.0.113", environment(gui, "winhost1").getProperties().get("CommIP"));
    }

    @Test
    @Order(11)
    void logDetails() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "loghost", "logDetailsMenuItem");
        LogDetailsDialog dialog = window(LogDetailsDialog.class, w -> true, 10);
        // loghost's log already holds this line when the dialog opens.
        assertTrue(edt(dialog.text::getText).contains("installing jre"));
        press(dialog.refreshLogButton);
        await("refreshed log", () -> call(() -> edt(dialog.text::getText)).contains("installing jre"), 10);
        press(dialog.clearLogButton);
        answer(JOptionPane.CLOSED_OPTION);
        // CLOSED_OPTION dismisses the question without an answer, and the log must survive that.
        assertTrue(edt(dialog.text::getText).contains("installing jre"), "closing the question clears nothing");
        press(dialog.clearLogButton);
        answer(JOptionPane.YES_OPTION);
        await("cleared log", () -> call(() -> edt(dialog.text::getText)).isEmpty(), 10);
        DeploymentIF server = field(gui, "server");
        // Clearing also empties the server's installation record for the host, not just the shown
        // text.
        assertTrue(server.getAgentInstallation(host(gui, "loghost").getSystemId()).isEmpty());
        press(dialog.closeButton);
    }

    @Test
    @Order(12)
    void hostStatus() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost1", "statusSelectedMenuItem");
        StatusFrameSim frame = window(StatusFrameSim.class, w -> true, 20);
        // The OS of linuxhost1 in config/deploysim.cfg.
        assertNotNull(edt(() -> find(frame, javax.swing.JLabel.class, label -> "Linux 2.4.2".equals(label.getText()))));
        edt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    @Order(13)
    void sortByHeaderClick() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // The current names sorted ascending are the expected order for both clicks.
        List<String> sorted = new java.util.ArrayList<>(names(gui));
        java.util.Collections.sort(sorted);
        for (int click = 0; click < 2; click++) {
            edt(() -> {
                javax.swing.table.JTableHeader header = gui.hostTable.getTableHeader();
                Rectangle cell = header.getHeaderRect(1);
                // A click 2 pixels inside the header of column 1, dispatched directly so no real
                // mouse is needed.
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
                return null;
            });
            // Rows start ascending by host: the first click sorts them descending, the second ascending.
            List<String> names = names(gui);
            if (click == 0) {
                // Reversing the descending result lets one ascending list check both clicks.
                java.util.Collections.reverse(names);
            }
            assertEquals(sorted, names);
        }
    }

    @Test
    @Order(14)
    void selectAll() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        press(field(gui, "selectAllButton"));
        // Polled, because the button's selection may happen after press returns.
        await("all rows selected", () -> gui.hostTable.getSelectedRowCount() == gui.hostTable.getRowCount(), 10);
    }

    @Test
    @Order(15)
    void deleteHost() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        // Read before deleting so the systems left on the server can be counted at the end.
        DeploymentIF server = field(gui, "server");
        select(gui, "copyfailhost");
        // The three deletions use the button, the popup item and the Delete key in turn, each
        // confirmed with YES.
        press(field(gui, "deleteSelectedButton"));
        answer(JOptionPane.YES_OPTION);
        choose(gui, "rebootwarnhost", "deleteSelectedMenuItem");
        answer(JOptionPane.YES_OPTION);
        select(gui, "loghost");
        // Posted with invokeLater rather than through edt, so this thread is free to answer the
        // confirmation the key opens.
        javax.swing.SwingUtilities.invokeLater(() -> gui.hostTable.dispatchEvent(new java.awt.event.KeyEvent(gui.hostTable,
                java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DELETE,
                java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        answer(JOptionPane.YES_OPTION);
        // Either the exact order or the same three names in any order; the table may still be
        // sorted from sortByHeaderClick.
        await("rows deleted", () -> call(() -> names(gui)).equals(List.of("linuxhost1", "linuxhost2", "winhost1"))
                || call(() -> new TreeSet(names(gui))).equals(new TreeSet(List.of("linuxhost1", "linuxhost2", "winhost1"))), 10);
        // Six hosts were added and three deleted, so three systems remain.
        assertEquals(3, server.getSystems().size());
    }

    @Test
    @Order(16)
    void remove() throws Exception {
        // linuxhost1 holds the default packages installed in order 5, and all of them must go.
        DeployGUI gui = open("uninstallButton", "remove");
        act(gui, "linuxhost1", Status.STATUS_PASS);
        assertEquals(Set.of(), packages(gui, "linuxhost1"));
    }

    @Test
    @Order(17)
    void update() throws Exception {
        DeployGUI gui = open("updateButton", "update");
        select(gui, "winhost1");
        press(field(gui, "actionButton"));
        // The step starts with "Update: " while the action runs and reads "Update: Finished" after
        // PASS.
        awaitStep(gui, "winhost1", "Update: ");
        awaitStatus(gui, "winhost1", Status.STATUS_PASS, actionSeconds);
        assertEquals("Update: Finished", host(gui, "winhost1").getProcessStep());
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR")), packages(gui, "winhost1"));
        // closed, the window leaves the simulator
        Object client = field(gui, "client");
        edt(() -> {
            // A WINDOW_CLOSING event, the same one the window's close box sends.
            gui.dispatchEvent(new java.awt.event.WindowEvent(gui, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Closing must unregister the window's client from the server's event listeners.
        assertFalse(((Set) field(field(gui, "server"), "eventListeners")).contains(client));
        awaitActionsEnd(gui);
        // in a new window, winhost1 (up to date, no install record) beside linuxhost1, which needs packages
        DeployGUI again = open("updateButton", "update");
        select(again, "winhost1", "linuxhost1");
        press(field(again, "actionButton"));
        // Only linuxhost1's result is awaited.
        awaitStatus(again, "linuxhost1", Status.STATUS_PASS, actionSeconds);
    }

    @Test
    @Order(18)
    void updateAccess() throws Exception {
        DeployGUI gui = open("propertiesButton", "properties");
        select(gui, "linuxhost2");
        edt(() -> {
            int row = model(gui).findRowIndexByName("linuxhost2");
            // Edits the last column, which holds a combo box of add-access choices.
            gui.hostTable.editCellAt(row, gui.hostTable.getColumnCount() - 1);
            ((JComboBox) gui.hostTable.getEditorComponent()).setSelectedItem(com.hp.sanmgr.cs.deploy.ui.AddAccessSelection.DOMAIN);
            return null;
        });
        // The window reads the choice back from the edited cell for that host.
        assertEquals(com.hp.sanmgr.cs.deploy.ui.AddAccessSelection.DOMAIN, gui.getAddAccessSelection(host(gui, "linuxhost2")));
        select(gui, "linuxhost2");
        press(field(gui, "actionButton"));
        awaitStep(gui, "linuxhost2", "Update access: ");
        awaitStatus(gui, "linuxhost2", Status.STATUS_PASS, actionSeconds);
    }

    @Test
    @Order(19)
    void exit() throws Exception {
        // The properties window opened in order 18 is the one still open.
        DeployGUI gui = window(DeployGUI.class, w -> "properties".equals(w.getName()), 5);
        Object client = field(gui, "client");
        press(field(gui, "exitButton"));
        await("window to close", () -> !gui.isDisplayable(), 10);
        // Exit, like closing the window in update, must unregister the client from the server.
        assertFalse(((Set) field(field(gui, "server"), "eventListeners")).contains(client));
    }
}
