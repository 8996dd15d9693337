package com.hp.sanmgr.cs.deploy.gui;

/**
 * Edits an AddAccessSelection cell (column 13 of the host table) with a combo box of its
 * selections, the counterpart of AddAccessSelectionRenderer. It is a DefaultCellEditor, as
 * PopupMouseAdapter expects of the host table's editor; the value stays an AddAccessSelection.
 */
public class AddAccessSelectionEditor extends InstallSelectionEditor {
}
