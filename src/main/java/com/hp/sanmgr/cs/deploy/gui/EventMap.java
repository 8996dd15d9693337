/*
 * Defines a category name and numeric codes that identify Deploy GUI events when they are stored.
 */
package com.hp.sanmgr.cs.deploy.gui;

/**
 * Used to define constants (coded values) for storing
 * Deploy GUI events.
 */
public class EventMap {
  /**
   * Category label stored alongside the codes below.
   */
  public static final String CAT = "DeployGUIEvent";
  /**
   * The codes from HOSTSTATUS to ACTIONSTART are single powers of two, each doubling the one
   * before.
   */
  public static final long HOSTSTATUS = 0x01;
  public static final long DONE = 0x02;
  public static final long GUICLOSED = 0x04;
  public static final long GUIUP = 0x08;
  public static final long GUIDONE = 0x10;
  public static final long CLUI = 0x20;
  public static final long CLUIDONE = 0x40;
  public static final long CONFIGCHANGE = 0x80;
  public static final long ACTIONSTART = 0x100;
  public static final long ACTIONSTOP = 0x101;
}
