/*
 * Collects a remote host's installed software and per-component status through a host agent proxy
 * and turns it into rows of a read-only Swing table model. Either buildHostStatusReport runs the
 * collection on the calling thread, or go starts a SwingWorker whose construct creates a
 * GetStatusTask that does the same work, while a one-second Swing Timer counts elapsed seconds as
 * progress. getStatus does the work: it asks the agent for its system environment, component names
 * and configuration, reads the local server's domain and UID through the component manager, and
 * loads a properties file that groups sub components under main components. It then runs one
 * StatusThread per reported sub component, each bounded by the time left before a shared deadline.
 * Results go to rowData and the model; failures leave a message plus a flag, and progress messages
 * reach registered listeners on the Swing event thread.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.jcore.util.PropertyDB;
import com.hp.phluid.Resource;
import com.hp.phluid.widget.SwingWorker;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.config.Agent;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <b>HostStatusReport</b> builds a table of installed components on the
 * supplied host, and provides a TableModel for updating a JTable with
 * the static data.
 * <BR>
 * The class makes one or more calls a {@link com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF
 * HostAgent} with the the supplied IP address. For each component, a
 * {@link StatusThread} is spawned to get a status value for the component.
 * <BR>
 * The method buildHostStatusReport builds and populates the TableModel.
 */


public class HostStatusReport {

    /**
     * Kept only for its getter and setter; getStatus addresses the host by ip, not by this name.
     */
    private String hostname          = "";
    /**
     * Address of the agent host; getStatus trims it and stops with an error unless IPUtil accepts
     * it as an IP number.
     */
    private String ip                = "";
    /**
     * Operating system reported by the agent, or OperatingSystem.UNKNOWN_OS when no environment
     * came back; it selects which packages the server offers for this host.
     */
    private OperatingSystem os       = null;
    /**
     * Agent's own service descriptor read from its configuration; source of the JRE version, core
     * version and build, and the host DOMAIN value.
     */
    ServiceDescriptor hostServiceDescriptor = null;
    ServiceDescriptor localServiceDescriptor = null;
    /**
     * Display text for the host OS, from DeployClientFactory or built from the OS id and version.
     */
    private String osVersion     = "";
    private String jreVersion    = "";
    private String jcoreVersion  = "";
    /**
     * Domain from the host descriptor's DOMAIN key and domain from the local server's properties;
     * getDomainErrorStatus requires them to be equal.
     */
    private String hostDomain   = "";
    private String localDomain  = "";
    /**
     * Both UIDs are trimmed before storage; getServerUIDErrorStatus accepts them when either one
     * is a prefix of the other.
     */
    private String hostServerUID     = "";
    private String localServerUID    = "";
    /**
     * Rows for the table, each a Vector with one value per column; handed to the model only when
     * getStatus returns true.
     */
    private Vector rowData           = null;
    private HostStatusTableModel model    = null;

    /**
     * Maps a sub component name, and any child container name, to an Integer status code; the
     * first pass of getStatus fills it and the row pass turns each code into the resource string
     * "status"+code.
     */
    private HashMap   subComponentStatusMap   = new HashMap();

    private LoggerIF                log     = null;
    private ComponentMgr componentMgr      = null;
    private HostAgentProxyIF        proxy   = null;
    private DeploymentIF            server  = null;
    private ServiceDescriptor       target  = null;
    /**
     * Component names the agent reports; getStatus removes every name shown under a main component
     * or listed under NoPrint, so the names that remain go under the "Other" heading.
     */
    private Set                componentNames = new HashSet();
    /**
     * Installed package id to version string, taken from the host's SystemEnvironment; ids of
     * length zero are not stored.
     */
    private HashMap                 installedPackages = new HashMap();
    /**
     * Ids of packages the server offers for the host OS; null means no filter, and then every main
     * component gets a row.
     */
    private Set                availablePackages = new HashSet();
    /**
     * Loaded again from STATUSPRP on every run of getStatus.
     */
    private PropertyDB              statusPropDB = null;

    /**
     * A set, so each listener is held once and the order of notification is not fixed.
     */
    private HashSet progressListeners = new HashSet();

    private static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.HostStatusReport");
    /**
     * Upper end of the progress scale in seconds; it matches TIMEOUTSEC so the timer's counter can
     * reach it.
     */
    private int lengthOfTask=0;
    /**
     * The flags and messages below are volatile because the worker thread writes them while the
     * timer and UI threads read them.
     */
    private volatile boolean statusDone = false;
    private volatile String errorString = "";
    private volatile boolean isErrorStringSet = false;
    private volatile boolean reportSuccess = true;
    /**
     * Seconds counted by TimerListener; updateProgress passes it to listeners as the progress
     * value.
     */
    private volatile int current = 0;
    private volatile String statMessage;
    private SwingWorker worker;
    private Timer timer = null;
    /**
     * Overall deadline for one report in milliseconds and in seconds; the two-minute defaults are
     * replaced by the configured value in the constructor.
     */
    long TIMEOUT = 2*60*1000;
    int  TIMEOUTSEC = 2*60;
    /**
     * maxTime is startTime + TIMEOUT; getStatus compares fresh clock readings in tNow with it
     * after the agent calls and around each status join.
     */
    long startTime = 0;
    long tNow = 0;
    long maxTime = 0;
    public static final int ONE_SECOND = 1000;

