/*
 * Holds the data for one row of a package table, where a row stands either for a package set or
 * for a single package with its installed and available versions. Integer column constants index
 * getColumn and setColumn, which let a table model read and write each cell generically. The typed
 * getters and isSelected read the same fields. isPkgSet comes from whether a package set was
 * supplied. It decides which description field carries the text and whether the caller's selection
 * is kept.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.PackageSet;

/**
 * PkgTableRow.
 * This represents a row of a table.
 * An install/update/fo pkgset/pkg shows up as a table row.
 * 
 */
public class PkgTableRow {
	/**
	 * Text for package-set rows; package rows leave it empty and put their text in description
	 * instead.
	 */
	public String setDescription;
	public String description;
	public InstallSelection selected;
	public Boolean isPkgSet;
	public InstallPackage installpkg;
	public InstallPackage availpkg;
	public PackageSet pkgSet;
	public PackageSet installedPkgSet;
	public String pkgid;

	/**
	 * Column indexes 0 to 8 used by getColumn and setColumn; length is their count.
	 */
	public static final int SETDESCRIPTION = 0;
	public static final int DESCRIPTION = 1;
	public static final int INSTALLED_VERSION = 2;
	public static final int AVAIL_VERSION = 3;
	
	public static final int SELECTED = 4;
	public static final int PKGID = 5;
	public static final int PKG = 6;
	public static final int PKGSET = 7;
	public static final int IS_PKGSET = 8;
	
	public static final int length = 9;

	/**
	 * PkgTableRow.
         * This constructor initializes package object references to null.
	 */
	public PkgTableRow() {

		setDescription = "";
		description = "";
		installpkg = null;
		pkgSet = null;
		isPkgSet = Boolean.FALSE;
		pkgid = "";
		selected = new InstallSelection();
	}

	/**
	 * PkgTableRow
	 */
	public PkgTableRow(String pkgid, PackageSet pkgSet, InstallPackage pkg,
		InstallPackage pkg2, InstallSelection sel, String des) {

		this.pkgSet = pkgSet;
		if (pkgSet == null) {
			isPkgSet = Boolean.FALSE;
		} else {
			isPkgSet = Boolean.TRUE;
		}
		installpkg = pkg;
		availpkg = pkg2;
		// This assignment only lasts for set rows; package rows replace it below with a fresh
		// InstallSelection, discarding sel.
		selected = sel;
		this.pkgid = pkgid;
		if (isPkgSet) {
			// des must not be null, since new String throws NullPointerException on null.
			setDescription = new String(des);
			description = "";
			selected = sel;
		} else {
			description = new String(des);
			setDescription = "";
			selected = new InstallSelection();
		}
	}

	/**
	 * getPkg
	 * Return the Package object if this row is a pkg.
	 * Null object if this row is not a pkg.
	 */
	public InstallPackage getPkg() {
		return (installpkg);
	}

	/**
	 * getPkgSet
	 * Return the PackageSet object if this row is a pkgset.
	 * Null object if this row is not a pkgset.
	 */
	public PackageSet getPkgSet() {
		return (pkgSet);
	}

	/**
	 * isPkgSet
	 */
	public boolean isPkgSet() {
		if (isPkgSet) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * getId
     */
    public String getId() {
        return pkgid;
    }

	/**
	 * isSelected
	 */
	public boolean isSelected() {
		// A row counts as selected only when a selection exists and is neither NOACTION nor
		// NOSELECTION.
		if (selected != null) {
			if (selected.getSelection().equals(InstallSelection.NOACTION)) {
				return false;
			} else if (selected.getSelection().equals(InstallSelection.NOSELECTION)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * getSelectedAction
	 */
	public String getSelectedAction() {
		// Returns the selection string only for a selected row, otherwise the empty string.
		if ((selected != null) && isSelected()) {
			return selected.getSelection();
		} else {
			return "";
		}
	}
	
	/**
	 * setInstalledPkgSet
	 */
	public void setInstalledPkgSet(PackageSet pkg) {
		installedPkgSet = pkg;
	}
	
	/**
	 * getInstalledPkgSet
	 */
	public PackageSet getInstalledPkgSet() {
		return installedPkgSet;
	}
	
	/**
	 * getColumn
	 */
	public Object getColumn(int col) {
		// Column numbers outside 0 to 8 match no case and return null.
		Object obj = null;

		switch(col) {
			case SETDESCRIPTION:
				obj = setDescription;
				break;
			case DESCRIPTION:
				obj = description;
				break;
			case INSTALLED_VERSION:
                // Version cells show the empty string when there is no package, otherwise the
                // version's toString.
                if (installpkg == null) { obj = ""; }
                else { obj = installpkg.getVersion().toString(); } 
                break;
			case AVAIL_VERSION:
                if (availpkg == null) { obj = ""; }
                else { obj = availpkg.getVersion().toString(); } 
				break;
			case SELECTED:
				obj = selected;
				break;
			case PKGID:
				obj = pkgid;
				break;
			case PKG:
				// Only the installed package is exposed as a column; availpkg has no column of its
				// own.
				obj = installpkg;
				break;
			case PKGSET:
				obj = pkgSet;
				break;
			case IS_PKGSET:
				obj = isPkgSet;
				break;
		}
		return obj;
	}


	/**
	 * setColumn
	 */
	public void setColumn(int col, Object obj) {

		switch(col) {
			case SETDESCRIPTION:
				setDescription = (String)obj;
				break;
			case DESCRIPTION:
				description = (String)obj;
				break;
			// Version columns are derived from the packages and cannot be written; these indexes,
			// like unknown ones, are ignored.
			case INSTALLED_VERSION:
				break;
			case AVAIL_VERSION:
				break;
			case SELECTED:
				selected = (InstallSelection)obj;
				break;
			case PKGID:
				pkgid = (String)obj;
				break;
			case PKG:
				installpkg = (InstallPackage)obj;
				break;
			case PKGSET:
				 pkgSet = (PackageSet)obj;
				break;
			case IS_PKGSET:
				isPkgSet = (Boolean)obj;
				break;
			default:
				break;
		}
	}
   
}
