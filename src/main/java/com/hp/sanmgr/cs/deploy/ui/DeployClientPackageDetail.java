package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.gui.PkgCfgUIContributor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds one package's id, description and config UI class name. Static caches, filled on first use
 * from PROPDB, hold all details and the set and package orderings.
 */
public class DeployClientPackageDetail {
    private String pkgID;
    private String pkgDescription;
    private String pkgCfgUIClassName;
    /**
     * Keyed by the subkey names under PackageDetails, either a plain package id or id_osid. Filled
     * once and never reloaded after a successful load.
     */
    private static HashMap pkgDetails = null; // see javadoc on getPackageDetails(pkgid,osid)
    private static ArrayList setOrder = null; // a list of setids in order
     // pkgOrderMap is a hashmap of package orderings indexed by setid
    private static HashMap pkgOrderMap = null; 


    /**
     * Relative path, so it resolves against the process working directory.
     */
    public static final String PROPDB = "config/DeployClientPackageDetails.prp";

    public DeployClientPackageDetail(
        String pkgID,
        String pkgDescription,
        String pkgCfgUIClassName) {
        this.pkgID = pkgID;
        this.pkgDescription = pkgDescription;
        this.pkgCfgUIClassName = pkgCfgUIClassName;
    }

    public String getPackageID() {
        return pkgID;
    }

    public String getPkgDescription() {
        return pkgDescription;
    }

    public String getPkgCfgUIClassName() {
        return pkgCfgUIClassName;
    }

    public PkgCfgUIContributor getPkgCfgUI() {
        PkgCfgUIContributor cfgUI = null;
        try {
            if (pkgCfgUIClassName != null && pkgCfgUIClassName.length() > 0) {
                // The class needs a public no-argument constructor. Any failure, or an object that
                // is not a PkgCfgUIContributor, yields null. An empty name yields null without
                // logging.
                Class pkgCfgUIClass = Class.forName(pkgCfgUIClassName);
                Object o = pkgCfgUIClass.newInstance();
                if (o instanceof PkgCfgUIContributor)
                    cfgUI = (PkgCfgUIContributor) o;
            }
        } catch (Exception e) {
            DeployClientFactory.getLog().major(
                "DeployClientPackageDetail.getPkgCfgUI: class or object creation error",
                e);
        }

        return cfgUI;
    }

    /**
      * This is what you should call to get details, description and a pointer
      * to package configuration UI extension for packageID to create a details view for the package
      * If no information is found for a host-specific package id then
      * information specified for the package id is returned.
      * For example, for solaris-specific services there may be a description for
      * services package #service1 running on solaris but another one which differs
      * for solwin (a "RemoteInstallation" service).
      * Arguments to this function will normally be the package id and the os id -
      * in that case if there is no solaris-specific service description, the generic one for #service1 will be returned
      * If there is a solwin-specific one, it will return that.
      * The argument osid should normally be derived from host.getOsStatus().getOperatingSystem().getId().toString().
      * However if service specification is done by user you may wish to be able to construct a detail
      * according to the user selected OS using something like pkgid.toLoewr()+"_"+"osid". See examples below:
      *
              DeployClientPackageDetail pd = DeployClientPackageDetail.getPackageDetails(host.getOsStatus().getOperatingSystem().getId().toString(),"{3EFE87A1-4A4A-11D6-ABFF-0050DA7F4FC9}");
      *       // or for example
      *       DeployClientPackageDetail pd = DeployClientPackageDetail.getPackageDetails("{3efe87a1-4a4a-11d6-abff-0050da7f4fc9}_windows 2000/domain controller", "windows 2000/domain controller"); 
      * @param pkgID - package id - a big long hex number, make sure you include the z'bracketzed ends
      * @param osID - OS id - a descriptive string (with lowest level id, denominated "/")
      * @return
      */
    public static DeployClientPackageDetail getPackageDetails(
        String pkgID,
        String osID) {


        DeployClientPackageDetail detail = null;
        // A failed file read still leaves an empty map, so lookups return null rather than
        // failing.
        if(pkgDetails == null)
            loadPkgDetails();

        // Only osID is lowercased; pkgID must match the file's case. Example: "{a1}" with "Windows
        // 2000" tries "{a1}_windows 2000", then "{a1}". Returns null if neither exists, and a null
        // osID throws.
        osID = new String(osID.toLowerCase());
        String key= new String(pkgID + "_" + osID);
        String key2= new String(pkgID);
        if (pkgDetails.containsKey(key))
             detail = (DeployClientPackageDetail) pkgDetails.get(key);
        else if (pkgDetails.containsKey(key2))
             detail = (DeployClientPackageDetail) pkgDetails.get(key2);

         return detail;
    }


    /**
      * return the package details hashmap
     * @return
     */
    public static HashMap getPkgDetailsMap() {
		if(pkgDetails == null)
			loadPkgDetails();
        return pkgDetails;

    }

