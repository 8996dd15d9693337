package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * <code>DeployTableRow</code> represents each row of the table - <code>DeployTable</code>.
 *
 */
public class DeployTableRow
{
    /**
     * Host this row represents
     */
    private HostStatus  host;

    /**
     * "Active" status of the host
     */
    private String activatedStr;
    /**
     * Reboot status of the host
     */
    private String rebootStr;
    /**
     * Repair hint for this host
     */
    private String hint;
    /**
     * Map of package selections
     */
    private HashMap userPkgSelections;
    /**
     * The model of package selections
     */
    private PkgTableModel pkgTableModel;
    /**
     * Selection information regarding access between this
     * host and the client
     */
    private AddAccessSelection addAccessSelection;
    /**
      * True if we want cancel the operation on this host
    */
    private boolean cancelPending = false;

   /**
    * True if we must re-authenticate
    */
    private boolean failedAuthenticate = false;

    /**
     * Column number in the table
     */
    public static final int STATUS       = 0;
    public static final int HOST_NAME    = 1;
    public static final int OS_VER       = 2;
    public static final int PROCESS_STEP = 3;
    public static final int PROGRESS     = 4;
    public static final int LAST_EVENT   = 5;
    public static final int VERSION      = 6;
    public static final int ACTIVATED    = 7;
    public static final int REBOOT       = 8;
    public static final int USERNAME     = 9;
    public static final int PASSWORD     = 10;
    public static final int HINT         = 11;
    public static final int ALTIP        = 12;
    public static final int ADD_ACCESS_SELECTION = 13;
    /**
     * HOST hands out the HostStatus object itself rather than one of its fields, and setColumn
     * with HOST swaps in a new one.
     */
    public static final int HOST         = 14;

    /**
     * length of the colums
     */
    public static final int length = 7;

    /**
     * Loaded once when the class initialises. The keys str_yes and str_no must exist in this
     * bundle, or the lookups in the constructors and setColumn fail.
     */
    protected static ResourceBundle res = ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.ui.resource.DeployTableRow");

    /**
     * Construct a DeployTableRow
     */
    public DeployTableRow ()
    {
        // defaults
        host = new HostStatus("");
        // getColumn(OS_VER) calls getId on the operating system, so a row must never hold a null
        // one.
        host.setOperatingSystem(OperatingSystem.UNKNOWN_OS);
        activatedStr = "";
        rebootStr = "";
        hint = "";
        // null means no package selection has been recorded for this row yet.
        userPkgSelections = null;
        addAccessSelection = new AddAccessSelection ();
    }

    /**
     * Construct a DeployTableRow from the following arguments:
     * @param stat               row status
     * @param host               host name
     * @param ip                 ip address
     * @param altIP              alternate ip address
     * @param os                 operating system
     * @param step               process step
     * @param date               last operation date
     * @param ver                host agent version
     * @param prog               operation progress
     * @param activate           activated
     * @param reboot             needs reboot
     * @param user               login
     * @param pass               password
     * @param hint               repair hint
     */

    public DeployTableRow (int stat, String host, String ip, String altIP, OperatingSystem os,
        String step, long date, String ver, int prog, boolean activate, boolean reboot,
        String user, String pass, String hint)
    {
        // The HostStatus constructor trims name, user, pass and ip, so none of them may be null.
        // An ip that does not parse throws IllegalArgumentException.
        this.host = new HostStatus(host, user, pass, ip, os);
        this.host.setStatus(stat);
        this.host.setProcessStep(step);
        this.host.setStatusDate(new Date(date));
        this.host.setHostAgentVersion(ver);
        this.host.setProgress(prog);
        this.host.setLMStatus(activate);
        this.host.setNeedReboot(reboot);
        // These store user and pass untrimmed, replacing the trimmed copies the constructor kept.
        this.host.setLogin(user);
        this.host.setPassword(pass);
        // altIP must not be null. A non-empty value that does not parse throws
        // IllegalArgumentException.
        this.host.setAltIP(altIP);
        this.host.setOperatingSystem (os);
        // The new host has no installed packages, so an empty selection leaves both its add set
        // and its remove set empty.
        this.host.setSelectedPackages (new HashSet ());
        this.host.setPkgConfigMap (new HashMap ());

        // The yes/no text is cached here. It must be refreshed whenever the host's LM status or
        // reboot flag changes, as setColumn does.
        activatedStr = (this.host.getLMStatus()) ? res.getString("str_yes") : res.getString("str_no");
        rebootStr = (this.host.getNeedReboot()) ? res.getString("str_yes") : res.getString("str_no");
        // hint must not be null, or the copy throws NullPointerException.
        this.hint = new String (hint);
        userPkgSelections = null;
        addAccessSelection = new AddAccessSelection ();
    }

