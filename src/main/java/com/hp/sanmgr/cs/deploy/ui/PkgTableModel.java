package com.hp.sanmgr.cs.deploy.ui;

import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.gui.DeployClientPkgChangeListener;
import com.hp.sanmgr.cs.deploy.gui.PkgCfgChangeListener;
import com.hp.sanmgr.cs.deploy.gui.PkgCfgUIContributor;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * PkgTableModel - Table model used to manage a list of package candidates.
 */
public class PkgTableModel extends AbstractTableModel implements TableModelListener 
{
	/**
	 * Target Host status and operating system data 
	 */
	protected HostStatus host = null;
	protected OperatingSystem os = null;
	
	/**
	 * Detailed packaging information mapped by package or package set id.
	 */
	protected HashMap pkgDetailMap = new HashMap();
	
	/**
	 * Table data
 	 */
	protected HashMap userPkgSelections = null;	
	protected volatile Vector rows;
	protected volatile int currentRow = 0;

    private LoggerIF log = null;

    /**
     * The set of components that need to know when the configuration for
     * this model changes.  These are also known as listeners.
     */
    private ArrayList configChangeListeners = new ArrayList();
	
	/**
	 * List of visible columns.  These are used to specify which columns 
	 * are visible to the JTable. 
	 */
 	 protected int[] visible = {
 		0,	// package set
		1,	// package
		2,	// installed version
		3,	// available version
 		4 	// selected
	 };
	
	
	/**
	 * Column names and types.   These are used to specify which columns 
	 * are visible to the JTable. 
	 */
	protected String[] columnNames;
	protected Class[] types;
	public String[] columnHeaders;
	public int[] columnWidths;

	/**
	 * isCoreSet compares against this id ignoring case.
	 */
	public static String CORE_SET_ID = "ovsam_agent";
	public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.PkgTableModel");

	/**
	 * Collection of all columns managed by this object. 
	 */
 	private static String[]	allColumnNames = { 
 		res.getString("column_package_set"),
		res.getString("column_package"), 
		res.getString("column_installed_version"),
		res.getString("column_available_version"), 
		res.getString("column_selected") 
	};

	private static Class[] allTypes = {
		String.class, 
		String.class, 
		String.class, 
		String.class, 
		InstallSelection.class 
	};
	
	public static String[] allColumnHeaders
	= { 
		res.getString("tooltip_package_set"),
		res.getString("tooltip_package"), 
		res.getString("tooltip_installed_version"),
		res.getString("tooltip_available_version"), 
		res.getString("tooltip_selected") 
	};
				
	/**
	 * Widths are indexed by full column number, like allColumnNames and allTypes.
	 */
	private int[] allColumnWidths	= {250, 250, 150, 150, 200};
	
	
	/**
	 * Constructor.
	 */
	public PkgTableModel()
	{
		createTableArrays(); 	// call after visible is set by subclasses
		rows = new Vector(); 
		log = DeployClientFactory.getLog();
	}
	
	
	/**
	 * Constructor.
	 */
	public PkgTableModel(OperatingSystem os, Set selectedPkgs, Set availablePkgs)
	{
		// this() builds the default five-column arrays, creates rows and gets the log, all of
		// which addPackageRows needs.
		this();
		this.os = os;
		// This layout has three columns: set, package and selected. The column arrays are rebuilt
		// next, and getValueAt and isCellEditable map view columns back to full indexes 0..4
		// through visible.
		visible = new int[] {
			0,	// package set
			1,	// package
			4 	// selected
		};

		createTableArrays(); 	// call after visible is set by subclasses
		userPkgSelections = null;

		addPackageRows(selectedPkgs, availablePkgs);
		// The model is registered after loading, so the events fired while rows are added never
		// reach tableChanged.
		addTableModelListener(this);
	}	
	
	
	public PkgTableModel(HostStatus host, 
						 List selectedPkgs,
						 List availablePkgs,
						 HashMap userPkgSelections
	)
	{
		this();
		this.host = host;
		// os must be set before rows are added, because addPkgSetRow and addPkgRow call
		// os.getId().
		this.os = host.getOperatingSystem();
		createTableArrays(); 	// call after visible is set by subclasses
		this.userPkgSelections = userPkgSelections;

		ArrayList installedPkgs = host.getInstalledPackages();
		// Entries equal to an installed set are removed from the caller's list itself, so a set
		// that is already installed is not also counted as selected.
		selectedPkgs.removeAll(installedPkgs);
		addPackageRows(installedPkgs, selectedPkgs, availablePkgs);

		addTableModelListener(this);
	}
	

	/**
	 * Loads the visible columns from the super column arrays.  
	 */
	private void createTableArrays() 
	{
		columnNames = new String[visible.length];
		types = new Class[visible.length];
		columnHeaders = new String[visible.length];
		columnWidths = new int[visible.length];
		
		for (int i = 0; i < visible.length; i++) {
			columnNames[i] = allColumnNames[visible[i]];
			types[i] = allTypes[visible[i]];
			columnHeaders[i] = allColumnHeaders[visible[i]];
			columnWidths[i] = allColumnWidths[visible[i]];
		}
	}

	/**
	*	Get column width
	*/
	public int getColumnWidth(int col) {
		return columnWidths[col];
	}