    /**
     * Service name put into the target descriptor as SERVICE_NAME, so proxy calls reach the agent
     * service on the host.
     */
    public static final String AGENT = res.getString("agent_service_name");
    /**
     * File path of the properties file that lists main components, their sub components, package
     * ids and names to hide.
     */
    private  static String STATUSPRP = res.getString("statusPrp");

    /**
     * Reads the timeout from the client configuration and derives the seconds values from it, e.g.
     * 90000 ms gives TIMEOUTSEC and lengthOfTask of 90. The model is created once here, so
     * getModel returns the same instance across runs.
     */
    public HostStatusReport(String hostname, String ip, ComponentMgr componentMgr
            ) {
        this.hostname     = hostname;
        this.ip           = ip;
        this.componentMgr = componentMgr;
        this.lengthOfTask = TIMEOUTSEC;
        this.model        = new HostStatusTableModel(this);

        log      = DeployClientFactory.getLog();

        TIMEOUT = DeployClientFactory.getConfig().getHostStatusTimeout();
        TIMEOUTSEC = (int)(TIMEOUT/1000);
        this.lengthOfTask = TIMEOUTSEC;

    }

    /**
     * The proxy is also cast to DeploymentIF, so a non-null proxy must implement both interfaces
     * or the cast throws ClassCastException; a null proxy passes the cast and getStatus then
     * reports that no proxy is set.
     */
    public HostStatusReport(String hostname, String ip, ComponentMgr componentMgr,
            HostAgentProxyIF proxy) {
        this( hostname, ip, componentMgr);
        this.proxy = proxy;
        this.server = (DeploymentIF)proxy;
    }

    public String getHostname() {
        return hostname;
    }
    public void setHostname(String val) {
        hostname = val;
    }

    public String getIp() {
        return ip;
    }
    public void setIp(String val) {
        ip = val;
    }

    public String getOsVersion() {
        return osVersion;
    }
    public void setOsVersion(String val) {
        osVersion = val;
    }
    public String getJreVersion() {
        return jreVersion;
    }
    public String getJCoreVersion() {
        return jcoreVersion;
    }
    /**
     * returns the Server UID
     */
    public String getServerUID() {
        return localServerUID;
    }
    /**
     * returns the Host UID
     */
    public String getHostUID() {
        return hostServerUID;
    }
    /**
     * returns error string pertaining to the comparison of the local and the Host Server UID
     */
    public String getServerUIDErrorStatus() {
        // Checks run in order: a missing host UID is reported before a missing local UID. With
        // host "ABC123" and local "ABC" the prefix test passes and the empty string is returned.
        String error_uid_str = "";

        if ( (hostServerUID == null) || (hostServerUID.length() == 0) ) {
            error_uid_str = res.getString("error_host_uid_not_set");
        } else {
            if ( (localServerUID == null) || (localServerUID.length() == 0) ) {
                error_uid_str = res.getString("error_server_uid_not_set");

            } else {
                if (! (hostServerUID.startsWith(localServerUID) ||
                        localServerUID.startsWith(hostServerUID)) ) {
                    error_uid_str = res.getString("error_uids_diff");
                }
            }
        }
        return error_uid_str;
    }

    /**
     * returns the Host domain
     */
    public String getHostDomain() {
        return hostDomain;
    }
    /**
     * returns the Server domain
     */
    public String getServerDomain() {
        return localDomain;
    }
    /**
     * returns error string pertaining to the comparison of the server and Host domain names
     */
    public String getDomainErrorStatus() {
        // Unlike the UID check, the domains must match exactly; the empty string means no problem
        // found.
        String error_san_str = "";

        if ( (hostDomain == null) || (hostDomain.length() == 0) ) {
            error_san_str = res.getString("error_no_host_san");
        } else {
            if ( (localDomain == null) || (localDomain.length() == 0) ) {
                error_san_str = res.getString("error_no_server_san");

            } else {
                if (! hostDomain.equals(localDomain) ) {
                    error_san_str = res.getString("error_sans_diff");
                }
            }
        }
        return error_san_str;
    }

    /**
     * returns the error string produced (if any) during Host data collection
     */
    public String getErrorString() {
        return errorString;
    }
    /**
     * Each failure in getStatus calls this, so when several steps fail the last message is the one
     * kept.
     */
    public void setErrorString(String val) {
        errorString = val;
        isErrorStringSet = true;
    }
    /**
     * returns if the error string produced (if any) during Host data collection is set.
     */
    public boolean isErrorStringSet() {
        return isErrorStringSet;
    }
    /**
     * returns if the Host data collection is successful or not.
     */
    public boolean isReportSuccessful() {
        return reportSuccess;
    }

    /**
     * getModel returns the TableModel for the host report table.
     * @return TableModel
     */
    public TableModel getModel() {
        return model;
    }
    /**
     * Starts an asynchronous run: the timer ticks on the event thread every second, and the
     * worker's construct does the whole collection by creating a GetStatusTask. The proxy must
     * already be set, through the four-argument constructor or an earlier buildHostStatusReport,
     * or getStatus fails at once.
     */
    public void go() {
        current = 0;
        timer = new Timer(ONE_SECOND, new TimerListener());
        worker = new SwingWorker() {
            public Object construct() {
                return new GetStatusTask();
            }
        };
        timer.start();
        worker.start();
    }
    public int getLengthOfTask() {
        return lengthOfTask;
    }
    public int getCurrent() {
        return current;
    }
    /**
     * Uses the worker and timer that go creates, so go must run first. An interrupt that lands
     * while getStatus waits in thread.join ends the run with the timeoutInJoin error.
     */
    public void stop() {
        worker.interrupt();
        timer.stop();
    }
    public boolean done() {
        return statusDone;
    }

