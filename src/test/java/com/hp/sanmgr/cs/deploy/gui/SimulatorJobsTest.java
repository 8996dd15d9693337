package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.test.ServerProcess;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.Status;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.ui.InstallSelection;
import com.hp.sanmgr.cs.deploy.ui.PkgTableModel;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JOptionPane;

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
 * The client GUI's jobs against the simulator: SimMenu started in this test's working folder (a copy
 * of conf/client), logged on to a component host, its buttons opening DeployGUI.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SimulatorJobsTest {

    @TempDir
    static File hostWork;
    static ServerProcess host;
    static SimMenu menu;

    @BeforeAll
    static void start() throws Exception {
        host = new ServerProcess(hostWork);
        StandIns.delete(new File("config"));
        StandIns.delete(new File("logs"));
        for (File file : new File(StandIns.BASE, "conf/client/config").listFiles()) {
            Files.createDirectories(Path.of("config"));
            Files.copy(file.toPath(), Path.of("config", file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.createDirectories(Path.of("logs"));
        Files.createDirectories(Path.of("help"));
        Files.copy(new File(StandIns.BASE, "target/help/deployhelp.jar").toPath(), Path.of("help/deployhelp.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        SimMenu.main(new String[] {"127.0.0.1"});
        menu = window(SimMenu.class, w -> true, 60);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** Opens the main window of the SimMenu button (a field of SimMenu) and waits for its table. */
    static DeployGUI open(String button, String mode) throws Exception {
        press(field(menu, button));
        return window(DeployGUI.class, gui -> mode.equals(gui.getName()), 60);
    }

    static DeployTableModel model(DeployGUI gui) {
        return (DeployTableModel) gui.hostTable.getModel();
    }

    /** The host's row status, or null while it has no row. */
    static HostStatus host(DeployGUI gui, String name) throws Exception {
        return edt(() -> {
            int row = model(gui).findRowIndexByName(name);
            return row < 0 ? null : (HostStatus) model(gui).getDirectValueAt(row, 14);
        });
    }

    /** Waits for the host's row to be pending or busy. */
    static void awaitStart(DeployGUI gui, String name) throws Exception {
        await(name + " busy", () -> call(() -> edt(() -> model(gui).getRow(model(gui).findRowIndexByName(name)).isBusy())), 10);
    }

    static void awaitStatus(DeployGUI gui, String name, int status, int seconds) throws Exception {
        await(name + " status " + status, () -> {
            try {
                HostStatus row = host(gui, name);
                return row != null && row.getStatus() == status;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, seconds);
    }

    static void add(DeployGUI gui, String name, String user, String password) throws Exception {
        type(field(gui, "hostnameTextField"), name);
        type(field(gui, "usernameTextField"), user);
        type(field(gui, "passwordField"), password);
        press(field(gui, "addSingleHostButton"));
    }

    /** The simulator's environment of the host, as the windows' server holds it. */
    static SystemEnvironment environment(DeployGUI gui, String name) throws Exception {
        DeploymentIF server = field(gui, "server");
        return server.getSystemEnvironment(host(gui, name).getSystemId());
    }

    static Set packages(DeployGUI gui, String name) throws Exception {
        Set ids = new TreeSet();
        for (Object pkg : environment(gui, name).getPackages()) {
            ids.add(((InstallPackage) pkg).getId());
        }
        return ids;
    }

    static void select(DeployGUI gui, String... names) throws Exception {
        edt(() -> {
            gui.hostTable.clearSelection();
            for (String name : names) {
                int row = model(gui).findRowIndexByName(name);
                gui.hostTable.addRowSelectionInterval(row, row);
            }
            return null;
        });
    }

    /** Right-clicks the host's row, as the user opens its popup menu. */
    static void popup(DeployGUI gui, String name) throws Exception {
        edt(() -> {
            Rectangle cell = gui.hostTable.getCellRect(model(gui).findRowIndexByName(name), 1, true);
            gui.hostTable.dispatchEvent(new MouseEvent(gui.hostTable, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        await("popup menu", () -> gui.mousePopupMenu.isShowing() || gui.mouseMultiselectPopupMenu.isShowing(), 10);
    }

    /** Opens the host's popup menu and chooses the item (a DeployGUI field). */
    static void choose(DeployGUI gui, String name, String item) throws Exception {
        popup(gui, name);
        JMenuItem menuItem = field(gui, item);
        assertTrue(menuItem.isEnabled(), item);
        press(menuItem);
    }

    /** Runs the window's action on the hosts and waits for each to end with its status. */
    static void act(DeployGUI gui, String name, int status) throws Exception {
        select(gui, name);
        press(field(gui, "actionButton"));
        awaitStart(gui, name);
        awaitStatus(gui, name, status, 60);
    }

    /** Closes the exception dialog that the end of an action with warnings or failures opens. */
    static ExceptionDialog closeExceptionDialog() throws Exception {
        ExceptionDialog dialog = window(ExceptionDialog.class, w -> true, 20);
        press(field(dialog, "closeButton"));
        await("exception dialog to close", () -> !dialog.isShowing(), 10);
        return dialog;
    }

    static <T> T call(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(1)
    void addHost() throws Exception {
        DeployGUI gui = open("installButton", "install");
        add(gui, "linuxhost1", "admin", "linuxpass1");
        awaitStatus(gui, "linuxhost1", Status.STATUS_PASS, 30);
        assertEquals("Linux", host(gui, "linuxhost1").getPlatform());
        add(gui, "linuxhost2", "admin", "wrong");
        awaitStatus(gui, "linuxhost2", Status.STATUS_FAIL, 30);
        add(gui, "", "admin", "linuxpass1");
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
        assertEquals("linuxpass2", environment(gui, "linuxhost2").getLogin().getPassword());
    }

    @Test
    @Order(3)
    void addHostsFromFile() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        File list = new File("hostlist.txt");
        Files.writeString(list.toPath(), "<hostlist>\n# name user password [alternate IP]\n"
                + "winhost1 administrator winpass1\nrebootwarnhost,administrator,rebootwarn\nloghost admin logpass\n");
        press(field(gui, "addMultiHostButton"));
        AddHostsFromFileDialog dialog = window(AddHostsFromFileDialog.class, w -> true, 10);
        type(field(dialog, "filenameTextField"), list.getAbsolutePath());
        press(field(dialog, "addButton"));
        for (String name : new String[] {"winhost1", "rebootwarnhost", "loghost"}) {
            awaitStatus(gui, name, Status.STATUS_PASS, 30);
        }
        assertFalse(dialog.isDisplayable());
    }

    @Test
    @Order(4)
    void authenticateAgain() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost1", "reAuthenticateMenuItem");
        awaitStart(gui, "linuxhost1");
        awaitStatus(gui, "linuxhost1", Status.STATUS_PASS, 30);
    }

    @Test
    @Order(5)
    void installDefaultPackages() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        act(gui, "linuxhost1", Status.STATUS_PASS);
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR")), packages(gui, "linuxhost1"));
    }

    @Test
    @Order(6)
    void installAfterModifyPackages() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost2", "changePkgMenuItem");
        ModifyPkgDialog dialog = window(ModifyPkgDialog.class, w -> true, 10);
        JTable table = field(dialog, "table");
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("HPOVSAMOR".equals(((PkgTableModel) table.getModel()).getRow(row).getId())) {
                    table.setRowSelectionInterval(row, row);
                    table.editCellAt(row, 4);
                    ((JComboBox) table.getEditorComponent()).setSelectedItem(InstallSelection.INSTALL);
                }
            }
            return null;
        });
        PkgCfgUiTest configuration = edt(() -> find(dialog, PkgCfgUiTest.class, PkgCfgUiTest::isShowing));
        edt(() -> {
            configuration.userTextField.setText("operator");
            configuration.userTextField.postActionEvent();
            return null;
        });
        press(field(dialog, "okButton"));
        await("package dialog to close", () -> !dialog.isShowing(), 10);
        act(gui, "linuxhost2", Status.STATUS_PASS);
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR", "HPOVSAMOR")), packages(gui, "linuxhost2"));
    }

    @Test
    @Order(7)
    void exceptionDialogAfterWarning() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        act(gui, "rebootwarnhost", Status.STATUS_PASS);
        JTable table = field(closeExceptionDialog(), "table");
        assertEquals(1, table.getRowCount());
    }

    @Test
    @Order(8)
    void repairHintAndHelp() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        add(gui, "copyfailhost", "admin", "copyfail");
        awaitStatus(gui, "copyfailhost", Status.STATUS_PASS, 30);
        act(gui, "copyfailhost", Status.STATUS_FAIL);
        choose(gui, "copyfailhost", "repairHintMenuItem");
        assertNotNull(helpPage().getPage());
        press(field(gui, "helpButton"));
        assertTrue(helpPage().getPage().toString().endsWith(".html"));
    }

    /** The help window's page, once the help viewer shows one; the window is closed. */
    static JEditorPane helpPage() throws Exception {
        JFrame help = window(JFrame.class, w -> find(w, JEditorPane.class, p -> p.getPage() != null) != null, 10);
        return edt(() -> {
            help.dispose();
            return find(help, JEditorPane.class, p -> true);
        });
    }

    @Test
    @Order(9)
    void cancelRunningAction() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        select(gui, "winhost1");
        press(field(gui, "actionButton"));
        awaitStart(gui, "winhost1");
        Thread.sleep(3000);
        select(gui, "winhost1");
        press(field(gui, "cancelButton"));
        answer(JOptionPane.YES_OPTION);
        await("winhost1 to end", () -> call(() -> edt(() -> !model(gui).getRow(model(gui).findRowIndexByName("winhost1")).isBusy())), 60);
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
        awaitStart(gui, "winhost1");
        awaitStatus(gui, "winhost1", Status.STATUS_PASS, 60);
        assertEquals("127.0.0.113", host(gui, "winhost1").getAltIP());
        assertEquals("127.0.0.113", environment(gui, "winhost1").getProperties().get("CommIP"));
    }

    @Test
    @Order(11)
    void logDetails() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "loghost", "logDetailsMenuItem");
        LogDetailsDialog dialog = window(LogDetailsDialog.class, w -> true, 10);
        assertTrue(edt(dialog.text::getText).contains("installing jre"));
        press(dialog.refreshLogButton);
        await("refreshed log", () -> call(() -> edt(dialog.text::getText)).contains("installing jre"), 10);
        press(dialog.clearLogButton);
        answer(JOptionPane.YES_OPTION);
        await("cleared log", () -> call(() -> edt(dialog.text::getText)).isEmpty(), 10);
        DeploymentIF server = field(gui, "server");
        assertTrue(server.getAgentInstallation(host(gui, "loghost").getSystemId()).isEmpty());
        press(dialog.closeButton);
    }

    @Test
    @Order(12)
    void hostStatus() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        choose(gui, "linuxhost1", "statusSelectedMenuItem");
        StatusFrameSim frame = window(StatusFrameSim.class, w -> true, 20);
        assertTrue(frame.getTitle().length() > 0);
        edt(() -> {
            frame.dispose();
            return null;
        });
    }

    /** The host names of the table's rows, top to bottom. */
    static List<String> names(DeployGUI gui) throws Exception {
        return edt(() -> {
            List<String> names = new java.util.ArrayList<>();
            for (int row = 0; row < model(gui).getRowCount(); row++) {
                HostStatus host = (HostStatus) model(gui).getDirectValueAt(row, 14);
                if (host != null && host.getHostName() != null && host.getHostName().length() > 0) {
                    names.add(host.getHostName());
                }
            }
            return names;
        });
    }

    @Test
    @Order(13)
    void sortByHeaderClick() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        List<String> sorted = new java.util.ArrayList<>(names(gui));
        java.util.Collections.sort(sorted);
        for (int click = 0; click < 2; click++) {
            edt(() -> {
                javax.swing.table.JTableHeader header = gui.hostTable.getTableHeader();
                Rectangle cell = header.getHeaderRect(1);
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
                return null;
            });
            List<String> names = names(gui);
            if (!names.equals(sorted)) {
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
        await("all rows selected", () -> gui.hostTable.getSelectedRowCount() == gui.hostTable.getRowCount(), 10);
    }

    @Test
    @Order(15)
    void deleteHost() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "install".equals(w.getName()), 5);
        DeploymentIF server = field(gui, "server");
        select(gui, "copyfailhost");
        press(field(gui, "deleteSelectedButton"));
        answer(JOptionPane.YES_OPTION);
        choose(gui, "rebootwarnhost", "deleteSelectedMenuItem");
        answer(JOptionPane.YES_OPTION);
        select(gui, "loghost");
        javax.swing.SwingUtilities.invokeLater(() -> gui.hostTable.dispatchEvent(new java.awt.event.KeyEvent(gui.hostTable,
                java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DELETE,
                java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        answer(JOptionPane.YES_OPTION);
        await("rows deleted", () -> call(() -> names(gui)).equals(List.of("linuxhost1", "linuxhost2", "winhost1"))
                || call(() -> new TreeSet(names(gui))).equals(new TreeSet(List.of("linuxhost1", "linuxhost2", "winhost1"))), 10);
        assertEquals(3, server.getSystems().size());
    }

    @Test
    @Order(16)
    void remove() throws Exception {
        DeployGUI gui = open("uninstallButton", "remove");
        act(gui, "linuxhost1", Status.STATUS_PASS);
        assertEquals(Set.of(), packages(gui, "linuxhost1"));
    }

    @Test
    @Order(17)
    void update() throws Exception {
        DeployGUI gui = open("updateButton", "update");
        act(gui, "winhost1", Status.STATUS_PASS);
        assertEquals(new TreeSet(List.of("HPOVSAMHA", "HPOVSAMJR")), packages(gui, "winhost1"));
    }

    @Test
    @Order(18)
    void updateAccess() throws Exception {
        DeployGUI gui = open("propertiesButton", "properties");
        select(gui, "linuxhost2");
        edt(() -> {
            int row = model(gui).findRowIndexByName("linuxhost2");
            gui.hostTable.editCellAt(row, gui.hostTable.getColumnCount() - 1);
            ((JComboBox) gui.hostTable.getEditorComponent()).setSelectedItem(com.hp.sanmgr.cs.deploy.ui.AddAccessSelection.DOMAIN);
            return null;
        });
        assertEquals(com.hp.sanmgr.cs.deploy.ui.AddAccessSelection.DOMAIN, gui.getAddAccessSelection(host(gui, "linuxhost2")));
        act(gui, "linuxhost2", Status.STATUS_PASS);
    }

    @Test
    @Order(19)
    void exit() throws Exception {
        DeployGUI gui = window(DeployGUI.class, w -> "properties".equals(w.getName()), 5);
        press(field(gui, "exitButton"));
        await("window to close", () -> !gui.isDisplayable(), 10);
    }
}
