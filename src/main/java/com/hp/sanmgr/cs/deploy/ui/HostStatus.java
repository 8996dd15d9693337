package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * <code>HostStatus</code> is the central repository within the deploy dialogs for
 * all of the status on a host.
 *
 * This class contains all of the various information about the status
 * of a host. The following information is contained in this class:
 *
 * <pre>
 *  hostname          - host name
 *  IP                - IP address
 *  login             - login used during authentication, if applicable
 *  password          - password to use during authentication, if appliable
 *  opSys		      - OperatingSystem for host
 *  adminShare        - $admin on the host
 *  LMActivated       - true if the Lock Manager has been activated
 *  HostAgentVersion  - version of the Host Agent
 *  winDir            - windows directory
 *  winHostInfo       - information from systeminfo command
 *  statusDate        - date of last status update
 *  status            - status, based on Status constants
 *  progress          - progress, 0..100
 *  statusMsg         - status message
 *  installedPackages - list of presently installed packages
 *  packagesToAdd     - deploy list of packages
 *  packagesToRemove  - remove list of packages
 *  packageConfigurations    - configuration for packages
 * </pre>
 *
 * @see Status

 */

public class HostStatus implements Serializable
{
    /**
     * This value is fixed so that serialized HostStatus objects stay readable by this class.
     * Change it only when older serialized forms must be rejected.
     */
    static final long serialVersionUID = -8117803939696796145L;

    private String hostname      = "";         // hostname
    private String login         = "";         // login to use
    private String password      = "";         // password to use
    private String IP            = "";
    private String altIP         = "";         // AltIP
    private boolean useHostName  = false;
    private SystemId systemId    = null;
    private OperatingSystem opSys= null;       // OS
    private boolean isSupportedOS= true;       // true if os is supported
    private boolean isWindows    = false;
    private String winDir        = "";         // windows only : windows directory
    private String winHostInfo   = "";         // windows only : information from systeminfo.exe

    private String adminShare    = "";
    private boolean LMActivated  = false;
    private boolean needReboot   = false;
    private String HostAgentVersion  = "";
    private boolean hostAgentInstalled  = false;
    /**
     * Until set, statusDate is the epoch (0 ms) and status is -1.
     */
    private Date statusDate      = new Date (0); // date of last status update
    private int status           = -1;         // present status as defined in Status
    private String statusMsg     = "";         // human readable status message
    private int progress         = 0;          // progress value (0..100)
    private String repairHint    = "";         // repair hint index number

    /** package lists */

    private ArrayList installedPackages;       // present packages
    private HashSet packagesToAdd;             // add operation
    private HashSet packagesToRemove;          // remove operation
    private HashMap packageConfigurations;     // package configs

    private ArrayList warnings;                // list of Warnings

   /**
    * Creates new HostStatus; platform and osVersion are ignored
    */
    public HostStatus (String name1, String login1, String password1, String IP1,
                        String platform, String osVersion) {
        // platform and osVersion are ignored, so the OS is always UNKNOWN_OS.
        this (name1, login1, password1, IP1, OperatingSystem.UNKNOWN_OS, (Collection)null);
    }
    
   /**
    * Creates new HostStatus
    */
    public HostStatus (String name)
    {
        this (name, "", "", "", OperatingSystem.UNKNOWN_OS, (Collection)null);
    }

   /**
    * Creates new HostStatus
    */
    public HostStatus (String name, String login, String password)
    {
        this (name, login, password, "", OperatingSystem.UNKNOWN_OS, (Collection)null);
    }

   /**
    * Creates new HostStatus
    */
    public HostStatus (String name, Collection installedPackages)
    {
        this (name, "", "", "", OperatingSystem.UNKNOWN_OS, (Collection)installedPackages);
    }

   /**
    * Creates new HostStatus
    */
    public HostStatus (String name1, String login1, String password1, String IP1,
                        OperatingSystem OS) throws IllegalArgumentException
    {
        this (name1, login1, password1, IP1, OS, null);
    }

   /**
    * Creates new HostStatus
    */
  public HostStatus (String name1, String login1, String password1, String IP1,
                     OperatingSystem OS, Collection installedPackages)
    throws IllegalArgumentException
  {
      // Name, login, password and IP are trimmed, so none of them may be null.
      hostname        = name1.trim();
      login           = login1.trim();
      password        = password1.trim();
      String ip = IP1.trim();
      // An empty IP skips setIP and leaves IP as "". A non-empty IP that does not parse throws
      // IllegalArgumentException.
      if (!ip.equals("")) {
         setIP (ip);
      }
      // A null OS is replaced by UNKNOWN_OS, so a newly built host never has a null opSys.
      opSys           = ((OS != null) ? OS : OperatingSystem.UNKNOWN_OS);
      // The installed list is copied, so later changes to the caller's collection are not seen.
      this.installedPackages = ((installedPackages != null) ? new ArrayList(installedPackages) : new ArrayList());
      packagesToAdd   = new HashSet();
      packagesToRemove= new HashSet();
      packageConfigurations      = new HashMap();
      systemId        = null;
  }

