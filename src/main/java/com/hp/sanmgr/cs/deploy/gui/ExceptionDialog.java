/*
 * Builds a non-modal, read-only table of DeployEvents and lets the user open the repair hint of
 * one of them. The constructor turns each event into one table row, in list order, and keeps the
 * list itself. showRepairHint later reads the event back by the selected row number, so row i of
 * the table must stay event i of the list. The Close button and the window's close box both
 * dispose the dialog.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.deploy.ui.DeployEvent;
import com.hp.sanmgr.cs.deploy.ui.RepairHint;
import com.hp.sanmgr.cs.deploy.ui.StatusLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the warnings and failures of the hosts after an action, one line per event: severity,
 * host, IP, time and message. The repair hint of the selected line opens in the help viewer.
 */
public class ExceptionDialog extends JDialog {

    private static final Resource res = new Resource( "com.hp.sanmgr.cs.deploy.gui.resource.ExceptionDialog" );
    private static final String[] COLUMNS = { res.getString( "column_severity" ), res.getString( "column_host" ),
                                              res.getString( "column_ip" ), res.getString( "column_time" ),
                                              res.getString( "column_message" ) };

    /**
     * Kept so showRepairHint can reach the event behind a row; the table is never sorted or
     * filtered, so view row and list index coincide.
     */
    private final ArrayList events;
    private final JTable table = new JTable();
    private final JButton hintButton = new JButton( res.getString( "button_repair_hint" ) );
    private final JButton closeButton = new JButton( res.getString( "button_close" ) );

    /**
     * @param events the DeployEvents to list (warnings with status 3, failures with status 2)
     * @param parent the GUI the dialog is placed over
     * @param title  the action the events belong to
     */
    public ExceptionDialog( ArrayList events, DeployGUI parent, String title ) {
        // false makes the dialog non-modal, so the GUI behind it stays usable while it is open.
        super( parent, title, false );
        this.events = events;

        DateFormat format = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM );
        // Rows are only shown; without this override DefaultTableModel would let every cell be
        // edited.
        DefaultTableModel model = new DefaultTableModel( COLUMNS, 0 ) {
            public boolean isCellEditable( int row, int column ) {
                return false;
            }
        };
        for ( int i = 0; i < events.size(); i++ ) {
            DeployEvent event = (DeployEvent) events.get( i );
            // A time of 0 is unset.
            String time = ( event.getTime() == 0 ) ? "" : format.format( new Date( event.getTime() ) );
            // The status goes in as a StatusLabel so the StatusLabelRenderer of column 0 can draw
            // it.
            model.addRow( new Object[] { new StatusLabel( event.getStatus() ), event.getHostname(),
                                         event.getIP(), time, event.getMessage() } );
        }
        table.setModel( model );
        table.getColumnModel().getColumn( 0 ).setCellRenderer( new StatusLabelRenderer() );
        // The message column shows its full text as a tooltip and starts 400 pixels wide;
        // AUTO_RESIZE_LAST_COLUMN then gives it whatever width the dialog gains or loses.
        table.getColumnModel().getColumn( 4 ).setCellRenderer( new TextRenderer() );
        table.getColumnModel().getColumn( 4 ).setPreferredWidth( 400 );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
        // The first event is preselected so the hint button works without a click; an empty list
        // gets no selection, as setRowSelectionInterval(0, 0) would throw on an empty table.
        if ( events.size() > 0 ) {
            table.setRowSelectionInterval( 0, 0 );
        }

        hintButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                showRepairHint();
            }
        } );
        closeButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                dispose();
            }
        } );
        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );
        buttonPanel.add( hintButton );
        buttonPanel.add( closeButton );

        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
        getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setSize( 800, 300 );
        setLocationRelativeTo( parent );
    }

    /**
     * Shows the repair hint of the selected event; the hint index when it has none.
     */
    private void showRepairHint() {
        String hint = null;
        // getSelectedRow gives -1 when nothing is selected, which skips the lookup and falls back
        // to the hint index.
        int row = table.getSelectedRow();
        if ( row >= 0 ) {
            hint = ( (DeployEvent) events.get( row ) ).getHint();
        }
        if ( ( hint == null ) || ( hint.length() == 0 ) ) {
            hint = RepairHint.HINT_INDEX;
        }
        HelpFileLoader loader = HelpFileLoader.getHelpViewerInstance();
        // Without a help viewer instance the button does nothing.
        if ( loader != null ) {
            loader.showContext( hint );
        }
    }
}