    /**
     * Construct a DeployTableRow from HostStatus
     * @param newhost the HostStatus to use
     */
    public DeployTableRow (HostStatus newhost)
    {
        // The row shares newhost with the caller, so later setColumn calls also change the
        // caller's object.
        host = newhost;
        activatedStr = (newhost.getLMStatus()) ? res.getString("str_yes") : res.getString("str_no");
        rebootStr = (newhost.getNeedReboot()) ? res.getString("str_yes") : res.getString("str_no");
        String repairHint = newhost.getRepairHint();
        // An absent or empty repair hint falls back to RepairHint.HINT_INDEX.
        hint = (repairHint == null || "".equals(repairHint)) ? RepairHint.HINT_INDEX : repairHint;
        userPkgSelections = null;
        addAccessSelection = new AddAccessSelection ();
    }

    /**
     * Get a column for this row
     * @param col index of the column
     * @return Object for the column
     */
    public Object getColumn (int col)
    {
        switch (col) {
            case STATUS:
                // A new StatusLabel, and below a new Progress, is built on each call. Callers get
                // wrappers, not the host's own fields.
                return new StatusLabel (host.getStatus());
            case HOST_NAME:
                return host.getHostName();
            case OS_VER:
                OperatingSystem os = host.getOperatingSystem();
                String ostype = os.getId();
                // return empty string if the operating system is unknown
                if (ostype.toLowerCase().indexOf("unknown") >= 0) {
                    return "";
                } else {
                    return DeployClientFactory.getOSDescription(os);
                }
            case PROCESS_STEP:
                return host.getProcessStep();
            case PROGRESS:
                return new Progress (host.getProgress());
            case LAST_EVENT:
                return host.getStatusDate();
            case VERSION:
                return host.getHostAgentVersion();
            case ACTIVATED:
                return activatedStr;
            case REBOOT:
                return rebootStr;
            case USERNAME:
                return host.getLogin();
            case PASSWORD:
                return host.getPassword();
            case HINT:
                return hint;
            case ALTIP:
                return host.getAltIP();
            case ADD_ACCESS_SELECTION:
                return addAccessSelection;
            case HOST:
                return host;
            default:
                return null;
        }
    }

    /**
     * Set a column for this row
     * @param col index of the column
     * @param o Object for the column
     */
    public void setColumn (int col, Object o)
    {
        boolean activated;
        boolean reboot;

        // Each case casts o to its column's type, so a wrong type throws ClassCastException. For
        // STATUS, PROGRESS, ACTIVATED and REBOOT a null o throws NullPointerException.
        switch (col) {
            case STATUS:
                StatusLabel status = (StatusLabel)o;
                host.setStatus(status.getStatus());
                break;
            case HOST_NAME:
                String hostname = (String)o;
                host.setHostName(hostname);
                break;
            case OS_VER:
                String os = (String)o;
                // HostStatus.setOSVersion ignores its argument, so this column cannot be changed
                // through setColumn.
                host.setOSVersion(os);
                break;
            case PROCESS_STEP:
                String processStep = (String)o;
                host.setProcessStep(processStep);
                break;
            case PROGRESS:
                Progress progress = (Progress)o;
                host.setProgress(progress.getValue());
                break;
            case LAST_EVENT:
                Date lastEvent = (Date)o;
                host.setStatusDate(lastEvent);
                break;
            case VERSION:
                String hostVersion = (String)o;
                host.setHostAgentVersion(hostVersion);
                break;
            case ACTIVATED:
                activated = ((Boolean)o).booleanValue();
                activatedStr = (activated) ? res.getString("str_yes") : res.getString("str_no");
                host.setLMStatus(activated);
                break;
            case REBOOT:
                reboot = ((Boolean)o).booleanValue();
                rebootStr = (reboot) ? res.getString("str_yes") : res.getString("str_no");
                host.setNeedReboot(reboot);
                break;
            case USERNAME:
                String username = (String)o;
                host.setLogin(username);
                break;
            case PASSWORD:
                String password = (String)o;
                host.setPassword(password);
                break;
            case HINT:
                hint = (String)o;
                break;
            case ALTIP:
                String altIP = (String)o;
                host.setAltIP(altIP);
                break;
            case ADD_ACCESS_SELECTION:
                addAccessSelection = (AddAccessSelection) o;
                break;
            case HOST:
                HostStatus newhost = (HostStatus)o;
                // The host is replaced without recomputing activatedStr, rebootStr or hint, so
                // those columns keep their earlier values.
                host = newhost;
                break;
            default:
                // Unknown column indexes are ignored.
                return;
        }
    }

