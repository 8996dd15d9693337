/*
 * Callback interface whose single method receives a row index and its PkgTableRow.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.PkgTableRow;

public interface DeployClientPkgChangeListener {
    public void fireCfgChanged (int row, PkgTableRow pkgrow);
}
