/*
 * Callback interface whose single no-argument method, fireCfgChanged, listeners implement.
 */
package com.hp.sanmgr.cs.deploy.gui;

public interface DeployClientCfgChangeListener {
    public void fireCfgChanged ();
}