    public String getMessage(){
        return statMessage;
    }

    /**
     * All work happens in the constructor, so creating the object inside the worker's construct
     * runs the report on the worker thread. The steps match buildHostStatusReport, plus an opening
     * progress message.
     */
    class GetStatusTask {
        GetStatusTask() {
            startTime = Calendar.getInstance().getTime().getTime();
            tNow = startTime;
            maxTime = startTime + TIMEOUT;
            updateProgress(res.getString("str_start_hoststatus"));
            // Column names come from resource keys tableHeader0 up to tableHeaderN-1, where N is
            // the numeric tableHeaderCount string.
            int tableHeaderCount = Integer.parseInt(res.getString("tableHeaderCount"));
            Vector columnNames = new Vector(tableHeaderCount);
            for(int i = 0; i < tableHeaderCount; i++) {
                columnNames.addElement(res.getString("tableHeader"+i));
            }
            // On failure the table keeps its headers but gets no rows; statusDone is set in both
            // cases so the timer and callers see that the run ended.
            reportSuccess = getStatus();
            if (reportSuccess) {
                model.setDataVector(rowData, columnNames);
            } else {
                //  don't populate the table in this case
                model.setDataVector(new Vector(), columnNames);
            }
            statusDone = true;
        }
    }
    /**
     * Synchronous variant: sets the proxy, resets the deadline and runs getStatus on the caller's
     * thread, which can block for up to TIMEOUT.
     */
    public void buildHostStatusReport(HostAgentProxyIF proxy) {
        this.proxy = proxy;
        this.server = (DeploymentIF)proxy;
        startTime = Calendar.getInstance().getTime().getTime();
        tNow = startTime;
        maxTime = startTime + TIMEOUT;
        int tableHeaderCount = Integer.parseInt(res.getString("tableHeaderCount"));
        Vector columnNames = new Vector(tableHeaderCount);
        for(int i = 0; i < tableHeaderCount; i++) {
            columnNames.addElement(res.getString("tableHeader"+i));
        }
        reportSuccess = getStatus();
        if (reportSuccess) {
            model.setDataVector(rowData, columnNames);
        } else {
            //  don't populate the table in this case
            model.setDataVector(new Vector(), columnNames);
        }
        statusDone = true;
    }


    /**
     *  Creates the host status report rows.  Each row has five columns:
     *  main component name, sub component description, whether the
     *  component is supported, status value, and package version.
     *  <BR>
     *  A <code>SystemEnvironment</code>, the component names and the agent
     *  configuration are read from the host via the
     *  {@link com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF} interface.
     *  The components to report are listed in the <i>statusPrp</i>
     *  properties file; the status of each one is fetched by a
     *  {@link StatusThread}, bounded by the overall timeout.
     * @return true unless there are problems with the connect to the host
     *  status reporting utility.
     *
     **/