	/**
	*	Get total width
	*/
	public int getTotalWidth() {
		// With all five columns the total is 250+250+150+150+200 = 1000. With the three-column
		// layout it is 250+250+200 = 700.
		int width = 0;
		for (int i = 0; i < visible.length; i++){
			width += columnWidths[i];
		}
		return width;
	}

	public int getRowCount()
	 {
		return rows.size();
	}

    public int getColumnCount()
    {
        return visible.length;
    }

    public Object getValueAt(int row, int column)
    {
		return ((PkgTableRow)(rows.get(row))).getColumn(visible[column]);
	}
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		return types[column];
	}

	public boolean isCellEditable(int row, int colin)
	{
		int col = visible[colin];
		if (col == 4) {	// selected column
			PkgTableRow pkgRow = getRow(row);
			if (pkgRow == null){
				return false;
			}
			if ( pkgRow.isPkgSet() ) 
				return true;

			return false;
		}
		return false;
    }

    public void setValueAt(Object value, int row, int column) 
	{
		int col = visible[column];
		((PkgTableRow)(rows.get(row))).setColumn(col, value);
		setCurrentRow(row);
		// The event carries the full column index (4 for the selected column), not the view index,
		// and tableChanged filters on that value, so both must change together.
		fireTableCellUpdated(row, col);
    }
	
	public void addRow(String pkgid, PackageSet pkgSet,
					   InstallPackage pkg, 
				   	   InstallSelection selected,
				   	   String description
	)
	{
		// The installed copy is found by package id, so pkg must not be null. Without a host there
		// is no installed copy.
		PackageSet installSet = getHostInstalledPkgSet(pkg.getId());
		InstallPackage installPkg = getSinglePkg(installSet);

    	PkgTableRow pkgrow = new PkgTableRow(pkgid, pkgSet, installPkg,
											 pkg,
									   		 selected, description
		);
    	int row = rows.size();
    	rows.add(row, pkgrow);
    	fireTableDataChanged();
		setCurrentRow(row);
	}
	
	
	/**
	 * Given a package set id, see if it is installed on the host.
	 */	
	private PackageSet getHostInstalledPkgSet(String pkgid)
	{
		if (host == null)
			return null;
			
		ArrayList set = host.getInstalledPackages();
		if (set == null || set.size() == 0) 
			return null;
		
		Iterator it = set.iterator();
		while (it.hasNext()) {
			PackageSet tmp = (PackageSet)it.next();
			// Set ids are compared ignoring case.
			if (tmp != null && tmp.getId().equalsIgnoreCase(pkgid))
				return tmp;
		}
		return null;
	}
	
	 /**
     * Return a table row given its index
     *
     * @param index native index into PkgTableModel
     * @return instance of PkgTableRow for specified index
     */
    public PkgTableRow getRow(int index)
    {
		// An out-of-range index, or a row that is not a PkgTableRow, yields null.
		if (index < 0 || index > rows.size() - 1) 
			return null;
		
    	PkgTableRow row = null;
		Object o = rows.get(index);
		if (o instanceof PkgTableRow)
			row = (PkgTableRow)o;
    	
		return row;
    }
	
    public int findNextEmptyRow()
    {
		// Returns the first row whose id is null or empty, else the append position. For ids ["a",
		// "", "b"] it returns 1; for ["a", "b"] it returns 2.
		int nextRow = -1; // return value
    	for(int i=0; i<rows.size(); i++) {
    		PkgTableRow rowData = (PkgTableRow)rows.get(i); 
    		String pkgid = rowData.getId();
			if(pkgid == null || pkgid.length() == 0) {
				nextRow = i;
				break;
			}
    	}
		if (nextRow == -1)
			nextRow = rows.size();

		return nextRow;
    }
		
    /**
     * remove row from model
     *
     * @param index index of the row to remove
     */
    public void removeRow(int index)
    {
		rows.removeElementAt(index);
    	fireTableRowsDeleted(index, index);
		
		// After a removal the current row moves to the previous row. Removing row 0 gives -1,
		// which setCurrentRow turns into 0.
		int newRow = index -1;
    	setCurrentRow(newRow);
    }
	
    /**
     * get newRow/record index
     *
     * @return int
     */
	public int getCurrentRow()
	{
		return currentRow;
	}

	/**
	 * size
	 */
	public int size()
	{
		return rows.size();
	}
	
    /**
     * set newRow/record index
     *
     * @param tmpRow newRow/record index
     */
	public void setCurrentRow(int tmpRow)
	{
		// Any out-of-range index, including any index on an empty table, resets the current row to
		// 0.
		if (tmpRow >= 0 && tmpRow < rows.size())
			currentRow = tmpRow;
		else currentRow = 0;
	}

	/**
	 * Load the data into the table model.
	 */
	private void addPackageRows( 
		List installedPkgs, 
		List selectedPkgs, 
		List availablePkgs 
		)
	{
		//
		//	The hash sets to track the various sets of packages involved in managing this
		//	list.  We uses sets to eliminate duplicates by id.
		//
		HashSet allPkgSetID = new HashSet();
		HashSet allPkgID = new HashSet();
	
		//
		// installed package details
		//
		HashSet installedPkgSetID = new HashSet();
		HashMap installedPkgSetMap = new HashMap();
		HashSet installedPkgID = new HashSet();
		HashMap installedPkgMap = new HashMap();

		Iterator iit = installedPkgs.iterator();

		while (iit.hasNext()){
			PackageSet instSet = null;
			Object o = iit.next();
			if (o instanceof PackageSet)
				instSet = (PackageSet)o;

			if (instSet != null) {
				// Set ids are keyed with any version suffix stripped, so several versions of one
				// set collapse to one key and the last one read wins. Package ids inside the sets
				// are used as given.
				String instpkgsetid = getPkgId(instSet);
				allPkgSetID.add(instpkgsetid);
				installedPkgSetID.add(instpkgsetid);
				installedPkgSetMap.put(instpkgsetid, instSet);
			
				//
				// installed package details
				//
				Set instPkgs = instSet.getPackages();
				if ( !(instPkgs == null || instPkgs.size() == 0) ){
					Iterator ipit = instPkgs.iterator();
					while(ipit.hasNext()) {
						InstallPackage instPkg = (InstallPackage) ipit.next();
						if (instPkg == null) 
							continue;
						String instpkgid = instPkg.getId();
						allPkgID.add(instpkgid);
						installedPkgID.add(instpkgid);
						installedPkgMap.put(instpkgid, instPkg);
					}
				}
			} else {
				// Entries that are not a PackageSet are logged and skipped rather than failing the
				// load.
				log.medium("PkgTableModel.addPackageRows(install) expected PackageSet but found: "+o.toString());
			}
		}

		//
		// available package details
		//
		HashSet availablePkgSetID = new HashSet();
		HashMap availablePkgSetMap = new HashMap();

		HashSet availablePkgID = new HashSet();
		HashMap availablePkgMap = new HashMap();

		Iterator ait = availablePkgs.iterator();

		while (ait.hasNext()){
			PackageSet availSet = null;
			Object o = ait.next();
			if (o instanceof PackageSet)
				availSet = (PackageSet)o;

			if (availSet != null) {
				String availpkgid = getPkgId(availSet);
				allPkgSetID.add(availpkgid);
				availablePkgSetID.add(availpkgid);
				availablePkgSetMap.put(availpkgid, availSet);
			
				//
				// available package details
				//
				Set availPkgs = availSet.getPackages();
				if ( !(availPkgs == null || availPkgs.size() == 0) ){
					Iterator ipit = availPkgs.iterator();
					while(ipit.hasNext()) {
						InstallPackage availPkg = (InstallPackage) ipit.next();
						if (availPkg == null) 
							continue;
						String availPkgId = availPkg.getId();
						allPkgID.add(availPkgId);
						availablePkgID.add(availPkgId);
						availablePkgMap.put(availPkgId, availPkg);
					}
				}
			} else {
				log.medium("PkgTableModel.addPackageRows(available) expected PackageSet but found: "+o.toString());
			}
		}
		
		//
		// selected package details
		//
		HashSet selectedPkgSetID = new HashSet();
		HashMap selectedPkgSetMap = new HashMap();

		HashSet selectedPkgID = new HashSet();
		HashMap selectedPkgMap = new HashMap();

		Iterator sit = selectedPkgs.iterator();

		while (sit.hasNext()){
			PackageSet selectSet = null;
			Object o = sit.next();
			if (o instanceof PackageSet)
				selectSet = (PackageSet)o;

			if (selectSet != null) {
				String selectpkgid = getPkgId(selectSet);
				selectedPkgSetID.add(selectpkgid);
				selectedPkgSetMap.put(selectpkgid, selectSet);
			
				//
				// selected package details
				//
				Set selectedPkgSet = selectSet.getPackages();
				if ( !(selectedPkgSet == null || selectedPkgSet.size() == 0) ){
					Iterator ipit = selectedPkgSet.iterator();
					while(ipit.hasNext()) {
						InstallPackage selectedPkg = (InstallPackage) ipit.next();
						if (selectedPkg == null) 
							continue;
						String selectedpkgid = selectedPkg.getId();
						allPkgID.add(selectedpkgid);
						selectedPkgID.add(selectedpkgid);
						selectedPkgMap.put(selectedpkgid, selectedPkg);
					}
				}
			} else {
				log.medium("PkgTableModel.addPackageRows(selected) expected PackageSet but found: "+o.toString());
			}
		}
	
		ArrayList pkgSetOrder = DeployClientPackageDetail.getSetOrder();
		
		//
		// Process these in package set order so the have the same look as this list.
		//
		for (int si = 0; si < pkgSetOrder.size(); si++) {
			
			//
			// There is no way to guarantee that a package set read from the configuration file
			// is consistent accross releases, nor is there a way to guarantee that a package set
			// has been installed consistent with the configuration file. Instead, do a lookup
			// of everything that matters and consider anything missing or additional in 
			// determining whether it is appropriate to show and set of a packages in a package
			// set.
			//
			
			String currentPkgSetId = (String) pkgSetOrder.get(si);
			boolean isInstalled = installedPkgSetID.contains(currentPkgSetId);
			boolean isSelected = selectedPkgSetID.contains(currentPkgSetId);
			boolean isAvailable = availablePkgSetID.contains(currentPkgSetId);

			PackageSet pkgSet = null;
			PackageSet instPkgSet = null;
			PackageSet availPkgSet = null;
			PackageSet selPkgSet = null;
			InstallPackage instPkg = null;
			InstallPackage availPkg = null;
			InstallPackage singlePkg = null;
			if (isAvailable) {
				availPkgSet = (PackageSet)availablePkgSetMap.get(currentPkgSetId);
			}
			if (isSelected) {
				selPkgSet = (PackageSet)selectedPkgSetMap.get(currentPkgSetId);
			}
			if (isInstalled) {
				instPkgSet = (PackageSet)installedPkgSetMap.get(currentPkgSetId);
			}

			// When a set appears in several lists, the row shows the available copy first, then
			// the selected copy, then the installed copy. Set ids in the order list that appear in
			// no list get no row.
			if (isAvailable) {
				pkgSet = availPkgSet;
			} else if (isSelected) {
				pkgSet = selPkgSet;
			} else if (isInstalled) {
				pkgSet = instPkgSet;
			} else {
				//
				// Must be a mismatch of configuration file and installed package sets.
				// Throw this one away for now.
				//
				continue;
			}

			if (pkgSet != null) {
				//
				//	It it is installed, but there is nothing available, then don't consider it
				//	selected. This prevents attempts at updating somethings that couldn't be added.
				//
				if (isInstalled && !isAvailable) {
					isSelected = false;
				}
				
				//
				// Selected user action will allow the user to de-select these packages.
				//
				String userSetSelection = getUserSelection(currentPkgSetId);
				// A stored user choice always wins. Otherwise a default is computed and stored, so
				// later loads reuse it.
				if (userSetSelection == null) {
					if (isSelected) {
						userSetSelection = InstallSelection.INSTALL;
					} else {
						// isSelected is false on this path. The result is true only when the set
						// is installed, something is available, and an available id is missing or
						// newer. For example, installed {a} and available {a, b} gives INSTALL.
						if (areUpdatesNeeded(isSelected, instPkgSet, availPkgSet)) {
							userSetSelection = InstallSelection.INSTALL;	// update will be considered during install action
						} else {
							userSetSelection = InstallSelection.NOACTION;
						}
					}
					setUserSelection(currentPkgSetId, userSetSelection);
				}
							
				if (pkgSet.getPackages().size() == 1) {
					//
					// A set with a single package is shown as one row.
					// Remove it from the other list if it is in any of them.
					//
					singlePkg = getSinglePkg(pkgSet);
					if (singlePkg != null) {
						String singlePkgId = singlePkg.getId();
						instPkg = (InstallPackage)installedPkgMap.get(singlePkgId);
						availPkg = (InstallPackage)availablePkgMap.get(singlePkgId);
						
						//
						// Remove it from all hash maps and sets to so that it is not used
						// in the remaining packages in the list.
						//
						installedPkgID.remove(singlePkgId);
						installedPkgMap.remove(singlePkgId);
	
						availablePkgID.remove(singlePkgId);
						availablePkgMap.remove(singlePkgId);
	
						selectedPkgID.remove(singlePkgId);
						selectedPkgMap.remove(singlePkgId);
						
						allPkgID.remove(singlePkgId);
					}
				}
				
				//
				//	Add the package set row.
				//
				String[] actionStr = null;
				// The core set offers no REMOVE action.
				if ( isCoreSet(currentPkgSetId) ) {
					actionStr = new String[] {InstallSelection.NOACTION, InstallSelection.INSTALL };
				} else {
					actionStr = new String[] {InstallSelection.NOACTION, InstallSelection.INSTALL, InstallSelection.REMOVE };
				}
				addPkgSetRow(currentPkgSetId, pkgSet, instPkgSet, userSetSelection, instPkg, availPkg, actionStr);
				
				//
				//	Load the package detail for the set.
				//
				ArrayList pkgOrder = DeployClientPackageDetail.getPkgOrder(currentPkgSetId);	
				// Package rows are added only when the order list names more than one package.
				// Otherwise the set's installed packages stay in the pools. Unless the
				// single-package step removed them, they end up under the Unknown set.
				if (pkgOrder != null && pkgOrder.size() > 1) {	
					
					//
					// Add rows for the individual packages.
					//
					// If those rows are in the pkgSet list, then use those attributes, otherwise, act as if
					// they are unknown.
					//

					for (int ri = 0; ri < pkgOrder.size(); ri++) {
						String currentPkgId = (String) pkgOrder.get(ri);
						
						// Every configured package gets a row, even when it is neither installed
						// nor available; both halves are then null.
						instPkg = (InstallPackage) installedPkgMap.get(currentPkgId);
						availPkg = (InstallPackage) availablePkgMap.get(currentPkgId);
						
						addPkgRow(currentPkgId, instPkg, availPkg);
						
						//
						// Remove it from the global lists now that it has been dealt with.
						//
						availablePkgID.remove(currentPkgId);
						availablePkgMap.remove(currentPkgId);

						installedPkgID.remove(currentPkgId);
						installedPkgMap.remove(currentPkgId);

						selectedPkgID.remove(currentPkgId);
						selectedPkgMap.remove(currentPkgId);

						allPkgID.remove(currentPkgId);
					}
					
					//
					//	We have taken responsibility for setting up this set, so schedule it to be
					//	removed from the set lists.
					//
					installedPkgSetMap.remove(currentPkgSetId);
					installedPkgSetID.remove(currentPkgSetId);					
					if (instPkgSet != null)  {
						//
						// Remove the pieces of the set from the remaining lists.
						//
						Iterator instpkgsetit = instPkgSet.getPackages().iterator();
						while (instpkgsetit.hasNext()) {
							String instpkgid = ((InstallPackage)instpkgsetit.next()).getId();
							installedPkgID.remove(instpkgid);
							installedPkgMap.remove(instpkgid);
						}
						instPkgSet = null;
					}

					//
					//	Remove things from the available list as well.
					//
					
					availablePkgSetMap.remove(currentPkgSetId);
					availablePkgSetID.remove(currentPkgSetId);					
					if (availPkgSet != null) {
						//
						//	Remove all the components of this set from the lists
						//	of individual items that remain to be dealt with.
						//
						Iterator availpkgsetit = availPkgSet.getPackages().iterator();
						while (availpkgsetit.hasNext()) {
							String availpkgid = ((InstallPackage)availpkgsetit.next()).getId();
							availablePkgID.remove(availpkgid);
							availablePkgMap.remove(availpkgid);	
						}
						availPkgSet = null;
					}
					
					//
					//	Remove things from the selected list.
					//
					selectedPkgSetMap.remove(currentPkgSetId);
					selectedPkgSetID.remove(currentPkgSetId);					
					if (selPkgSet != null) {
						Iterator selpkgsetit = selPkgSet.getPackages().iterator();
						while (selpkgsetit.hasNext()) {
							String selpkgid = ((InstallPackage)selpkgsetit.next()).getId();
							selectedPkgID.remove(selpkgid);
							selectedPkgMap.remove(selpkgid);
						}
					}
					selPkgSet = null;
				}
			}
		}
		
		// If every installed package has been placed, no Unknown set row is added.
		if (installedPkgID.size() == 0)
			return;
			
		//
		//	Add an unknown set for all the remaining installed packages.
		//
		PackageSet otherSet = new PackageSet("unknown", new HashSet());
		String setDescription = "Unknown";
		addPkgSetRow(setDescription, otherSet, otherSet, InstallSelection.NOACTION, null, null, null);

		// HashSet iteration order is unspecified, so the order of the Unknown package rows may
		// vary between loads.
		Iterator remainIt = installedPkgID.iterator();
		while (remainIt.hasNext()) {

			String remainingPkgId = (String) remainIt.next();
			InstallPackage remainingPkg = (InstallPackage) installedPkgMap.get(remainingPkgId);
			addPkgRow(remainingPkgId, remainingPkg, null);
		}
	}

	private boolean isCoreSet(String id) {
		if (id.equalsIgnoreCase(CORE_SET_ID)) 
			return true;
		return false;
	}
	
	
	/**
	 * Utility routine to add package set rows to package table
	 */
	private void addPackageRows( 
		Set selectedPkgs, 
		Set availablePkgs 
		)
	{
		//
		//	The hash sets to track the various sets of packages involved in managing this
		//	list.  We uses sets to eliminate duplicates by id.
		//
		HashSet allPkgSetID = new HashSet();

		//
		// available package details
		//
		HashSet availablePkgSetID = new HashSet();
		HashMap availablePkgSetMap = new HashMap();

		Iterator ait = availablePkgs.iterator();

		while (ait.hasNext()){
			PackageSet availSet = null;
			Object o = ait.next();
			if (o instanceof PackageSet)
				availSet = (PackageSet)o;

			if (availSet != null) {
				String availpkgid = getPkgId(availSet);
				allPkgSetID.add(availpkgid);
				availablePkgSetID.add(availpkgid);
				availablePkgSetMap.put(availpkgid, availSet);
			} else {
				log.medium("PkgTableModel.addPackageRows(available) expected PackageSet but found: "+o.toString());
			}
		}
		
		//
		// selected package details
		//
		HashSet selectedPkgSetID = new HashSet();
		HashMap selectedPkgSetMap = new HashMap();

		Iterator sit = selectedPkgs.iterator();

		while (sit.hasNext()){
			PackageSet selectSet = null;
			Object o = sit.next();
			if (o instanceof PackageSet)
				selectSet = (PackageSet)o;

			if (selectSet != null) {
				String selectpkgid = getPkgId(selectSet);
				allPkgSetID.add(selectpkgid);
				selectedPkgSetID.add(selectpkgid);
				selectedPkgSetMap.put(selectpkgid, selectSet);
			} else {
				log.medium("PkgTableModel.addPackageRows(selected) expected PackageSet but found: "+o.toString());
			}
		}
	
		ArrayList pkgSetOrder = DeployClientPackageDetail.getSetOrder();
		
		//
		// Process these in package set order so the have the same look as this list.
		//
		for (int si = 0; si < pkgSetOrder.size(); si++) {
			
			//
			// There is no way to guarantee that a package set read from the configuration file
			// is consistent accross releases, nor is there a way to guarantee that a package set
			// has been installed consistent with the configuration file. Instead, do a lookup
			// of everything that matters and consider anything missing or additional in 
			// determining whether it is appropriate to show and set of a packages in a package
			// set.
			//
			
			String currentPkgSetId = (String) pkgSetOrder.get(si);
			boolean isSelected = selectedPkgSetID.contains(currentPkgSetId);
			boolean isAvailable = availablePkgSetID.contains(currentPkgSetId);

			PackageSet availPkgSet = null;
			if (isAvailable) {
				availPkgSet = (PackageSet)availablePkgSetMap.get(currentPkgSetId);
			}

			// Without a host only available sets are shown. A selected set that is not available,
			// or a set missing from the order list, gets no row.
			if (isAvailable) {
			} else {
				//
				// Must be a mismatch of configuration file and available package sets
				// or a mismatch of selected and available. Throw this one away for now.
				//
				continue;
			}

			//
			//	If there is nothing available, then don't consider it selected.
			//
			if (!isAvailable) {
				isSelected = false;
			}

			//
			// Selected user action will allow the user to de-select these packages.
			//
			String userSetSelection = getUserSelection(currentPkgSetId);
			if (userSetSelection == null) {
				if (isSelected) {
					userSetSelection = InstallSelection.INSTALL;
				} else {
					userSetSelection = InstallSelection.NOACTION;
				}
				setUserSelection(currentPkgSetId, userSetSelection);
			}
						
			
			//
			//	Add the package set row.
			//
			String[] actionStr = null;
			// Without a host nothing can be removed. The core set offers only INSTALL; other sets
			// offer NOACTION or INSTALL.
			if ( isCoreSet(currentPkgSetId) ) {
				actionStr = new String[] { InstallSelection.INSTALL };
			} else {
				actionStr = new String[] { InstallSelection.NOACTION, InstallSelection.INSTALL };
			}
			addPkgSetRow(currentPkgSetId, availPkgSet, null, userSetSelection, null, null, actionStr);
			
			//
			//	Load the package detail for the set.
			//
			ArrayList pkgOrder = DeployClientPackageDetail.getPkgOrder(currentPkgSetId);	
			if (pkgOrder != null && pkgOrder.size() > 1) {	
				
				Set availPkgs = availPkgSet.getPackages();
				
				//
				// Add rows for the individual packages that are available in the set.
				//

				for (int ri = 0; ri < pkgOrder.size(); ri++) {
					String currentPkgId = (String) pkgOrder.get(ri);
						
					//
					// Try to match up a package id from the set with a package id from the pkgOrder.
					//
					InstallPackage availPkg = null;
					boolean isAnAvailablePkg = false;
					Iterator pidit = availPkgs.iterator();
					while (pidit.hasNext()) {
						availPkg = (InstallPackage)pidit.next();
						if (availPkg == null) 
							continue;
						String availPkgId = availPkg.getId();
						// This is a prefix match, so order id "abc" matches "abc" with a version
						// suffix but also "abcd". The first match in the set's iteration order is
						// used, and unmatched order ids get no row.
						if (availPkgId.startsWith(currentPkgId)) {
							isAnAvailablePkg = true;
							break;
						}
					}
					if (isAnAvailablePkg) {
						addPkgRow(currentPkgId, null, availPkg);
					}					
				}
				
				//
				//	We have taken responsibility for setting up this set, so schedule it to be
				//	removed from the set lists.
				//
				availablePkgSetID.remove(currentPkgSetId);					
				availPkgSet = null;

				selectedPkgSetID.remove(currentPkgSetId);					
			}
		}
	}
	

	private void addPkgSetRow( 
		String pkgsetid, 
		PackageSet pkgSet, 
		PackageSet instPkgSet, 
		String selection,
		InstallPackage instPkg,
		InstallPackage availPkg,
		String[] actionStr
		)
	{
		//
		// Support action support in the UI (new install, upgrade and the ability to select.
		//
		InstallSelection actions = null;
		// Sets whose id starts with this prefix are limited to NOACTION, whatever actionStr says.
		if (pkgsetid.startsWith("HPOVSAMHostAgt")) {
			actions = new InstallSelection(new String[]{InstallSelection.NOACTION}, selection);
		} else {
			if (actionStr == null) {
				actions = new InstallSelection(InstallSelection.ALL, selection);
			} else {
				actions = new InstallSelection(actionStr, selection);
			}
		}

		//
		//	Set the description.
		//	Use the description for this set; if there is no detail for it, use the id
		//	for the description.
		//
		String pkgSetDescription = pkgsetid;
		// The description falls back to the id when there is no detail. Found details are cached
		// in pkgDetailMap, which is what getPackageDetail reads.
		DeployClientPackageDetail pkgSetDetail = DeployClientPackageDetail.getPackageDetails(pkgsetid, os.getId());
		if (pkgSetDetail != null) {
			pkgSetDescription = pkgSetDetail.getPkgDescription();
			pkgDetailMap.put(pkgsetid, pkgSetDetail);
		}
		
		PkgTableRow currentPkgSetRow = new PkgTableRow(pkgsetid, pkgSet, instPkg, availPkg, actions,
			pkgSetDescription
		);
		currentPkgSetRow.setInstalledPkgSet(instPkgSet);

		int row = rows.size();
    	rows.add(row, currentPkgSetRow);
    	fireTableDataChanged();
		setCurrentRow(row);

	}
	
	
	private void addPkgRow( 
		String pkgid,
		InstallPackage instPkg,
		InstallPackage availPkg
		)
	{
		//
		// Support action support in the UI (new install, upgrade and the ability to select.
		//
		InstallSelection actions = new InstallSelection();
	
		//
		//	Look up the description for this row.
		//
		String pkgDescription = pkgid; 		// id in the absence of description
		DeployClientPackageDetail pkgDetail = DeployClientPackageDetail.getPackageDetails(pkgid, os.getId());
		if (pkgDetail != null) {
			pkgDescription = pkgDetail.getPkgDescription();
			pkgDetailMap.put(pkgid, pkgDetail);
		}
		
		PkgTableRow currentPkgRow = new PkgTableRow(pkgid, null, instPkg, availPkg, actions,					
			pkgDescription
		);

		int row = rows.size();
    	rows.add(row, currentPkgRow);
    	fireTableDataChanged();
		setCurrentRow(row);

	}


    /**
     * Static utility routine to get the single package in a package set.
     * @param pkgSet to use to extract a single package from
     * @return first package in the set or null if the set is empty.
     */
    public static InstallPackage getSinglePkg(PackageSet pkgSet)
	{
		if (pkgSet == null) 
			return null;
		
		Set set = pkgSet.getPackages();
		if (set == null || set.size() == 0) 
			return null;
		
		// "First" follows the set's iteration order, which is arbitrary for a hash-based set.
		Iterator it = set.iterator();
		InstallPackage pkg = null;
		if (it.hasNext()) {
			pkg = (InstallPackage)it.next();
		}
		return pkg;		
	}
	
    
	private String getUserSelection(String setid) 
	{
		String userSel = null;
		// Returns null when there is no map, the map is empty, or the set id has no entry.
		if (userPkgSelections == null || userPkgSelections.size() == 0) 
			return null;
		
		if (userPkgSelections.containsKey(setid)) {
			userSel = (String) userPkgSelections.get(setid);
		}
		return userSel;
	}
	
	private void setUserSelection(String setid, String selection) 
	{
		// The map is created lazily. When it was handed in by the constructor, writes go into the
		// caller's map.
		if (userPkgSelections == null) {
			userPkgSelections = new HashMap();
		}
		userPkgSelections.put(setid, selection);
	}
	
	public HashMap getUserSelectionMap()
	{
		// This returns the live map, not a copy.
		return userPkgSelections;
	}
	
    /**
     * callback for registered TableModelListeners
     */
	public void tableChanged(TableModelEvent e)
	{
		int frow = e.getFirstRow();
		int lrow = e.getLastRow();
		int col = e.getColumn();
		int type = e.getType();
				
		//
		//	Only worry about single-row updates of the selected column.
		//
		if (frow != lrow || 
			col != 4   ||
			type != TableModelEvent.UPDATE) {
			
			return;
		}
		
		PkgTableRow row = getRow(frow);
		
		//
		//	Only worry about the selected column for package set information.
		//		A selection made by a user for a package is the same as any
		//		selection made for its set. Its just that the set is the
		//		unit of installation (along with saving configuration
		//		information.
		//
		if (!row.isPkgSet()) {
			return;
		}
			
		//
		//	Find out what change has been made to the selected column.
		//	Keep track of that on a per package set basis.
		//
		String rowid = row.getId();
		String selection = row.getSelectedAction();
		
		//
		//	Update the user selections that will be usedd to update the table data model
		//	if another OS is chosen and this table is repopulated.
		//
		setUserSelection(rowid, selection);
		
		//
		// Notify listeners of the selected rows.
		//		
		ArrayList listeners = getRegisteredListenerList();
		Iterator lit = listeners.iterator();

		// Listeners are notified by iterating the live list, so a listener must not register or
		// unregister during fireCfgChanged. Doing so would make the ArrayList iterator throw
		// ConcurrentModificationException.
		while (lit.hasNext()){
			DeployClientPkgChangeListener listener =
				(DeployClientPkgChangeListener) lit.next();
			listener.fireCfgChanged(lrow, row);
		}
  	}	
	
	public static String getPkgId(PackageSet pkgSet)
	{
		String pkgid = pkgSet.getId();
		// The suffix is cut only when the delimiter is not at position 0. For example,
		// "agent::PACKVERS::1.2" becomes "agent".
		int delFrom = pkgid.indexOf("::PACKVERS::");
		if (delFrom > 0)
			pkgid = new String(pkgid.substring(0, delFrom));
		return pkgid;
	}
	
	public static String getPkgId(InstallPackage pkg)
	{
		String pkgid = pkg.getId();
		int delFrom = pkgid.indexOf("::PACKVERS::");
		if (delFrom > 0)
			pkgid = new String(pkgid.substring(0, delFrom));
		return pkgid;
	}
	
	/**
	 * Get detail for a specified package
	 */
	public DeployClientPackageDetail getPackageDetail(String pkgid)
	{
		DeployClientPackageDetail detail = null;
		if (pkgDetailMap.containsKey(pkgid)){
			detail = (DeployClientPackageDetail) pkgDetailMap.get(pkgid);
		}
		return detail;
	}
	
	/**
	 * Get the configuration UI contributor for a specified package
	 */
	public PkgCfgUIContributor getPackageUIContributor(String pkgid)
	{
		DeployClientPackageDetail detail = getPackageDetail(pkgid);
		PkgCfgUIContributor pkgCfgUIContributor = null;
		if (detail != null) {
			pkgCfgUIContributor = detail.getPkgCfgUI();
		}
		return pkgCfgUIContributor;
	}
	
	
	/**
	 * Get the configuration UI panel from the contributor.  
	 */
	public JPanel getPkgCfgUI(String ip, 
							  PkgCfgChangeListener parent,
							  PkgCfgUIContributor pkgCfgUIContributor
	)
	{	     
		JPanel cfgUiPanel = null;
		
		if (pkgCfgUIContributor != null)
			cfgUiPanel = pkgCfgUIContributor.init(ip, parent);
	
		// Without a contributor, or when init returns null, an empty 300x200 panel is returned, so
		// callers never get null.
		if (cfgUiPanel == null)	{
			//
			//	No panel was supplied; return an empty panel.
			//
			cfgUiPanel = new JPanel();
			cfgUiPanel.setSize(new Dimension(300,200));
		}
		return cfgUiPanel;
	}	
	

	public boolean areUpdatesNeeded()
	{
		boolean installNeeded = false;
		for (int i = 0; i < rows.size(); i++) {
			
			PkgTableRow row = (PkgTableRow) rows.get(i);
			
			//
			//	Only package set rows carry an action.
			//
			if (row.isPkgSet()) {
				// Any set row with INSTALL, UPDATE or REMOVE makes this true. Package rows are
				// ignored, and every set row must have a non-null selected action.
				if (row.getSelectedAction().equals(InstallSelection.INSTALL) ||
					row.getSelectedAction().equals(InstallSelection.UPDATE) ||
					row.getSelectedAction().equals(InstallSelection.REMOVE)) {
					installNeeded = true;
					break;
				}
			}
		}
		return installNeeded;
	}
	
	public boolean areUpdatesNeeded(boolean isSelected, PackageSet instPkgSet, PackageSet availPkgSet)
	{	
		// With nothing installed, an update is needed only if the set is selected and something is
		// available.
		if (instPkgSet == null || instPkgSet.getPackages().size() == 0 ) {
			if (isSelected && availPkgSet != null && availPkgSet.getPackages().size() > 0) {
				return true;
			}
			return false;
		}
		
		//
		//	It is installed, but there is nothing available to install.
		//
		if (availPkgSet == null || availPkgSet.getPackages().size() == 0)
			return false;
			
		if (instPkgSet == null || availPkgSet == null) {
			return false;
		}

		//
		//	No updates are necessary if there is nothing available.
		//
		Set inst = instPkgSet.getPackages();
		Set avail = availPkgSet.getPackages();

		if (avail.size() == 0) 
				return false;
			
		//
		//	Something is selected and nothing is installed, but there is availability.
		//
		if (isSelected && inst.size() == 0 && avail.size() > 0){
			return true;
		}
		
		//
		// Mark all Ids in installPkgSet
		//
		HashSet iIdSet = new HashSet();
		Iterator iidit = inst.iterator();
		while (iidit.hasNext()) {
			String iidstr = ((InstallPackage)iidit.next()).getId();
			iIdSet.add(iidstr);
		}

		//
		// Loop thru all packages in availPkgSet
		//
		boolean installNeeded = false;
		Iterator ait = avail.iterator();
		while (ait.hasNext() && !installNeeded) {
			InstallPackage aPkg = (InstallPackage) ait.next();
			if (aPkg == null) 
				continue;
			
			String aPkgId = aPkg.getId();
    	    //
			// search in installPkgSet for similar package name
			//
			if (!iIdSet.contains(aPkgId)) {
				installNeeded = true;
				break;
			}
			
			Iterator iit = inst.iterator();
			while (iit.hasNext() && !installNeeded) {
				InstallPackage iPkg = (InstallPackage) iit.next();
				if (iPkg == null) 
					continue;
				
				String iPkgId = iPkg.getId();
				// Otherwise the first installed id that starts with the available id decides. An
				// available version that compares greater than the installed one, say 2 against 1,
				// means an update is needed.
				if ( iPkgId.startsWith(aPkgId) ) { 
					if (aPkg.getVersion().compareTo( iPkg.getVersion()) > 0) {
						installNeeded = true;
					}

					//	If found packages name match, no need to loop thru
					//	all packages in  installPkgSet.
					//
					break;  // break from inner while loop
				}
			}
		}
	    return installNeeded;
	}
	
	/**
     * Register an object inteested in receiving notifications of configuration changes.
     */
    public void registerChangeListener(DeployClientPkgChangeListener listener)
    {
        configChangeListeners.add(listener);
    }

    /**
     * Unregister an object no longer interested in receiving notifications of configuration changes.
     */
    public void unRegisterChangeListener(DeployClientPkgChangeListener listener)
    {
        configChangeListeners.remove(listener);
    }

    /**
     * Return the list of ojects that have registered as change listerners.
     */
    public ArrayList getRegisteredListenerList()
    {
        return configChangeListeners;
    }
}