    /**
     * getSetOrder - returns an arraylist of setids in defined order.
     * @return
     */
    public static ArrayList getSetOrder() {
        // If loading stopped before the SetOrder section, this stays null, each call re-reads
        // the whole file and an empty list is returned.
        if(setOrder == null)
            loadPkgDetails();
        return setOrder != null ? setOrder : new ArrayList();
    }
    
    
    /**
     * getPkgOrder returns arraylist of pkgids as defined by the config file, or
     * an empty list otherwise.
     * @param setid
     * @return
     */
    public static ArrayList getPkgOrder(String setid) {
        if(pkgOrderMap == null)
            loadPkgDetails();
        ArrayList list = new ArrayList();
        // A listed set returns the cached list itself, so changes to it alter the cache. An
        // unlisted set gets a fresh empty list.
        if(pkgOrderMap != null && pkgOrderMap.containsKey(setid)) {
            ArrayList tmplist = (ArrayList)pkgOrderMap.get(setid);
            if (tmplist != null) list = tmplist;
        }
        return list;
    }

    
    /**
     * return hashmap of packages orders by setid.  value is the
     * arraylist of pkgids in order.
     * @return
     */
    public static HashMap getPkgOrderMap() {
        if(pkgOrderMap == null)
            loadPkgDetails();
        return pkgOrderMap;
    }

    
    
    /**
     * loadPkgDetails loads pkgdetails map and pkgorder lists
     *
     */
    private static void loadPkgDetails() {
            // Created before reading, so a failed read leaves it empty, not null.
            pkgDetails = new HashMap();
            File prpFile = new File(PROPDB);

            try {
                PropertyDB detailsDB = new PropertyDB(prpFile);

                Vector pkgIDs = detailsDB.getSubkeys("PackageDetails");
                if (pkgIDs == null)
                    throw new IOException("no PackageDetails section");
                // An entry that fails is logged and skipped. A missing description or configUI
                // becomes "".
                for (int i = 0; (i < pkgIDs.size()); i++) {
                    String package_id = (String) pkgIDs.elementAt(i);
                    if (package_id != null && package_id.length() > 0) {
                        try {
                            String description =
                                detailsDB.getString(
                                    "PackageDetails." + package_id,
                                    "description");
                            if (description == null)
                                description = "";
                            String pkgCfgUIClassName =
                                detailsDB.getString(
                                    "PackageDetails." + package_id,
                                    "configUI");
                            if (pkgCfgUIClassName == null)
                                pkgCfgUIClassName = "";
                            DeployClientPackageDetail detail =
                                new DeployClientPackageDetail(
                                    package_id,
                                    description,
                                    pkgCfgUIClassName);
                            pkgDetails.put(package_id, detail);
                        } catch (Exception e) {
                            DeployClientFactory.getLog().major(
                                "DeployClientPackageDetail.loadPkgDetails: error parsing pkg info in " + PROPDB,
                                e);
                        }
                    }
                }

                // get user defined order
                setOrder = new ArrayList();
                pkgOrderMap = new HashMap();
                Vector setOrderKeys = detailsDB.getNames("SetOrder");
                if (setOrderKeys == null)
                    throw new IOException("no SetOrder section");
                // Looks up set1..setN, where N is the number of names in SetOrder. Example: names
                // set1 and set3 give N=2, so set1 and set2 are read and set3 never is. Missing
                // numbers are skipped.
                for (int i = 1; (i < setOrderKeys.size() +1); i++) {
                    String setlookup = new String("set" + i);
                    String setID = detailsDB.getString("SetOrder", setlookup);
                    if (setID == null || (setID.length() == 0))
                        continue;
                    else
                        setOrder.add(setID);

                    Vector pkgOrderKeys = detailsDB.getNames("PkgOrder_" + setID);
                    // A set in SetOrder without a PkgOrder_ section ends the whole load; sets
                    // already read are kept.
                    if (pkgOrderKeys == null)
                        throw new IOException("no PkgOrder_"+ setID + " section");
                    int pkgOrderLastIndex = pkgOrderKeys.size() + 1; 
                    ArrayList pkgOrder = new ArrayList();
                    // Same numbering rule as the set loop, using pkg1..pkgN for this set's
                    // section.
                    for (int j = 1; (j < pkgOrderLastIndex); j++) {
                        String pkglookup = new String("pkg" + j);
                        String pkgID = detailsDB.getString("PkgOrder_"+ setID, pkglookup);
                        if (pkgID == null || (pkgID.length() == 0))
                            continue;
                        else
                            pkgOrder.add(pkgID);
                    }
                    // A set with no packages gets no entry, so getPkgOrder returns an empty list
                    // for it.
                    if (pkgOrder.size() != 0)
                        pkgOrderMap.put(setID, pkgOrder);
                } 
            } catch (DBParseException dpe) {
                DeployClientFactory.getLog().major(
                    "DeployClientPackageDetail:getPackageDetails(): error reading details from file " + PROPDB,dpe);
            } catch (IOException ioe) {
                DeployClientFactory.getLog().major(
                    "DeployClientPackageDetail:getPackageDetails(): error reading details from file " + PROPDB, ioe);
            }

    }
}