    private boolean getStatus() {
        // Trimmed first so surrounding blanks do not fail the IP number check.
        ip = new String(ip.trim());
        log.light(res.getString("str_enter_getstatus")+ip);

        Vector data = new Vector();
        Vector timeoutData = null;

        // rowData gets an empty vector, not null, on this and the other early failures.
        if (proxy == null ) {
            log.always(res.getString("error_not_proxy"));
            setErrorString(res.getString("error_unable_to_contact")+ip);
            rowData = data;
            return false; //report failure to user
        }
        if (! IPUtil.isIpNumber(ip) ) {
            log.always(res.getString("error_exc_invalid_ip")+" "+ip,
                    "DeployServer.getStatus()");
            setErrorString(res.getString("error_invalid_ip")+" "+ip);
            rowData = data;
            return false; //report failure to user
        } else {

            // Descriptor that addresses the agent service on the host; every proxy call below is
            // made against it.
            target = new ServiceDescriptor();
            target.setLocalHost();
            target.setStringValue("SERVER_HOST" , ip );
            target.setStringValue("SERVICE_NAME", AGENT   );

            boolean validConnection = true;
            SystemEnvironment system = null;
            // Per-host values are cleared so results from an earlier host do not survive a failed
            // call.
            hostServiceDescriptor = null;
            localServiceDescriptor = null;
            hostServerUID = "";
            localServerUID = "";
            componentNames = new HashSet();

            try {
                // Any failure in this block marks the connection invalid, but execution still goes
                // on to the UID block, whose own errors can replace this message.
                updateProgress(res.getString("str_contacting_host"));
                system = proxy.getSystemEnvironment(target);
                if (system != null) {
                    os = system.getOperatingSystem();
                } else {
                    os = OperatingSystem.UNKNOWN_OS;
                }
                updateProgress(res.getString("str_get_interf_list"));
                componentNames = proxy.getComponentNames(target);

                // server is the same proxy object seen as DeploymentIF; the package ids it returns
                // are what the row pass filters main components by.
                if (server != null) {
                    updateProgress(res.getString("str_get_pkgs"));
                    Set pkgs = server.getAvailablePackages(os);
                    if (pkgs != null) {
                        Iterator pit = pkgs.iterator();
                        while (pit.hasNext()) {
                            InstallPackage pkg = (InstallPackage)pit.next();
                            availablePackages.add(pkg.getId());
                        }
                    }
                } else {
                    availablePackages = null;
                    log.medium(MessageFormat.format(res.getString("str_no_host_pkgs"),
                            new Object[]{target, os}));
                }
                updateProgress(res.getString("str_get_cfg"));
                // The agent's configuration holding its service descriptor; when absent
                // hostServiceDescriptor stays null and the version and domain fields keep their
                // values.
                Configuration servCfg =
                        proxy.getConfiguration(target,Agent.SERVICE_DESCRIPTOR_DESCRIPTOR);
                if (servCfg != null) {
                    hostServiceDescriptor = Agent.getServiceDescriptor(servCfg);
                    if (hostServiceDescriptor != null) {
                        log.light(res.getString("str_got_servdesc")+" "+hostServiceDescriptor);
                    }
                } else {
                    log.medium(MessageFormat.format(res.getString("str_no_servdesc"),
                            new Object[]{target, Agent.SERVICE_DESCRIPTOR_DESCRIPTOR}));
                }
            } catch(IllegalArgumentException iae) {
                log.always(iae, res.getString("error_invalid_target")+target.toString());
                setErrorString(MessageFormat.format(res.getString("error_invalid_target"),
                        new Object[]{target} ));
                validConnection = false;
            } catch(InvalidAuthenticationException invalidAuthExc) {
                log.always(invalidAuthExc, res.getString("error_exc_not_auth")+ip);
                setErrorString(MessageFormat.format(res.getString("error_not_auth"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(ServiceNotAvailableException noServiceExc) {
                log.always(noServiceExc, res.getString("error_exc_no_agent")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_no_agent"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(ServiceFailureException serviceFailExc) {
                log.always(serviceFailExc, res.getString("error_exc_unsupported")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_agent_unsupported"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(TimeOutExpiredException timeoutExc) {
                log.always(timeoutExc, res.getString("error_exc_proxy_timeout")+" "+ip );
                setErrorString(MessageFormat.format(res.getString("error_proxy_timeout"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(Exception e) {
                log.always(e, res.getString("error_exc_proxy_unknown")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_proxy_unknown"),
                        new Object[]{ip}) );
                validConnection = false;
            }

            // get the host Server UID
            try {
                // Reads the host UID, then the local server's domain and UID through
                // getServerInfo. getServerInfo reports problems only through setErrorString; its
                // boolean result does not change validConnection.
                Configuration uidCfg =
                        proxy.getConfiguration(target,Agent.SERVER_ID_DESCRIPTOR);

                if (uidCfg != null) {
                    String hsuid  = Agent.getServerId(uidCfg);
                    if (hsuid != null) {
                        hostServerUID = new String(hsuid.trim());
                        log.light(res.getString("str_exc_got_msuid")+" "+hostServerUID);
                    } else {
                        log.light(res.getString("error_exc_get_msuid1")+" "+target.getServerHost());
                    }
                } else {
                    log.medium(MessageFormat.format(res.getString("error_exc_get_msuid"),
                            new Object[]{target.getServerHost(),
                    Agent.SERVER_ID_DESCRIPTOR}));
                }
                getServerInfo();

            } catch(IllegalArgumentException iae) {
                log.always(iae, res.getString("error_invalid_target")+target.toString());
                setErrorString(MessageFormat.format(res.getString("error_invalid_target"),
                        new Object[]{target} ));
                validConnection = false;
            } catch(InvalidAuthenticationException invalidAuthExc) {
                log.always(invalidAuthExc, res.getString("error_exc_not_auth")+ip);
                setErrorString(MessageFormat.format(res.getString("error_not_auth"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(ServiceNotAvailableException noServiceExc) {
                log.always(noServiceExc, res.getString("error_exc_no_agent")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_no_agent"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(ServiceFailureException serviceFailExc) {
                log.always(serviceFailExc, res.getString("error_exc_unsupported")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_agent_unsupported"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(TimeOutExpiredException timeoutExc) {
                log.always(timeoutExc, res.getString("error_exc_proxy_timeout")+" "+ip );
                setErrorString(MessageFormat.format(res.getString("error_proxy_timeout"),
                        new Object[]{ip}) );
                validConnection = false;
            } catch(Exception e) {
                log.always(e, res.getString("error_exc_proxy_unknown")+" "+ip);
                setErrorString(MessageFormat.format(res.getString("error_proxy_unknown"),
                        new Object[]{ip}) );
                validConnection = false;
            }

            // The connection also counts as invalid when no environment came back or the agent
            // gave no component names.
            if ((system == null) ||
                    ( ((componentNames == null) ) && validConnection )) {
                validConnection = false;
            }
            if (validConnection) {
                try {
                    // This local os shadows the field. When DeployClientFactory has no
                    // description, id and version are joined, e.g. id "X" and version "1.2" give
                    // "X 1.2".
                    OperatingSystem os = system.getOperatingSystem();
                    if (os != null) {
                        os.getId();
                        String osVersion = DeployClientFactory.getOSDescription(os);
                        if ((osVersion == null) || (osVersion.length() == 0)) {
                            osVersion = os.getId()+" "+os.getVersion().toString();
                        }
                        setOsVersion(osVersion);
                    } else {
                        setOsVersion(res.getString("str_unknown_os"));
                    }
                    // Every entry is logged, but only InstallPackage entries with a non-empty id
                    // go into installedPackages.
                    Set installSet = system.getPackages();
                    Iterator installIt = installSet.iterator();
                    String pkgLogMsg = "* "+installSet.size()+" packages installed: ";
                    while (installIt.hasNext()) {
                        Object o = installIt.next();
                        InstallPackage pkg = null;
                        if (o instanceof InstallPackage) {
                            pkg = (InstallPackage)o;
                            String pkgid = pkg.getId();
                            String pkgvers = "";
                            pkgvers = pkg.getVersion().toString();
                            if (pkgid.length() > 0) {
                                installedPackages.put(pkgid, pkgvers);
                            }
                            pkgLogMsg += "\n- pkgid: " + pkgid +
                                    " version: " + pkgvers;
                        } else {
                            pkgLogMsg += "\n- unknown interface: " + o.toString();
                        }
                    }
                    log.light(pkgLogMsg);

                    if (hostServiceDescriptor != null) {
                        jreVersion = hostServiceDescriptor.getJavaVersion();
                        jcoreVersion = MessageFormat.format(res.getString("str_jcore_version"),
                                new Object []{
                            hostServiceDescriptor.getJCoreVersion(),
                            hostServiceDescriptor.getJCoreBuild()
                        }
                        );

                        // Scans the descriptor's keys and stops at the first DOMAIN key.
                        for (Enumeration hsdNames = hostServiceDescriptor.keys(); hsdNames.hasMoreElements();) {
                            String key   = (String) hsdNames.nextElement();
                            String value = hostServiceDescriptor.getStringValue(key);
                            if (key.equals("DOMAIN")) {
                                hostDomain = value;
                                break;
                            }
                        }
                    } else {
                        log.light(res.getString("error_exc_host_strings_err")+
                                " "+target.getServerHost());
                    }
                    // data is still empty here, so timeoutData holds a single element, the
                    // timeoutMsg string; the timeout exits below assign it to rowData.
                    timeoutData=(Vector)data.clone();
                    timeoutData.addElement(res.getString("timeoutMsg"));
                } catch (Exception ee) {
                    log.always(ee, res.getString("error_exc_host_strings_err"));
                }
                // First deadline check, after all agent calls and before any status thread starts.
                tNow = Calendar.getInstance().getTime().getTime();
                if (tNow > maxTime) {
                    log.always(res.getString("timeoutAfterHA"));
                    setErrorString(res.getString("timeoutAfterHA"));
                    rowData = timeoutData;
                    return false; // report failure
                }
                /*-----------------------------------------------------------------------------*/
                //  read status.prp file
                /*-----------------------------------------------------------------------------*/
                statusPropDB = null;
                try {
                    // A file that fails to load ends the report with an error naming the file
                    // path.
                    statusPropDB = new PropertyDB(new File(STATUSPRP));
                } catch (Exception e) {
                    log.always(e, res.getString("error_exc_load_propdb")+" "+STATUSPRP);
                    setErrorString(MessageFormat.format(res.getString("error_load_propdb"),
                            new Object[]{STATUSPRP}));
                    rowData = data;
                    return false; // report failure
                }
                // Only builds a log entry listing the agent's component names.
                Iterator compIt = componentNames.iterator();
                String compLogMsg = "* "+componentNames.size()+" components loaded: ";
                while (compIt.hasNext()) {
                    String compName = "";
                    compName = (String)compIt.next();
                    compLogMsg += "\n- comp: " + compName;
                }
                log.light(compLogMsg);

                //set the number of columns
                int tableHeaderCount = Integer.parseInt(res.getString("tableHeaderCount"));

                // MainComponents and PackageIDs are paired by position: the i-th main component
                // uses the i-th package id, so both sections must list entries in the same order
                // and PackageIDs needs at least as many entries.
                Vector mainComponents = statusPropDB.getNames("MainComponents");
                Vector packageIDs = statusPropDB.getNames("PackageIDs");
                if ((mainComponents == null) || (packageIDs == null)) {
                    log.always(res.getString("error_reading_statusprp"));
                    setErrorString(res.getString("error_reading_statusprp"));
                    rowData = data;
                    return false; // report failure
                }

                // First pass: each main component's section lists its sub components, and the
                // optionalComponent key is dropped because it is a flag, not a sub component. Each
                // sub component the agent reports gets its status from a StatusThread.
                String compStatusLogMsg = "* component status: ";
                //get status for all sub components in compList
                for(int i = 0; i < mainComponents.size(); i++) {
                    String componentName = statusPropDB.getString("MainComponents", mainComponents.elementAt(i).toString());
                    Vector subComponents = statusPropDB.getNames(componentName);
                    subComponents.remove("optionalComponent");
                    for(int j = 0; j < subComponents.size(); j++)
                    {
                        String scName = statusPropDB.getString(componentName, subComponents.elementAt(j).toString());
                        //  sub component is in compList
                        if (componentNames.contains(scName)) {
                            // Daemon thread, so a call that never returns does not keep the JVM
                            // alive after the join gives up on it.
                            StatusThread realtime = new StatusThread(proxy, target, scName);
                            Thread thread = new Thread(realtime);
                            thread.setDaemon(true);
                            updateProgress(MessageFormat.format(res.getString("str_get_comp_status"),
                                    new Object[]{ scName}));
                            thread.start();
                            //check timeout as we go
                            long timeout = TIMEOUT;
                            tNow = Calendar.getInstance().getTime().getTime();
                            long tmpTimeout = maxTime - tNow;
                            if (tmpTimeout <= 0) {
                                log.always(res.getString("timeoutBeforeStatus")+" "+scName);
                                setErrorString(res.getString("timeoutBeforeStatus")+" "+scName);
                                rowData = timeoutData;
                                return false; // report failure
                            }
                            if (tmpTimeout < timeout) {
                                timeout = tmpTimeout;
                                log.always(res.getString("timeoutAdjusted")+" "+timeout);
                            }
                            try {
                                thread.join(timeout);
                            } catch (InterruptedException ie) {
                                log.always(res.getString("timeoutInJoin")+" "+scName,ie);
                                setErrorString(res.getString("timeoutInJoin")+" "+scName);
                                rowData = timeoutData;
                                return false; // report failure
                            }
                            // A join that returns only because the wait ran out lands here past
                            // maxTime and ends the report.
                            tNow = Calendar.getInstance().getTime().getTime();
                            if (tNow > maxTime) {
                                log.always(res.getString("timeoutAfterJoin")+" "+scName);
                                setErrorString(res.getString("timeoutAfterJoin")+" "+scName);
                                rowData = timeoutData;
                                return false; // report failure
                            }
                            //done waiting
                            int gStatus = 3;
                            if (realtime.done()) {
                                StatusContainer container = realtime.getStatus();
                                gStatus = container.getGeneralStatus();
                                Set childStatusNames = null;
                                // A NullPointerException from getContainerNames is treated as a
                                // container with no children.
                                try {
                                    childStatusNames = container.getContainerNames();
                                } catch (NullPointerException npe) {}
                                if (childStatusNames != null) {
                                    for (Iterator csnit = childStatusNames.iterator(); csnit.hasNext(); ) {
                                        String childStatusName = (String)csnit.next();
                                        if (childStatusName == null) {
                                            continue;
                                        }
                                        StatusContainer childStatus = container.getChildContainer(childStatusName);
                                        if (childStatus == null) {
                                            continue;
                                        }
                                        //  flat list
                                        subComponentStatusMap.put(childStatusName, new Integer(childStatus.getGeneralStatus()));
                                    }
                                }
                            }
                            //record the state of the subcomponent
                            subComponentStatusMap.put(scName, new Integer(gStatus));
                        } else {  //componentList
                            // A sub component the agent did not report gets code 3, unless an
                            // entry already exists, for example from being a child of another
                            // component.
                            if (!subComponentStatusMap.containsKey(scName)) { // no status yet
                                subComponentStatusMap.put(
                                        scName, new Integer(3));
                            }
                        }
                    }    //subComponents
                }      //for i
                //end of getting mainComponent status

                for(int i = 0; i < mainComponents.size(); i++)
                {
                    // Second pass builds rows. A main component is shown when there is no package
                    // filter, or when its package is available and it is not an optional component
                    // whose package is missing; e.g. an optional component with an available but
                    // uninstalled package gets no rows.
                    compStatusLogMsg += "MainComponent(" + i + ")";
                    String componentName = statusPropDB.getString("MainComponents", mainComponents.elementAt(i).toString());
                    String packageName = statusPropDB.getString("PackageIDs", packageIDs.elementAt(i).toString());
                    boolean isOptional = statusPropDB.getBoolean(componentName, "optionalComponent", false);
                    // only if the package is available for the host
                    if (availablePackages == null ||
                            (availablePackages.contains(packageName) &&
                                    !(isOptional && !installedPackages.containsKey(packageName)))
                    ) {
                        // Main row: resource name in column 1, installed package version in column
                        // 5, null elsewhere.
                        Vector mcomp = new Vector(tableHeaderCount);
                        //1 - name
                        mcomp.addElement(getResourceString(componentName));
                        //2 - description (none for MainComponent)
                        mcomp.addElement(null);
                        //3 - status Supported (none for MainComponent)
                        mcomp.addElement(null);
                        //4 - status value
                        mcomp.addElement(null);
                        //5 - version
                        if (installedPackages.containsKey(packageName)) {
                            mcomp.addElement(installedPackages.get(packageName));
                        } else {
                            mcomp.addElement(null);
                        }
                        compStatusLogMsg += "Component: " + mcomp.toString();
                        data.addElement(mcomp);
                        // One row per sub component, in the order the properties section lists
                        // them.
                        Vector subComponents = statusPropDB.getNames(componentName);
                        subComponents.remove("optionalComponent");
                        for (int j = 0; j < subComponents.size(); j++ ) {
                            Vector comp = new Vector(tableHeaderCount);
                            String scName = statusPropDB.getString(componentName, subComponents.elementAt(j).toString());
                            //1 - name
                            comp.addElement(null);
                            //2 - description of subcomponent
                            //try to get Resource string
                            String compDescr = scName;
                            try {
                                // getResourceString already falls back to the plain name on a
                                // missing key; this catch covers any other exception so one bad
                                // name does not stop the report.
                                compDescr  = getResourceString(scName);
                            } catch (Exception e) {
                                log.always(e, res.getString("error_exc_no_comp_descr")+" "+scName);
                            }
                            comp.addElement(compDescr);
                            //3 - status Supported
                            if (subComponentStatusMap.containsKey(scName)) {
                                //supported
                                comp.addElement(Boolean.TRUE);
                                // remove from main list
                                componentNames.remove(scName);
                                //get status and record
                                int compStatus = ((Integer)subComponentStatusMap.get(scName)).intValue();
                                comp.addElement(
                                        ""+res.getString("status"+compStatus));
                                //5 - version (none for subcomponent)
                                comp.addElement(null);
                            } else {
                                //not supported
                                comp.addElement(Boolean.FALSE);
                                //not yet
                                comp.addElement(null);
                                //5 - version (none for subcomponent)
                                comp.addElement(null);
                            }
                            compStatusLogMsg += "SubComponent: " + comp.toString();
                            data.addElement(comp);
                        }
                    }
                }
                log.light(compStatusLogMsg);
                //remove unprintable components
                Vector noPrintComponents = statusPropDB.getNames("NoPrint");
                for (int i = 0; noPrintComponents != null && i < noPrintComponents.size(); i++ )
                {
                    String componentName = statusPropDB.getString("NoPrint", noPrintComponents.elementAt(i).toString());
                    if (componentNames.contains(componentName))
                    {
                        log.light(res.getString("str_exc_not_printing")+" "+componentName);
                        componentNames.remove(componentName);
                    }
                }

                log.light(MessageFormat.format(res.getString("str_exc_comps_left"),
                        new Object[]{new Integer(componentNames.size())}));
                // Heading row "Other" followed by one row per leftover name, using the raw name as
                // its description and no status or version.
                if (componentNames.size() > 0) {
                    Vector mcomp = new Vector(tableHeaderCount);
                    //1 - name
                    mcomp.addElement(res.getString("Other"));
                    //2 - description (none for MainComponent)
                    mcomp.addElement(null);
                    //3 - status Supported
                    mcomp.addElement(null);
                    //4 - status value
                    mcomp.addElement(null);
                    //5 - version (none for MainComponent)
                    mcomp.addElement(null);
                    data.addElement(mcomp);
                    //list the remaining components
                    Iterator remainingComp = componentNames.iterator();
                    while (remainingComp.hasNext()) {
                        Vector comp = new Vector(tableHeaderCount);
                        String oth = (String)remainingComp.next();
                        //1 - name
                        comp.addElement(null);
                        //2 - description of subcomponent
                        comp.addElement(oth);
                        //3 - status Supported
                        comp.addElement(Boolean.TRUE);
                        //4 - status value  - none yet
                        comp.addElement(null);
                        //5 - version (none for subcomponent)
                        comp.addElement(null);
                        log.light(res.getString("str_exc_unknown_comp")+" "+comp.toString());
                        data.addElement(comp);
                    }
                }
                log.light(res.getString("str_exit_getstatus"));
                //if successful, enter data in rowData
                rowData = data;
                return true; // report success
            } else {
                // Failure without new rows: rowData keeps whatever an earlier run set, and the
                // error string is whatever the catch blocks set, if any.
                log.major(res.getString("error_getstatus_no_connect")+" "+ip);
                return false; // report failure
            }
        }
    }

    /**
     * Looks up a display string and falls back to the key itself when the bundle lacks it, e.g. an
     * unknown sub component name is shown as is; only MissingResourceException is handled here.
     */
    private String getResourceString(String item)
    {
        String result = item;
        try {
            result = res.getString(item);
        } catch (MissingResourceException e)
        {
            log.light(MessageFormat.format(res.getString("error_exc_not_resource"),
                    new Object[]{item}));
        }
        return result;
    }

    /**
     * Makes one getComponentStatus call on its own thread. m_done is volatile so the joining
     * thread sees completion; until run finishes, getStatus returns the empty failStatus
     * container. On IllegalArgumentException the container gets code 0 and a message, on any other
     * exception code 4 and a message.
     */
    private class StatusThread implements Runnable
            {
        public StatusThread(HostAgentProxyIF proxy, ServiceDescriptor target, String compName)
        {
            this.proxy = proxy;
            this.target = target;
            this.compName = compName;
        }

        public void run()
        {
            try {
                log.light(res.getString("str_exc_run_get_status")+" "+compName);
                m_status = proxy.getComponentStatus(target, compName);
                m_done = true;
            } catch(IllegalArgumentException iae)
            {
                String failMsg = res.getString("error_no_status")+" "+compName;
                m_status = failStatus;
                m_status.setGeneralStatus(0);
                String [] msgs  = {failMsg};
                m_status.setMessage(msgs);
                m_done = true;
                log.medium(failMsg);
            } catch(Exception e)
            {
                String failMsg = res.getString("error_exc_run_get_status")+" "+compName;
                m_status = failStatus;
                m_status.setGeneralStatus(4);
                String [] msgs  = {failMsg};
                m_status.setMessage(msgs);
                m_done = true;
                log.medium(e, failMsg);
            }
        }

        public boolean done()
        {
            return m_done;
        }

        public StatusContainer getStatus()
        {
            return m_status;
        }

        private HostAgentProxyIF proxy = null;
        private ServiceDescriptor target = null;
        private String compName = null;
        private volatile boolean m_done = false;
        private StatusContainer failStatus = new StatusContainer();
        private StatusContainer m_status = failStatus;
    }

    /**
     * Reads the local server's domain and UID from the server properties of the framework's admin
     * interface, trying the client framework first and then the server framework. Each missing
     * step sets a message and returns false, as does an empty domain or UID after the lookups; the
     * domain is checked before the UID.
     */
    private boolean getServerInfo() {
        if (componentMgr == null) {
            setErrorString(res.getString("error_exc_no_cmgr"));
            return false;
        }
        JCoreFramework cf = null;
        ClientFramework ccf = null;
        ServerFramework scf = null;
        AdminIF admin = null;
        ServiceDescriptor sd = null;
        try {
            cf = componentMgr.getFramework();
            if (cf == null) {
                setErrorString(res.getString("no_clientframework"));
                return false;
            }
            if ((Object)cf instanceof ClientFramework) {
                ccf = (ClientFramework)(Object)cf;
                if (ccf == null) {
                    setErrorString(res.getString("no_clientframework"));
                    return false;
                }
            }
            else if ((Object)cf instanceof ServerFramework) {
                scf = (ServerFramework)(Object)cf;
                if (scf == null) {
                    setErrorString(res.getString("no_clientframework"));
                    return false;
                }
            }
            if (cf != null) {
                if (ccf != null) {
                    admin = ccf.getAdminInterface();
                } else if (scf != null) {
                    admin = scf.getAdminInterface();
                }
                if (admin == null) {
                    setErrorString(res.getString("str_no_adminif"));
                    return false;
                }
            }
            if (admin != null) {
                sd  = admin.getServerProperties();
                if (sd == null) {
                    setErrorString(res.getString("str_no_servicedescriptor"));
                    return false;
                }
            }
            if (sd != null) {
                // Both values are trimmed before storage so the comparisons in the error status
                // methods ignore surrounding blanks.
                localDomain = sd.getStringValue("DOMAIN");
                if (localDomain != null) {
                    localDomain = localDomain.trim();
                    log.light(res.getString("str_got_server_domain")+" "+localDomain);
                }
                localServerUID = sd.getStringValue("UniqueID");
                if (localServerUID != null) {
                    localServerUID = localServerUID.trim();
                    log.light(res.getString("str_got_server_uid")+" "+localServerUID);
                }
            }
        } catch (Exception e) {
            log.always(e, res.getString("error_exc_get_server_props"));
            setErrorString(res.getString("error_get_server_props"));
            return false;
        }
        if ((localDomain == null) || (localDomain.length() == 0)) {
            log.always(res.getString("error_exc_no_valid_domain"));
            setErrorString(res.getString("error_exc_no_valid_domain"));
            return false;
        } else if ((localServerUID == null) || (localServerUID.length() == 0)) {
            log.always(res.getString("error_exc_no_valid_uid"));
            setErrorString(res.getString("error_exc_no_valid_uid"));
            return false;
        } else {
            return true;
        }
    }

    /**
     *  Updates the status message and notifies the progress listeners.
     */
    public void updateProgress(String str) {
        statMessage = str;
        updateProgressListeners(current, str);
    }

    public void registerProgressListener(HostStatusReportProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unregisterProgressListener(HostStatusReportProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, often the worker, and posts one separate event-thread task per
     * listener.
     */
    public void updateProgressListeners(int prog, String str) {
        for (Iterator pit = progressListeners.iterator(); pit.hasNext(); ) {
            HostStatusReportProgressListener listener = (HostStatusReportProgressListener)pit.next();
            safeUpdateProgressListeners(listener, prog, str);
        }
    }

    /**
     * Each update runs later on the Swing event thread; any exception a listener throws is
     * swallowed, so one listener cannot stop the others or the collection.
     */
    private void safeUpdateProgressListeners(final HostStatusReportProgressListener listener, final int progress, final String str) {
        final HostStatusReportProgressListener target = listener;
        final int prog = progress;
        final String msg = str;
        Runnable r = new Runnable() {
            public void run() {
                try {target.updateStatus(prog, msg);} catch (Exception e) {}
            }
        };
        SwingUtilities.invokeLater(r);
    }
    /**
     * Runs on the event thread once per second. With TIMEOUTSEC of 120 the counter reaches 120
     * after about two minutes and the timer stops itself, even if collection is still running.
     */
    class TimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // Counts elapsed seconds for the progress display and stops at TIMEOUTSEC or when the
            // work has finished.
            if (current < TIMEOUTSEC) {
                current++;
            }
            if (statusDone || current >= TIMEOUTSEC) {
                ((Timer)evt.getSource()).stop();
            }
        }
    }
    /**
     * Table model for the report; every cell is read-only, and rows and columns are replaced all
     * at once through setDataVector.
     */
    static class HostStatusTableModel extends DefaultTableModel {
        private final HostStatusReport report;

        HostStatusTableModel(HostStatusReport report) {
            this.report = report;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

    }
}
