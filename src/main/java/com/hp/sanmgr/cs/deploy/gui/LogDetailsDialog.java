/*
 * Shows a host's log lines in a read-only, always-scrolling text area inside a frame with Refresh,
 * Clear and Close buttons. The constructor builds the layout once, and a single SymAction listener
 * sends each button press to its handler by comparing the event source. Refresh and Clear work
 * through the DeployClient taken from the parent GUI to fetch or clear the host's log details. The
 * three add methods append text without removing what is already there. The text area starts
 * empty, so a caller fills it or the user presses Refresh.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.phluid.widget.I18nOptionPane;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

/**
 * Pop up a window displaying the log details of a host.
 * The text is wrapped in a scroll pane with both horizontal and vertical scroll bars.
 */
public class LogDetailsDialog extends JFrame {

	DeployClient client = null;
	DeployGUI gui = null;
    JScrollPane scrollPane = new JScrollPane();
    JTextArea text = new JTextArea(40, 80);
    JPanel buttonPanel = new JPanel();
    JButton refreshLogButton = new JButton();
    JButton clearLogButton = new JButton();
    JButton closeButton = new JButton();
    BevelBorder bevelBorder = new BevelBorder (BevelBorder.LOWERED);
    /**
     * Set once addNotify has added the insets, so that re-creating the peer after dispose does not
     * grow the frame a second time.
     */
    boolean frameSizeAdjusted = false;
    HostStatus host = null;
    String hostname = "";

    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.gui.resource.LogDetailsDialog");

    /**
     * Reads the host name and client before init, because init needs the host name for the title
     * and the parent's location for placement.
     */
    public LogDetailsDialog(DeployGUI parent, HostStatus host, boolean modal ) {
        this.gui = parent;
        this.host = host;
        this.hostname = host.getHostName();
        this.client = parent.getClient();
        init(true);
    }

    /**
     * The only caller passes true, so the Clear button is always added and wired.
     */
    private void init( boolean enableClearButton )
    {
        Object [] objs = { hostname };
        // Formats the localized title pattern with the host name as its only argument.
        String msg = MessageFormat.format(res.getString("text_dialog_title"), objs);
     	setTitle(msg);
        getContentPane().setLayout(new BorderLayout(0, 0));
        // Sets a fixed 700 by 500 content size; addNotify later adds the frame insets to it.
        setSize(700, 500);
        setVisible(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setOpaque(true);
	    scrollPane.setBorder(bevelBorder);
        getContentPane().add( "Center", scrollPane );
		text.setEditable(false);
		scrollPane.getViewport().add(text);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER , 5, 5 ));
        getContentPane().add("South", buttonPanel);
	    refreshLogButton.setText(res.getString("button_refresh_log"));
	    refreshLogButton.setToolTipText(res.getString("tooltip_button_refresh_log"));
	    refreshLogButton.setActionCommand("refresh");
	    clearLogButton.setText(res.getString("button_clear_log"));
	    clearLogButton.setToolTipText(res.getString("tooltip_button_clear_log"));
	    clearLogButton.setActionCommand("clear");
	    closeButton.setText(res.getString("button_close"));
	    closeButton.setToolTipText(res.getString("tooltip_button_close"));
	    closeButton.setActionCommand("Close");
		SymAction lSymAction = new SymAction();
		buttonPanel.add(refreshLogButton);
		refreshLogButton.addActionListener(lSymAction);
		if ( enableClearButton )
		{
		    buttonPanel.add(clearLogButton);
		    clearLogButton.addActionListener(lSymAction);
		}
        buttonPanel.add(closeButton);
		closeButton.addActionListener(lSymAction);

		// Centers the frame horizontally on the screen and places its top 100 pixels above the
		// GUI's top, but never higher than y = 5; for example, a GUI at y = 80 gives -20, which is
		// raised to 5.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Point guiLoc = gui.getLocation();
		int dialogWidth = (int)this.getSize().getWidth();
		int newY = (int)guiLoc.getY()-100;

		if ( newY < 5 )
		    newY = 5;
		int newX = (screenSize.width-dialogWidth) / 2;
		setLocation(newX, newY);
	}

   /**
    * Grows the frame by its insets once, when the native peer is created.
    */
   public void addNotify()
   {
       Dimension size = getSize();
       // Insets are only known once super.addNotify has created the peer, so the size is read
       // first and the insets are added afterwards.
       super.addNotify();
       if (frameSizeAdjusted)
           return;
		frameSizeAdjusted = true;
	   Insets insets = getInsets();
	   setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
   }

	class SymAction implements java.awt.event.ActionListener {

		public void actionPerformed(java.awt.event.ActionEvent event) {
			// we have more than one button which the event could come
			// from so use the source to determine the event take
			Object object = event.getSource();
			if (object == closeButton)
				closeButton_actionPerformed(event);
			else if (object == clearLogButton)
				clearLogButton_actionPerformed(event);
			else if (object == refreshLogButton)
				refreshLogButton_actionPerformed(event);
		}
	}

	void closeButton_actionPerformed(java.awt.event.ActionEvent event) {
		// Disposing releases the native window; showing the frame again creates a new peer, and
		// frameSizeAdjusted keeps that from resizing the frame.
		this.setVisible(false);
        this.dispose();
	}

	void clearLogButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		// Without a client nothing can be cleared, so an informational dialog is shown instead.
		if ( client == null )
		{
		    String message = res.getString("text_clear_disabled");
		    I18nOptionPane.showConfirmDialog( this, message, res.getString("text_title_clear_disabled"), 2, 2);
		    return;
		}

		Object [] objs = { hostname };
		String msg = MessageFormat.format(res.getString("text_clear_ok_prompt"), objs);
		int selection = I18nOptionPane.showConfirmDialog( this, msg, res.getString("text_title_verify_clear"), 2);
		// 2 is the cancel choice and -1 means the window was closed
		if ( selection == 2 || selection == -1 )
		    return;

		// The host's log details are cleared through the client before the text area is emptied.
		client.clearHostLogDetails(host);
		text.setText("");
	}

	void refreshLogButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		if ( client == null )
		{
		    String message = res.getString("text_clear_disabled");
		    I18nOptionPane.showConfirmDialog( this, message, res.getString("text_title_clear_disabled"), 2, 2);
		    return;
		}

		// Clears the area first because addTextFromStringArray only appends; without this step
		// each refresh would repeat the old lines.
		text.setText("");
		String [] details = client.getHostLogDetails(host);
		addTextFromStringArray( details );
	}

	/**
	 * append text to the current content of the JTextArea
	 */
	public void addText (String str) {
		text.append (str);
	}

	/**
	 * add the text from the specified file to the JTextArea
	 */

	public void addTextFromFile (String fileName) {
		// Declared outside the try so that finally can close the reader, which also closes the
		// FileReader it wraps.
		BufferedReader br = null;
		try {
			   FileReader fr = new FileReader (fileName);
			   br = new BufferedReader (fr);
			   String line = null;
				while ((line = br.readLine()) != null) {
					text.append(line + "\n");
				}
		} catch (FileNotFoundException fnf) {
			// A missing or unreadable file prints an error to standard output and keeps any lines
			// that were already appended.
			System.out.println(res.getString("error_file_notfound") + fnf);
		}catch (IOException ioe) {
			System.out.println(res.getString("error_file_io") + ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * add the text from the specified StringArray to the JTextArea
	 */

	public void addTextFromStringArray (String [] info) {
		// Each array entry is appended as its own newline-terminated line.
		for (int i=0; i < info.length; i++) {
			text.append(info[i] + "\n");
		}
	}
}