   /**
    * Creates new HostStatus
    */
  public HostStatus (String name1, String login1, String password1, String IP1,
                     OperatingSystem OS, Collection installedPackages, SystemId id)
    throws IllegalArgumentException
  {
    this (name1, login1, password1, IP1, OS, installedPackages);
    // This runs after the delegated constructor, which always clears systemId. Unlike setSystemId,
    // it does not copy the id's host name or IP.
    systemId = id;
  }

    /**
     * Get the user login
     * @return the user login
     */
    public String getLogin () { return login; }
    /**
     * Set user login
     * @param user the users login
     */
    public void setLogin (String user) { login=user; }

    /**
     * Get the password
     * @return the password
     */
    public String getPassword () { return password; }
    /**
     * Set user password
     * @param pass the users password
     */
    public void setPassword (String pass) { password=pass; }

    public String getHostName () { return hostname; }
    public void setHostName (String name) { hostname = name; }

    public String getWindir () { return winDir; }
    public void setWindir (String dir) { winDir = dir; }

    public String getIP () { return IP; }

    /**
     * Get the IP address bytes of this host
     * @return IP address bytes
     */
    public byte[] getIPBytes ()
    {
        // If parsing fails, this four-byte array with every byte zero is returned, and the failure
        // is only logged.
        byte[] bytes = new byte[4];
        try {
            bytes = CommonParser.parseIpAddress (IP);
        } catch (NumberFormatException nfe) {
            DeployClientFactory.getLog().medium (nfe,
                "HostStatus::getIPBytes: could not parse IP into byte[]: " + IP);
        }
        return bytes;
    }

    /**
     * Set the IP address of this host
     * @param IPaddr IP address
     * @throws IllegalArgumentException if IPaddr parameter is null or invalid
     */
    public void setIP (String IPaddr) throws IllegalArgumentException
    {
        if (IPaddr == null) {
            throw new IllegalArgumentException ("IP address parameter cannot be null");
        }
        // Whitespace is trimmed. An empty result is stored without parsing, which clears the
        // address.
        String tempIp = IPaddr.trim();
        if (!tempIp.equals("")) {
            try {
                CommonParser.parseIpAddress (tempIp);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException ("Unable to parse IP address. " + nfe);
            }
        }
        IP = tempIp;
    }

    public String getAltIP () { return altIP; }

    /**
     * Get the alternate IP address bytes of this host
     * @return alternate IP address bytes
     */
    public byte[] getAltIPBytes ()
    {
        // As in getIPBytes, a parse failure is logged and the zeroed four-byte array is returned.
        byte[] bytes = new byte[4];
        try {
            bytes = CommonParser.parseIpAddress (altIP);
        } catch (NumberFormatException nfe) {
            DeployClientFactory.getLog().medium (nfe,
                "HostStatus::getAltIPBytes: could not parse altIP into byte[]: " + altIP);
        }
        return bytes;
    }

    /**
     * Set the alternate IP address of this host
     * @param IPaddr IP address
     * @throws IllegalArgumentException if IPaddr parameter is null or invalid
     */
    public void setAltIP (String IPaddr) throws IllegalArgumentException
    {
        if (IPaddr == null) {
            throw new IllegalArgumentException ("IP address parameter cannot be null");
        }
        // The rules are the same as setIP: input is trimmed, an empty value clears the address,
        // and a non-empty value must parse.
        String tempIp = IPaddr.trim();
        if (!tempIp.equals("")) {
            try {
                CommonParser.parseIpAddress (tempIp);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException ("Unable to parse IP address. " + nfe);
           }
        }
        altIP = tempIp;
    }

    public String getPlatform () { return (opSys != null) ? opSys.getId() : ""; }
    /**
     * Platform and OS version come only from opSys, so change them through setOperatingSystem.
     */
    public void setPlatform (String newPlatform) { return; } // do nothing - platform cannot be set.

    /**
     * opSys is null only after setOperatingSystem(null), and then "" is returned.
     */
    public String getOSVersion() { return (opSys != null) ? opSys.getVersion().toString() : ""; }
    public void setOSVersion (String newOS) { return; } // do nothing - OS version cannot be set.

    public String getAdminShare () { return adminShare; }
    public void setAdminShare (String admin) { adminShare = admin; }

    public String getHostAgentVersion () { return HostAgentVersion; }
    public void setHostAgentVersion (String version) { HostAgentVersion = version; }

    public boolean getLMStatus() { return LMActivated; }
    public void setLMStatus (boolean status) { LMActivated = status; }

