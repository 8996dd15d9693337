package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.PkgTableModel;
import com.hp.sanmgr.cs.deploy.ui.Status;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import static com.hp.sanmgr.cs.deploy.test.Screen.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts SimMenu in the test's working folder (a copy of conf/client), logged on to a component host,
 * and drives the windows its buttons open.
 */
abstract class ClientWindows {

    static SimMenu menu;
    /** How long an action may take: the simulator's take seconds, an agent's minutes. */
    static int actionSeconds = 60;

    /** Lays out the working folder with the client config's settings replaced, and starts SimMenu. */
    static void startMenu(String simulate, String remoteService) throws Exception {
        StandIns.delete(new File("config"));
        StandIns.delete(new File("logs"));
        for (File file : new File(StandIns.BASE, "conf/client/config").listFiles()) {
            Files.createDirectories(Path.of("config"));
            Files.copy(file.toPath(), Path.of("config", file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path config = Path.of("config/DeployClientConfig.prp");
        Files.writeString(config, Files.readString(config).replace("Simulate = true", "Simulate = " + simulate)
                .replace("RemoteService = false", "RemoteService = " + remoteService));
        Files.createDirectories(Path.of("logs"));
        Files.createDirectories(Path.of("help"));
        Files.copy(new File(StandIns.BASE, "target/help/deployhelp.jar").toPath(), Path.of("help/deployhelp.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        SimMenu.main(new String[] {"127.0.0.1"});
        menu = window(SimMenu.class, w -> true, 60);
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

    /** Opens Modify packages for the host and sets the package set's action; returns the dialog, still open. */
    static ModifyPkgDialog selectPackages(DeployGUI gui, String name, String set, String action) throws Exception {
        choose(gui, name, "changePkgMenuItem");
        ModifyPkgDialog dialog = window(ModifyPkgDialog.class, w -> true, 10);
        JTable table = field(dialog, "table");
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (set.equals(((PkgTableModel) table.getModel()).getRow(row).getId())) {
                    table.setRowSelectionInterval(row, row);
                    table.editCellAt(row, 4);
                    ((JComboBox) table.getEditorComponent()).setSelectedItem(action);
                }
            }
            return null;
        });
        return dialog;
    }

    /** Presses OK in the package dialog. */
    static void confirm(ModifyPkgDialog dialog) throws Exception {
        press(field(dialog, "okButton"));
        await("package dialog to close", () -> !dialog.isShowing(), 10);
    }

    /** Waits for the host's Step column to show a text that starts with the given one while the host is busy. */
    static void awaitStep(DeployGUI gui, String name, String text) throws Exception {
        await(name + " step " + text, () -> call(() -> {
            HostStatus host = host(gui, name);
            return host != null && (host.getStatus() == Status.STATUS_BUSY || host.getStatus() == Status.STATUS_PENDING)
                    && host.getProcessStep().startsWith(text);
        }), actionSeconds);
    }

    /** Runs the window's action on the hosts and waits for each to end with its status. */
    static void act(DeployGUI gui, String name, int status) throws Exception {
        select(gui, name);
        press(field(gui, "actionButton"));
        awaitStart(gui, name);
        awaitStatus(gui, name, status, actionSeconds);
        awaitActionsEnd(gui);
    }

    /** Waits for the server to drop its actions: a window opened before its last event shows the host busy. */
    static void awaitActionsEnd(DeployGUI gui) throws Exception {
        DeploymentIF server = field(gui, "server");
        await("actions to end", () -> call(() -> server.getActions().isEmpty()), actionSeconds);
    }

    /** Starts the window's action on the host, cancels it while it runs and waits for the host's row to end. */
    static void startAndCancel(DeployGUI gui, String name) throws Exception {
        select(gui, name);
        press(field(gui, "actionButton"));
        awaitStart(gui, name);
        Thread.sleep(3000);
        select(gui, name);
        press(field(gui, "cancelButton"));
        edt(() -> {
            gui.hostTable.clearSelection(); // as a progress event does while the user confirms
            return null;
        });
        answer(JOptionPane.YES_OPTION);
        await(name + " to end", () -> call(() -> edt(() -> !model(gui).getRow(model(gui).findRowIndexByName(name)).isBusy())), actionSeconds);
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

    /** The help window's page, once the help viewer shows one; the window is closed. */
    static JEditorPane helpPage() throws Exception {
        JFrame help = window(JFrame.class, w -> find(w, JEditorPane.class, p -> p.getPage() != null) != null, 10);
        return edt(() -> {
            help.dispose();
            return find(help, JEditorPane.class, p -> true);
        });
    }
}
