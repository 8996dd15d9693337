/*
 * Lets a user choose, for one host, which component packages to install, update or remove, and
 * edit each package's configuration. showDialog records the HostStatus, fetches a PkgTableModel
 * from the DeployClient and keeps it, then initComponents builds a table of rows above a
 * CardLayout area with one configuration card per row. Selecting a row, or a change the model
 * reports through fireCfgChanged, swaps the visible card. OK starts disabled and is enabled by an
 * edit in column 4 or by a panel's fireContentChanged. Pressing OK pushes the chosen package sets
 * and changed configurations into the HostStatus, hands it back to the DeployGUI, closes the
 * contributors of selected rows and hides the dialog.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.InstallSelection;
import com.hp.sanmgr.cs.deploy.ui.PkgTableModel;
import com.hp.sanmgr.cs.deploy.ui.PkgTableRow;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Takes on four listener roles so the table model, the table's selection model and each package
 * configuration panel all report back to this one object.
 */
public class ModifyPkgDialog extends JDialog implements PkgCfgChangeListener,
     TableModelListener, ListSelectionListener, DeployClientPkgChangeListener {

    private JTable            table;
    /**
     * Null until showDialog fetches it or setPkgTableModel sets it; once set, every later
     * showDialog reuses it and asks the client for a new model only while this is null.
     */
    private PkgTableModel     model       = null;
    private JPanel            pkgPanel;
    private JPanel            cfgPanel;
    private JPanel            buttonPanel;
    private JPanel            emptyPanel;
    private JScrollPane       jPkgScrollPane;
    private JScrollPane       jCfgScrollPane;
    private JSplitPane        jSplitPane;
    private JButton           okButton;
    private JButton           cancelButton;
    private JButton           helpButton;
    /**
     * Only the OK button sets this true; showDialog clears it before building, so Cancel or
     * closing the window yields false.
     */
    private boolean           ok          = true;
    private DeployClient      client      = null;
    private DeployGUI         gui         = null;
    /**
     * Copied from the HostStatus in showDialog; hostname goes into the title and ip is passed when
     * each package's configuration panel is requested.
     */
    private String            hostname    = "";
    private String            ip          = "";
    private HostStatus        host        = null;
    /**
     * Maps row id to PkgCfgUIContributor for rows whose model supplies one; read when collecting
     * configuration and when closing contributors.
     */
    private HashMap           cfgUIContributors = null;
    /**
     * Passed to the client when a model is fetched, and replaced with the model's selection map
     * when OK is pressed.
     */
    private HashMap           userPkgSelectionMap = null;
    private JFrame            parent      = null;
    private LoggerIF          log         = null;

    public static final Resource
                              res         = new Resource
        ("com.hp.sanmgr.cs.deploy.gui.resource.ModifyPkgDialog");

    /**
     * Resolved once, when the class loads.
     */
    private static String     DIALOG_SPECIFIC_HELP_CONTEXT =
        res.getString("str_modify_component_help_context");

    /**
     * The content is not built here but on each showDialog, because it needs the host's model;
     * parent and gui hold the same window.
     */
    public ModifyPkgDialog(DeployGUI gui, DeployClient client, boolean modal) {
        super(gui, modal);
        parent = gui;
        this.gui = gui;
        this.client = client;
        cfgUIContributors = new HashMap();
        log = DeployClientFactory.getLog();
        // Closing the window goes through closeDialog, which closes contributors and disposes the
        // dialog while ok is still false.
        addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent evt) {
                  closeDialog();
              }
          });
    }

    private void initComponents() {
        pkgPanel       = new JPanel();
        emptyPanel     = new JPanel();
        // Shared card, named "empty", shown for rows that have no configuration to edit.
        emptyPanel.setPreferredSize(new Dimension(300, 200));
        jPkgScrollPane = new JScrollPane();
        jCfgScrollPane = new JScrollPane();
        table          = new JTable();
        cfgPanel       = new JPanel();
        buttonPanel    = new JPanel();
        okButton       = new JButton();
        helpButton     = new JButton();
        cancelButton   = new JButton();
        // A later showDialog builds the dialog anew, in place of what the last one built.
        getContentPane().removeAll();
        getContentPane().setLayout(new GridBagLayout());
        setTitle(new StringBuffer().append
                 (res.getString("title_single_host")).append(" ")
                 .append(hostname).toString());
        setName(res.getString("dialog_name"));

        pkgPanel.setLayout(new BorderLayout());
        pkgPanel.setBorder(new javax.swing.border.TitledBorder
                           ("Host Component Packages"));
        // Removing before adding keeps a rebuild over the same cached model from registering this
        // dialog a second time; the change-listener pair further down follows the same pattern.
        model.removeTableModelListener(this);
        model.addTableModelListener(this);
        table.setModel(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The JTable is new on each build, so this selection listener is never added twice to one
        // table.
        table.getSelectionModel().addListSelectionListener(this);
        table.setColumnModel(table.getColumnModel());
        table.setEditingColumn(1);
        table.setEditingRow(1);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setDefaultRenderer
            (String.class,            new TextRenderer());
        table.setDefaultRenderer
            (InstallSelection.class,  new InstallSelectionRenderer());
        table.setDefaultEditor
            (InstallSelection.class, new InstallSelectionEditor());

        // Columns cannot be dragged out of model order.
        table.getTableHeader().setReorderingAllowed(false);
        TableColumnModel tcm = table.getColumnModel();
        // Each column takes its width from the model and a multi-line header whose tooltip is
        // columnHeaders at the same index, so columnHeaders needs at least getColumnCount()
        // entries.
        for(int i=0; i < table.getColumnCount(); i++){
            TableColumn tc = tcm.getColumn(i);
            tc.setPreferredWidth(model.getColumnWidth(i));
            MultiLineHeaderRenderer mlhr = new MultiLineHeaderRenderer();
            mlhr.setToolTipText(model.columnHeaders[i]);
            tc.setHeaderRenderer(mlhr);
        }

        jPkgScrollPane.setViewportView(table);
        pkgPanel.add(jPkgScrollPane, BorderLayout.CENTER);
        pkgPanel.setPreferredSize(new Dimension(600, 300));

        cfgPanel.setLayout(new CardLayout());
        cfgPanel.setBorder(new javax.swing.border.TitledBorder
                           ("Configure Selected Package:"));

        // One card per non-null row, keyed by row id. If the contributor's panel is null or
        // getPkgCfgUI throws, the failure is only logged and a new empty panel is added under that id.
        for (int i = 0; i < model.getRowCount(); i++) {
            PkgTableRow row = (PkgTableRow)model.getRow(i);
            if ( row != null ) {
                String rowid = row.getId();
                PkgCfgUIContributor pkgCfgUIContributor =
                    model.getPackageUIContributor(rowid);
                if (pkgCfgUIContributor != null) {
                    cfgUIContributors.put(rowid, pkgCfgUIContributor);
                }
                JPanel cfgUIPanel = null;
                try {
                    // The contributor may be null here; the model is still asked for a panel, with
                    // this dialog as the PkgCfgChangeListener that can enable OK.
                    cfgUIPanel = model.getPkgCfgUI
                        (ip, this, pkgCfgUIContributor);
                } catch (Exception e) {
                    log.always(e, "error in " +
                               "ModifyPkgDialog.initComponents retrieving " +
                               "cfgUIPanel");
                }
                if (cfgUIPanel == null) {
                    cfgPanel.add(new JPanel(), rowid);
                } else {
                    cfgPanel.add(cfgUIPanel, rowid);
                }
                // Adding the same emptyPanel again on each row moves it rather than duplicating
                // it, so one "empty" card remains, last in order; if no row is non-null, no
                // "empty" card exists.
                cfgPanel.add(emptyPanel, "empty");
            }
        }

        cfgPanel.setPreferredSize(new Dimension(600, 300));
        model.unRegisterChangeListener(this);
        model.registerChangeListener(this);
        jCfgScrollPane.setViewportView(cfgPanel);

        jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pkgPanel,
                                    jCfgScrollPane);
        jSplitPane.setOneTouchExpandable(true);
        jSplitPane.setDividerLocation(0.5);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jSplitPane, gridBagConstraints);

        okButton.setToolTipText(res.getString("tooltip_ok"));
        okButton.setText(res.getString("button_ok"));
        // Stays disabled until a column-4 edit or a configuration panel reports a change through
        // fireContentChanged.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed();
            }
        });
        buttonPanel.add(okButton);

        helpButton.setToolTipText(res.getString("tooltip_help"));
        helpButton.setText(res.getString("button_help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed();
            }
        });
        buttonPanel.add(helpButton);

        cancelButton.setToolTipText(res.getString("tooltip_cancel"));
        cancelButton.setText(res.getString("button_cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack runs before setLocationRelativeTo so the dialog is centred using its final size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Hides only, without disposing or closing contributors; showDialog then returns false.
     */
    private void cancelButtonActionPerformed() {
        ok = false;
        setVisible(false);
    }

    private void helpButtonActionPerformed() {
        try{
            // A help failure is logged and the dialog stays open.
            DeployGUIFactory.displayHelpDialog
                (DIALOG_SPECIFIC_HELP_CONTEXT, this);
        } catch (Exception e) {
            log.always(e, res.getString("error_in_helpaction"));
        }
    }

    private void okButtonActionPerformed() {
        // ok must be true before closePkgCfgContributors, which stores configuration only when it
        // is set; packages and configuration are collected before the contributors are closed.
        ok = true;
        updateSelectedPackages();
        // Saved so a model fetched later, while model is null, starts from these choices.
        setUserPackageSelectionMap(model.getUserSelectionMap());
        closePkgCfgContributors();
        setVisible(false);
    }

    public void valueChanged(ListSelectionEvent e) {
        // -1 means the selection was cleared, and the card then stays as it was; the view index is
        // used as the model row directly, since no sorter is set on the table.
        int index = table.getSelectedRow();
        if (index < 0) {
            return;
        }

        PkgTableRow row = (PkgTableRow) model.getRow(index);
        String pkgid = row.getId();
        // Only package-set rows marked INSTALL or UPDATE show their own card; a row marked REMOVE,
        // for example, shows the empty card.
        if (row.isPkgSet() && (row.getSelectedAction().equals
                               (InstallSelection.INSTALL) ||
                               row.getSelectedAction().equals
                               (InstallSelection.UPDATE)) ) {
            ((CardLayout)cfgPanel.getLayout()).show(cfgPanel, pkgid);
        } else {
            ((CardLayout)cfgPanel.getLayout()).show(cfgPanel, "empty");
        }
    }

    /**
     * ok is false while the dialog is showing, so closing contributors here stores no
     * configuration on the host.
     */
    final void closeDialog() {
        closePkgCfgContributors();
        setVisible(false);
        dispose();
    }

    /**
     * Returns true only when OK was pressed: with a modal dialog show() blocks until the dialog is
     * hidden, so ok holds the user's choice. A null host or a failed model fetch shows an error
     * box and returns false without building the dialog.
     */
    public boolean showDialog(HostStatus host) {
        this.host      = host;

        if ( host == null ) {
            JOptionPane.showMessageDialog
                (this, res.getString("title_no_host_info"),
                 res.getString("str_error"),
                 JOptionPane.ERROR_MESSAGE);
            log.major(res.getString("error_no_hoststatus"));
            return false;
        } else {
            hostname  = host.getHostName();
            ip        = host.getIP();
        }

        ok        = false;

        try {
            // Fetched once; later calls reuse the cached model and its rows.
            if ( model == null ) {
                model = client.getPkgTableModel(host, userPkgSelectionMap);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog
                (this, res.getString("error_no_table_data"),
                 res.getString("str_error"),
                 JOptionPane.ERROR_MESSAGE);
            log.major(e, res.getString("error_in_get_table"));
            return false;
        }

        // Rebuilt on every call so the title and panels follow the current host.
        initComponents();
        this.show();

        return ok;
    }

    /**
     * Collects the sets of selected package-set rows whose action equals action: for REMOVE the
     * installed set (skipped when null), otherwise the row's own set. Whatever the action, it also
     * copies the changed configuration of each selected package-set row that has a contributor
     * into host, so the three calls from updateSelectedPackages may store the same configuration
     * three times. action must be non-null.
     */
    public ArrayList getSelectedPackages(String action) {

        ArrayList list = new ArrayList();

        for (int i = 0; i < model.getRowCount(); i++) {
            PkgTableRow row = (PkgTableRow) model.getRow(i);

            if ( row != null && row.isPkgSet() && row.isSelected() ) {
                PackageSet pkgSet = row.getPkgSet();
                if (row.getSelectedAction().equals(action)) {
                    if (action.equals(InstallSelection.REMOVE)) {
                        PackageSet instPkgSet = row.getInstalledPkgSet();
                        if ( instPkgSet != null ) {
                            list.add(instPkgSet);
                        }
                    } else {
                        list.add(pkgSet);
                    }
                }

                String rowid = row.getId();
                // A contributor error is logged; the row's package stays in the list.
                if (cfgUIContributors.containsKey(rowid)) {
                    try {
                        PkgCfgUIContributor ui = (PkgCfgUIContributor)
                            cfgUIContributors.get(rowid);
                        if (ui.isContentChanged()) {
                            Configuration cfgInfo = ui.getConfig();
                            if (cfgInfo != null) {
                                host.addPkgConfig(cfgInfo, rowid);
                                log.minor
                                    (new StringBuffer().append
                                     (res.getString("str_got_pkg_config_data"))
                                     .append(" ").append(rowid).append("\n")
                                     .append(cfgInfo.toString()).toString());
                            }
                        }
                    } catch (Exception e) {
                        log.always(e, res.getString("error_in_get_pkg_config"));
                    }
                }
            }
        }

        return list;
    }

    public void setUserPackageSelectionMap(HashMap userPkgSelectionMap) {
        this.userPkgSelectionMap = userPkgSelectionMap;
    }

    public HashMap getUserPackageSelectionMap() {
        return userPkgSelectionMap;
    }

    public void setPkgTableModel(PkgTableModel model) {
        this.model = model;
    }

    public PkgTableModel getPkgTableModel() {
        return this.model;
    }

    /**
     * Does nothing without a host or gui. Example: rows marked INSTALL A, UPDATE B and REMOVE C
     * add the sets of A and B to the host, remove C's installed set, then hand the updated host
     * back to the DeployGUI.
     */
    private void updateSelectedPackages() {
        if ( host != null && gui != null ) {
            host.addSelectedPackages(getSelectedPackages
                                     (InstallSelection.INSTALL));
            host.addSelectedPackages(getSelectedPackages
                                     (InstallSelection.UPDATE));
            host.removeSelectedPackages(getSelectedPackages
                                        (InstallSelection.REMOVE));
            gui.setHostStatus(host);
        }
    }

    // When OK was pressed, stores the configuration of each selected package on the host; always closes its contributor
    private void closePkgCfgContributors() {
        // Only selected rows are visited, so contributors of unselected rows are not closed here.
        // Unlike getSelectedPackages, a Configuration of size 0 is not stored. If getConfig
        // throws, close is skipped for that row and the loop goes on.
        for (int i=0; i < model.getRowCount(); i++) {
            PkgTableRow row = (PkgTableRow) model.getRow(i);
            if ( row != null && row.isSelected() ) {
                PkgCfgUIContributor ui = null;
                String rowid = row.getId();
                if (cfgUIContributors.containsKey(rowid)) {
                    ui = (PkgCfgUIContributor) cfgUIContributors.get(rowid);
                }
                if ( ui != null ) {
                    try {
                        Configuration cfgInfo = ui.getConfig();
                        if (ok && cfgInfo != null && cfgInfo.size() > 0) {
                            host.addPkgConfig(cfgInfo, rowid);
                            log.minor
                                ("ModifyPkgDialog.closePkgCfgContributors: " +
                                 "adding pkg config info for pkgid: " + rowid +
                                 " to host: " + host.getHostName() + "\n" +
                                 cfgInfo.toString());
                        }
                        ui.close();
                    } catch (Exception e) {
                        log.always
                        (e,"ModifyPkgDialog.closePkgCfgContributors: " +
                         "error in getConfig() or close() from cfgUiCOntributor");
                    }
                }
            }
        }
    }

    ////////////////////////// PkgCfgChangeListener methods:
    public void fireContentChanged() {
        // Once enabled, OK stays enabled for this build; only the next initComponents makes a
        // fresh, disabled button.
        okButton.setEnabled(true);
    }


    ////////////////////////// TableModelListener methods:
    public void tableChanged(TableModelEvent evt) {
        // Only events naming a real row and a real column count. Example: fireTableCellUpdated(2,
        // 4) enables OK, while fireTableRowsUpdated(2, 2) carries column ALL_COLUMNS (-1) and is
        // ignored, as are header-row and whole-table events.
        if (evt.getType() == TableModelEvent.UPDATE) {
            int row = evt.getFirstRow();
            if (row < 0) {
                return;
            }

            int col = evt.getColumn();
            if (col < 0) {
                return;
            }
            if (col == 4) {
                fireContentChanged();
            }
        }
    }


    ////////////////////////// DeployClientPkgChangeListener methods:
    public void fireCfgChanged(int index, PkgTableRow row) {

        // Applies the same card rule as valueChanged to the row the model reports, whether or not
        // it is the selected row, so the visible card follows the latest change; a negative index
        // is ignored.
        if (index < 0) {
            return;
        }

        String pkgid = row.getId();
        if (row.isPkgSet() && (row.getSelectedAction().equals
                               (InstallSelection.INSTALL) ||
                               row.getSelectedAction().equals
                               (InstallSelection.UPDATE)) ) {
            ((CardLayout)cfgPanel.getLayout()).show(cfgPanel, pkgid);
        } else {
            ((CardLayout)cfgPanel.getLayout()).show(cfgPanel, "empty");
        }
    }
}