    public void setStatusDate (Date val) { statusDate = val; }
    public Date getStatusDate () { return statusDate; }

    public void setProgress (int p) { progress = p; }
    public int getProgress () { return progress; }

    public boolean getInstalled() { return hostAgentInstalled; }
    public void setInstalled(boolean ins) { hostAgentInstalled=ins; }

    public boolean getuseHostName() { return useHostName; }
    public SystemId getSystemId() { return systemId; }
    public void setSystemId (SystemId	id)
    {
        systemId = id;
        // id must not be null. Host name and IP are replaced only where id has them set, and IP is
        // assigned directly rather than through setIP.
        if (id.isHostNameSet()) {
            hostname = id.getHostName();
        } // else keep current value
    	if (id.isIpAddressSet()) {
            IP = id.getIpAddressName();
        } // else keep current value
    }
    public void setuseHostName(boolean s) { useHostName=s; }

    public boolean getNeedReboot() { return needReboot; }
    public void setNeedReboot (boolean val) { needReboot = val; }

    public boolean isWindows () { return isWindows; }
    public void setIsWindows (boolean val) { isWindows = val; }

    public String getWinHostInfo () { return winHostInfo; }
    public void setWinHostInfo (String info) { winHostInfo = info; }

    /** update */
    public void update (int stat, String msg, int prog)
    {
        // statusMsg is the same field getProcessStep returns, so this also replaces the process
        // step.
        status = stat;
        statusMsg = msg;
        progress = prog;
    }

    /** get and set status */
    public int getStatus () { return status; }
    public void setStatus (int val) { status = val; }

    /** get and set process step */
    public String getProcessStep () { return statusMsg; }
    public void setProcessStep (String val) { statusMsg = val; }

    /**
     * Get the operating system
     * @return the operating system
     */
    public OperatingSystem getOperatingSystem () { return opSys; }
    /**
     * Set the operating system
     * @param os the operating system
     */
    public void setOperatingSystem (OperatingSystem os) { opSys = os; }

    /**
     * Get the repair hint
     * @return the repair hint
     */
    public String getRepairHint () { return repairHint; }
    /**
     * Set the repair hint
     * @param hint value of the hint
     */
    public void setRepairHint (String hint)
    {
        // A null hint is ignored and the previous hint is kept.
        if (hint != null)
            repairHint = hint;
    }

    public ArrayList getInstalledPackages () {
        // This returns a copy, so changing it does not alter this host.
        ArrayList packages = new ArrayList(installedPackages);
        return packages;
    }

    /**
     * Set the HashSet of packages as marked by user selection
     * @param selectedPkgs user selected packages
     */
    public void setSelectedPackages (Collection selectedPkgs)
    {
        // A null collection leaves both sets untouched. Otherwise every installed package missing
        // from selectedPkgs is marked for removal, and every selected package is marked for
        // adding. Example: installed {A, B} and selected {B, C} give remove {A} and add {B, C},
        // and getSelectedPackages then yields {B, C}.
        if (selectedPkgs == null) return;
        packagesToAdd.clear();
        packagesToRemove.clear();
        // set packages to remove
        for (Iterator i = installedPackages.iterator(); i.hasNext(); ) {
            Object installedPkg = i.next();
            if (!selectedPkgs.contains(installedPkg)) {
                removePackage(installedPkg);
            }
        }
        // set packages to install
        for (Iterator i = selectedPkgs.iterator(); i.hasNext(); ) {
        	Object selectedPkg = i.next();
        	addPackage(selectedPkg);
        }
    }

    /**
     * Get the HashSet of packages as marked by user selection
     * @return user selected packages
     */
    public Set getSelectedPackages (){

        // The result is installed minus toRemove plus toAdd. addPackage and removePackage keep
        // those two sets disjoint, so the order of these two steps does not change the result.
        HashSet selectedPackages = new HashSet(installedPackages);
        selectedPackages.removeAll(packagesToRemove);
        selectedPackages.addAll(packagesToAdd);
        return selectedPackages;
    }
    
    public void addSelectedPackages (Collection pkgs)
    {
    	if (pkgs == null) return;
    	for (Iterator i = pkgs.iterator(); i.hasNext(); ) {
    		addPackage(i.next());
    	}
    }
    
    public void addPackage (Object pkg)
    {
    	if (pkg == null) return;
    	// Taking pkg out of the remove set first keeps the add and remove sets disjoint, and the
    	// latest call for a package wins.
    	packagesToRemove.remove(pkg);
    	packagesToAdd.add(pkg);
    }
    
    public Set getPackagesToAdd() {
        // This returns a copy, so callers cannot change the pending set directly.
        return new HashSet(packagesToAdd);
    }