    public void updateHost (HostStatus newhost)
    {
        // Unlike setColumn(HOST, newhost), this also refreshes the cached yes/no strings. The hint
        // stays as it was; DeployTableModel.update sets it when it is given one.
        host = newhost;
        activatedStr = (newhost.getLMStatus()) ? res.getString("str_yes") : res.getString("str_no");
        rebootStr = (newhost.getNeedReboot()) ? res.getString("str_yes") : res.getString("str_no");
    }

    /**
     * Get the HostStatus for this row
     * @return the HostStatus
     */
    public HostStatus getHost () { return host; }

    /**
     * Get the user package selections
     * @return the user package selections
     */
    public HashMap getUserPkgSelections ()
    {
        return userPkgSelections;
    }

    /**
     * Set the user package selections
     * @param map user package selection
     */
    public void setUserPkgSelections (HashMap map)
    {
        if (map != null) {
            // This is a shallow copy. Later changes to the caller's map do not reach this row, but
            // keys and values are shared.
            userPkgSelections = new HashMap();
            userPkgSelections.putAll (map);
        }
        else {
            userPkgSelections = null;
        }
    }

    /**
     * Get the PkgTableModel
     * @return the PkgTableModel
     */
     public PkgTableModel getPkgTableModel ()
     {
        return pkgTableModel;
     }

    /**
     * Set the PkgTableModel
     * @param model the PkgTableModel
     */
     public void setPkgTableModel (PkgTableModel model)
     {
        if (model != null)
            pkgTableModel = model;
        else
            pkgTableModel = null;
     }

    public SystemId getSystemId ()
    {
        if (host != null)
            return host.getSystemId();
        else
            return null;
    }
    public void setSystemId (SystemId id)
    {
        // HostStatus.setSystemId may also overwrite the host name and IP, and id must not be null.
        if (host != null)
            host.setSystemId (id);
    }

     /**
      * Get the Add Access user selection
      * @return Add Access user selection
      */
      public AddAccessSelection getAddAccessSelection ()
      {
         return addAccessSelection;
      }

     /**
      * Set the Add Access user selection
      * @param sel Add Access user selection
      */
      public void getAddAccessSelection (AddAccessSelection sel)
      {
         addAccessSelection = sel;
      }

    /**
     * This host is busy if its status is 8 or 11.
     * @return true if this host is busy
     */
     public boolean isBusy () {
        // Only status values 8 and 11 count as busy. Anything else, including the HostStatus
        // default of -1, does not.
        int status = host.getStatus();
        return (status == 8 || status == 11);
     }

    /**
      * @return true if we want cancel this operation
      */
     public boolean isCancelPending ()
     {
        return cancelPending;
     }

     public void setCancelPending (boolean val)
     {
        cancelPending = val;
     }

    /**
      * @return true if we failed to login to the host
      */
     public boolean isFailedAuthenticate ()
     {
        return failedAuthenticate;
     }

     public void setFailedAuthenticate (boolean val)
     {
        failedAuthenticate = val;
     }

}
