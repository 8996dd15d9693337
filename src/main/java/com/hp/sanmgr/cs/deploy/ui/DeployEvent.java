/*
 * Holds one deploy status report for a host: an ID from the constants below, progress, status,
 * message text, a repair hint, an optional payload, the action and step names, an IP, a timestamp
 * and a list of warnings. The constructors chain to the six-argument form, which fills the rest
 * with empty strings, a null payload, time 0 and an empty warning list. After that, every field is
 * read and changed through plain getters and setters. It is Serializable, so the payload and the
 * warning elements must also be serializable for an instance to be written.
 */
package com.hp.sanmgr.cs.deploy.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class encapsulates all of the events that DeployClient can process
 */
public class DeployEvent implements Serializable {

	/**
	 * Meant to hold one of the ID_ constants below, and ID_UNKNOWN (-1) when built with the
	 * no-argument constructor.
	 */
	private int messageID;
	private String hostname;
	private int progress;
	/**
	 * Holds whatever int the caller passes, with no range check; the no-argument constructor uses
	 * ID_UNKNOWN here as well.
	 */
	private int status;
	private String message;
	private String hint;
	private Object payload;

	private String action;
	private String step;

	/**
	 * No constructor sets this, so it stays null until setIP is called; toString does not print
	 * it.
	 */
	private String ip;
	/**
	 * Milliseconds handed to java.util.Date in toString; the default 0 prints as the epoch in the
	 * local time zone.
	 */
	private long time;

	/**
	 * Never null: the constructor sets an empty list and setWarnings ignores null.
	 */
	private List warnings;

	public static final int ID_UNKNOWN = -1;
	public static final int ID_ADDHOST_BUSY = 1;
	public static final int ID_ADDHOST_FAIL = 4;
	public static final int ID_ADDHOST_PASS = 5;
	public static final int ID_ACTION_BUSY = 6;
	public static final int ID_ACTION_WARN = 7;
	public static final int ID_ACTION_ERROR = 8;
	public static final int ID_ACTION_FAIL = 9;
	public static final int ID_ACTION_PASS = 10;
	public static final int ID_ACTIVATE_CHANGE = 11;
	public static final int ID_ACTION_CANCEL = 12;
	public static final int ID_HOST_DELETE = 13;
	public static final int UNSUPPORTED_OS = 14;

	//--------------------------------------------------------------------------
	//constructor

	public DeployEvent() {
		// Defaults both the ID and the status to ID_UNKNOWN, with an empty hostname and message
		// and zero progress.
		this(ID_UNKNOWN, "", 0, ID_UNKNOWN, "", RepairHint.HINT_INDEX);
	}

	//--------------------------------------------------------------------------
	//constructor

	public DeployEvent(int id, String host, int prog, int stat, String msg) {
		this(id, host, prog, stat, msg, RepairHint.HINT_INDEX);
	}

	//--------------------------------------------------------------------------
	//constructor

	public DeployEvent(int id, String host, int prog, int stat, String msg, String hnt) {
		this.messageID = id;
		this.hostname = host;
		this.progress = prog;
		this.status = stat;
		this.message = msg;
		this.hint = hnt;
		this.payload = null;
		this.action = "";
		this.step = "";
		this.time = 0;
		// Starts empty; getWarnings hands out copies, so this list changes only when setWarnings
		// replaces it.
		this.warnings = new ArrayList(0);
	}

	//--------------------------------------------------------------------------

	public String toString() {

		String msg = "\nDeployEvent object:"+
			"\n  messageID: " + this.messageID +
			"\n  hostname: " + this.hostname +
			"\n  progress: " + this.progress +
			"\n  status: " + this.status +
			"\n  message: " + this.message +
			"\n  hint: " + this.hint +
			"\n  action: " + this.action +
			"\n  step: " + this.step +
			"\n  time: " + new Date(this.time).toString();

		// The payload line is appended only when a payload is present, so a null payload adds
		// nothing.
		if (this.payload != null) {
			msg += "\n  payload: \n" + this.payload.toString() + "\n";
		}

		return msg;
	}

	//--------------------------------------------------------------------------

	public int getID() {
		return messageID;
	}

	//--------------------------------------------------------------------------

	public void setID(int id) {
		this.messageID = id;
	}

	//--------------------------------------------------------------------------

	public String getHostname() {
		return this.hostname;
	}

	//--------------------------------------------------------------------------

	public void setHostname(String val) {
		this.hostname = val;
	}

	//--------------------------------------------------------------------------

	public int getProgress() {
		return this.progress;
	}

	//--------------------------------------------------------------------------

	public void setProgress(int val) {
		this.progress = val;
	}

	//--------------------------------------------------------------------------

	public int getStatus() {
		return this.status;
	}

	//--------------------------------------------------------------------------

	public void setStatus(int val) {
		this.status = val;
	}

	//--------------------------------------------------------------------------

	public String getMessage() {
		return this.message;
	}

	//--------------------------------------------------------------------------

	public void setMessage(String val) {
		this.message = val;
	}

	//--------------------------------------------------------------------------

	public String getHint() {
		return this.hint;
	}

	//--------------------------------------------------------------------------

	public void setHint(String val) {
		this.hint = val;
	}

	//--------------------------------------------------------------------------

	public Object getPayload() {
		return this.payload;
	}

	//--------------------------------------------------------------------------

	public void setPayload(Object val) {
		this.payload = val;
	}

	//--------------------------------------------------------------------------

	public String getAction() {
		return this.action;
	}

	//--------------------------------------------------------------------------

	public void setAction(String val) {
		this.action = val;
	}

	//--------------------------------------------------------------------------

	public String getStep() {
		return this.step;
	}

	//--------------------------------------------------------------------------

	public void setStep(String val) {
		this.step = val;
	}

	//--------------------------------------------------------------------------

	public String getIP() {
		return this.ip;
	}

	//--------------------------------------------------------------------------

	public void setIP(String val) {
		this.ip = val;
	}

	//--------------------------------------------------------------------------

	public long getTime() {
		return this.time;
	}

	//--------------------------------------------------------------------------

	public void setTime(long val) {
		this.time = val;
	}

	//--------------------------------------------------------------------------

	public java.util.List getWarnings() {
		// Returns a copy, so callers cannot change this event's list through the result; the
		// elements themselves are shared.
		return new ArrayList(this.warnings);
	}

	//--------------------------------------------------------------------------

	public void setWarnings(java.util.List aList) {
		// Stores the caller's list itself rather than a copy; a null argument leaves the current
		// list in place.
		if (aList != null)
			this.warnings = aList;
	}

	//--------------------------------------------------------------------------

} // end class DeployEvent