    /**
     * Mark packages to be uninstalled
     * @param selectedPkgs packages to be uninstalled
     */
    public void removeSelectedPackages (Collection selectedPkgs)
    {
        if (selectedPkgs == null) return;
        // set packages to remove
        for (Iterator i = selectedPkgs.iterator(); i.hasNext(); ) {
            Object installedPkg = i.next();
            removePackage(installedPkg);
        }
    }
    
    public void removePackage (Object pkg)
    {
    	if (pkg == null) return;
    	// This mirrors addPackage: any pending add is cleared, so the package ends up only in the
    	// remove set.
    	packagesToAdd.remove(pkg);
    	packagesToRemove.add(pkg);
    }

    /**
     * Get the HashSet of packages that will be uninstalled
     * @return the HashSet of packages that will be uninstalled
     */
    public Set getPackagesToRemove()
    {
        return new HashSet(packagesToRemove);
    }

    /**
     * Get a HashMap of packages to their configurations
     * @return a HashMap of package ids to their configurations
     */
    public HashMap getPkgConfigMap ()
    {
        return new HashMap (packageConfigurations);
    }

    public void setPkgConfigMap (HashMap cfgs)
    {
        // A copy of cfgs is stored, and cfgs must not be null.
        packageConfigurations = new HashMap (cfgs);
    }

    /**
     * Get a package configuration
     * @param pkgID package id
     * @return a package configuration, or null if none
     */
    public Object getPkgConfig (String pkgID)
    {
        String key = pkgID;
        // Returns null when pkgID has no entry. addPkgConfig never stores a null config.
        if (packageConfigurations.containsKey(key)) {
            Object pkgCfg = packageConfigurations.get(key);
            return pkgCfg;
        }
        else {
            return null;
        }
    }
    /**
     * Add a package configuration
     * @param pkgCfg package configuration
     * @param pkgid package id
     */
    public void addPkgConfig (Object pkgCfg, String pkgid)
    {
        // Entries with a null config or a null id are dropped without error.
        if (pkgCfg != null && pkgid != null) {
            packageConfigurations.put (pkgid, pkgCfg);
        }
    }

    /**
     * Get the warnings for this host in a List.
     * @return the warnings List, never null.
     */
    public List getWarningsList()
    {
        if (warnings == null) {
            // warnings stays null until a setter or addWarning runs, so an empty list is returned
            // in its place.
            return new ArrayList(0);
        } else {
            return new ArrayList(warnings);
        }
    }
    /**
     * Set the warnings List.
     * @param newWarnings warnings for this host in a List.  If this argument is
     * null, no warnings are added.
     */
    public void  setWarningsList(Collection newWarnings)
    {
        if (newWarnings == null) {
            // null clears the warnings to an empty list.
            warnings = new ArrayList();
        } else {
            warnings = new ArrayList(newWarnings);
        }
    }
    /**
     * Add a warning to this host
     * @param newWarning warning to add
     */
    public void addWarning(Warning newWarning)
    {
        if (newWarning == null) {
            return;
        }
        // The list is created on the first warning.
        if (warnings != null) {
            warnings.add(newWarning);
        } else {
            warnings = new ArrayList();
            warnings.add(newWarning);
        }
    }

    /**
     * Utility to determine if HostName is set.
     */
    public boolean isHostNameSet() {
        // A null or empty value counts as not set, and the same rule holds for the checks below.
        return ((hostname != null) && !"".equals(hostname));
    }

    /**
     * Utility to determine if Login is set.
     */
    public boolean isLoginSet() {
        return ((login != null) && !"".equals(login));
    }

    /**
     * Utility to determine if Password is set.
     */
    public boolean isPasswordSet() {
        return ((password != null) && !"".equals(password));
    }

    /**
     * Utility to determine if IP is set.
     */
    public boolean isIpSet() {
        return ((IP != null) && !"".equals(IP));
    }

    /**
     * Utility to determine if altIP is set.
     */
    public boolean isAltIpSet() {
        return ((altIP != null) && !"".equals(altIP));
    }

    public boolean isSupportedOS() {
        return isSupportedOS;
    }

    public void setIsSupportedOS(boolean isSupported) {
        this.isSupportedOS = isSupported;
    }

    /**
     * Return the values of HostStatus as a string.
     */
    public String toString() {
        // The password is not included in this text.
        String msg = 
         "\n"                         
            + "HostStatus object:\n"
            + "  hostname: "            + hostname
            + "\n  login: "             + login
            + "\n  IP: "                + IP
            + "\n  AltIP: "             + altIP
            + "\n  OS: "             + opSys
      	    + "\n  HostAgentVersion: "     + HostAgentVersion
            + "\n  progress: "          + progress
            + "\n  statusDate: "        + statusDate
            + "\n  status: "            + Status.toString(status)
            + "\n  statusMsg: "         + statusMsg
            + "\n  useHostName: "       + useHostName            ; 
        return msg;
    }    
}
