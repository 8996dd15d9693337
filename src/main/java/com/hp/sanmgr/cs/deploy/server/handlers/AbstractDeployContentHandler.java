package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException;
import com.hp.sanmgr.cs.deploy.agent.InstallationIF;
import com.hp.sanmgr.cs.deploy.agent.ServiceControlIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase;
import com.hp.sanmgr.cs.deploy.record.HistoricRecord;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.ServerConfiguration;
import com.hp.sanmgr.cs.deploy.toolkit.DeployToolkit;
import com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation;
import com.hp.sanmgr.cs.deploy.toolkit.ServiceControl;
import com.hp.sanmgr.cs.deploy.toolkit.SystemIdentification;
import com.hp.sanmgr.cs.deploy.toolkit.Tool;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.handlers.AbstractContentHandler;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionRefused;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionUnavailable;
import com.hp.sanmgr.cs.harvester.services.ServiceTimeoutException;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.KeyDescriptor;
import com.hp.sanmgr.cs.util.resources.Lock;
import com.hp.sanmgr.cs.util.resources.ResourceDirectory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  This class defines a super class for all deploy based content handler
 *  classes. It provides useful methods used by many deployment based
 *  actions.
 *
 */

public abstract class AbstractDeployContentHandler extends AbstractContentHandler {
  /**
   * This is used as the service name when contacting an agent and in the agent descriptor.
   */
  public static final String AGENT = "HP SAN Manager HostAgent";
  public static final String SERVER = "HP SAN Manager";
  /**
   * One minute, 1 * 60 * 1000 = 60000 ms. This is the default timeout for contacting an agent.
   */
  private static final long DEFAULT_TIMEOUT = (1 * (1000 * 60));
  /**
   * Fifteen minutes, 15 * 60 * 1000 = 900000 ms. This is the default wait for an agent's result
   * notification.
   */
  private static final long DEFAULT_WAIT = (15 * (1000 * 60));

  protected ConnectionService connectionService;
  protected EventService eventService;
  private EnvironmentDatabase environmentDatabase;
  private ActionResult actionResult;
  private long resultTopic;
  private long messageTopic;
  private String messageString;
  private String resultString;
  private PackageManifest packageManifest;
  private HistoricRecord historicRecord;
  private DeployServer deployServer;
  private SystemEnvironment system;
  private DeployToolkit deployToolkit;
  private ServerConfiguration serverConf;
  private long connectionTimeout;
  private long agentNotifyTimeout;
  private String bundleName;

  public static final String DEFAULT_BUNDLE_NAME = 
    "com.hp.sanmgr.cs.deploy.server.handlers.resource.DeployMessages";

  /**
   * The lock comes from a static helper because it must exist before the super constructor runs,
   * when no instance state can be used yet.
   */
  protected AbstractDeployContentHandler(long aSequenceTopic,
                                         long aResultTopic,
                                         String aSequenceMessage,
                                         String aResultMessage,
                                         SystemEnvironment aSystem,
                                         DeployServer aDeployServer,
                                         LoggingService aLoggingService) {
    // Setup the super and aggregated items
    super(getSystemLock(aSystem),aLoggingService);

    // Setup our context for AbstractContentHandler API
    this.messageTopic = aSequenceTopic;
    this.resultTopic = aResultTopic;
    this.messageString = aSequenceMessage;
    this.resultString = aResultMessage;

    // Cache local references for fast access
    this.system = aSystem;
    this.deployServer = aDeployServer;
    // Services are read from the deploy server once here, and the handler keeps using these
    // references.
    this.connectionService = deployServer.getConnectionService();
    this.eventService = deployServer.getEventService();
    this.environmentDatabase = deployServer.getEnvironment();
    this.packageManifest = deployServer.getDeployManifest();
    this.historicRecord = deployServer.getHistoricRecord();
    this.deployToolkit = deployServer.getDeployToolkit();
    this.serverConf = deployServer.getServerConfiguration();

    this.connectionTimeout = AbstractDeployContentHandler.DEFAULT_TIMEOUT;
    this.agentNotifyTimeout = AbstractDeployContentHandler.DEFAULT_WAIT;
  }

  public void setBundleName(String bundleName) {
    this.bundleName = bundleName;
  }

  public String getBundleName() {
    // A null name falls back to the default bundle, so setting null restores the default.
    return ((this.bundleName == null) ? 
        AbstractDeployContentHandler.DEFAULT_BUNDLE_NAME : bundleName);
  }

  /**
   *  Constructs a system specific lock for this content handler object
   *
   *  @param aSystem The system environment for which to create a lock
   *  @return The lock created for use by this handler object
   */
  private static final Lock getSystemLock(SystemEnvironment aSystem) {
    // Extract reference to resource directory
    ResourceDirectory directory = ResourceDirectory.getInstance();

    // Setup for and retrieve a system key
    KeyDescriptor descriptor = new KeyDescriptor("SystemKeyFactory");
    // The key is described only by the system id, so the lock lookup depends on nothing but that
    // id.
    descriptor.set("SystemId",aSystem.getId());

    // Now create and return a lock via the system key
    return directory.findLock(directory.findKey(descriptor));
  }

  /**
   *  Adds a warning to the action result.
   *
   *  @param aWarning The warning to be added
   *  @return Always returns true as we do not support fatal warnings
   */
  protected boolean addWarning(Warning aWarning) {
    // setActionResult must have been called first. With no action result set, this and every
    // logMessage call throw a NullPointerException.
    this.actionResult.addWarning(aWarning);
    return true;
  }

  /**
   *  Advances the sequence of this content handler. Also
   *  notifies other components that a state change of this objects sequence
   *  has occured.
   *
   *  @return Whether the sequence exists and was able to be advanced
   */
  @Override
  protected boolean advanceSequence() {
    // A message is sent only when the superclass actually advanced. It carries the action result
    // as it is at this point.
    if (super.advanceSequence()) {
      // Construct an action result message
      ActionResultMessage message = new ActionResultMessage(messageTopic,
                                                            messageString,
                                                            this.system,
                                                            this.actionResult);

      // Write debug information about this message
      loggingService.log(7,
                         "Advancing sequence. Sequence is '"+
                         this.getSequence() + "'.");

      // Send the message through the messaging service
      this.eventService.sendMessage(message);

      return true;
    }
    else {
      return false;
    }
  }

  /**
   *  Advances the stage of this content handler. Also
   *  notifies other components that a state change of this objects stage
   *  has occured. Note that a completed action result can be sent by this
   *  method as well.
   *
   *  @return Whether the stage exists and was able to be advanced
   */
  @Override
  protected boolean advanceStage() {
    // Stage changes are posted on the same sequence topic as sequence changes.
    if (super.advanceStage()) {
      // Construct an action result message
      ActionResultMessage message = new ActionResultMessage(messageTopic,
                                                            messageString,
                                                            this.system,
                                                            this.actionResult);

      // Write debug information about this message
      loggingService.log(7,
                         "Posting message '"+message+"'.");

      // Send the message through the messaging service
      this.eventService.sendMessage(message);

      return true;
    }
    else {
      return false;
    }
  }

  /**
   *  Ends the advancement of the sequence and state of this content
   *  handler. Also notifies other components that the sequence of this
   *  handler has completed.
   * 
   *  @throws AbortedException Thrown when the actionResult has been aborted
   *          during processing
   */
  public void end() throws AbortedException {
    this.completeSequence();
  }

  /**
   *  Method for setting a completed sequence Deploy specific 
   *  information. A system message is sent in order to notify local
   *  interested components.
   */
  protected void completeSequence() {
    // Completion is announced on the result topic with only the system attached, unlike the stage
    // and sequence messages, which carry the action result.
    SystemMessage message = new SystemMessage(resultTopic,
                                              resultString,
                                              system);

    this.eventService.sendMessage(message);
  }

  /**
   * Creates a textual message describing the given list of updates.
   * This message is specific to the deployment processes of the
   * abstract deploy content handler.
   *
   * @param updates The update objects to message about
   * @return A string containing the resulting message
   */
  protected String createUpdateMessage(List updates) {
    // For example, an INSTALL of A 1.0 and B 2.0 followed by a REMOVE of C 3.0 gives "Install
    // packages A(1.0), B(2.0). Remove package C(3.0)." An empty list gives an empty string, and an
    // unrecognised type adds no verb before " package".
    StringBuffer message = new StringBuffer();

    for (Iterator iter = updates.iterator(); iter.hasNext(); ) {
      Update update = (Update)iter.next();

      // Append the type of update(Install, Remove, Upgrade)
      if (update.getType().equals("INSTALL")) {
        message.append("Install");
      } else if (update.getType().equals("REMOVE")) {
        message.append("Remove");
      } else if (update.getType().equals("UPGRADE")) {
        message.append("Upgrade");
      }
      message.append(" package");

      // Zero or one package uses the singular form.
      if (update.getPackages().size() > 1) {
        message.append("s ");
      } else {
        message.append(" ");
      }

      for (Iterator innerIter = update.getPackages().iterator();
           innerIter.hasNext(); ) {
        InstallPackage iPackage = (InstallPackage)innerIter.next();

        // Add the package id
        message.append(iPackage.getId());
        message.append("(");
        message.append(iPackage.getVersion().toString());
        message.append(")");

        if (innerIter.hasNext()) {
          message.append(", ");
        }
      }
      message.append(".");

      if (iter.hasNext()) {
        message.append(" ");
      }
    }
    return message.toString();
  }

  /**
   *  A convenience method for calling the fail method of this
   *  handlers action handler.
   */
  protected void fail() {
    loggingService.log(6,
                       "A critical failure has been determined to have "+
                       "occurred.");
    this.getDeployActionHandler().fail();
  }

  /**
   *  A convenience method for updating the various persistent data structures
   *  by notifying them to flush themselves.
   */
  protected void flushRecords() {
    // Update the system environment record
    if (!this.environmentDatabase.flush()) {
      // Flush failures are only logged and not returned. The historic record is still flushed
      // after a failed environment flush.
      this.loggingService.log(3,
                              "Failed to update system environment.");
    }

    // Update the historic record
    if (!this.historicRecord.flush()) {
      this.loggingService.log(3,
                              "Failed to update historic record.");
    }
  }

  /**
   *  A convenience method for retrieving the action result
   *  previously set within this content handler.
   *
   *  @return The ActionResult object previously specified
   */
  protected ActionResult getActionResult() {
    return this.actionResult;
  }

  /**
   *  A convenience method for retrieving the system environment
   *  specified during construction of this content handler.
   *
   *  @return The system environment object for the associated system
   */
  protected SystemEnvironment getSystem() {
    return this.system;
  }

  /**
   *  A convenience method for retrieving the deploy package manifest
   *  as it was referenced during construction of this content handler.
   *
   *  @return The deploy package manifest cached for this handler
   */
  protected PackageManifest getPackageManifest() {
    return this.packageManifest;
  }

  /**
   *  A convenience method for retrieving a package from the packageManifest
   *  that corresponds directly to the given install package. If a
   *  valid deploy package cannot be found, an exception is thrown by
   *  this method.<br><br>
   *
   *  Note that a deploy package MUST exist for every install package
   *  this server has been configured to work with.<br><br>
   *
   *  @param iPackage The install package to retrieve a corresponding
   *         deploy package for
   *  @return The deploy package object contained within the packageManifest
   *          corresponding to the given install package
   *  @throws IllegalArgumentException When a valid deploy package can not be
   *           found or if the given deploy package has no associated depot file
   */
  protected DeployPackage getDeployPackage(InstallPackage iPackage)
    throws IllegalArgumentException {

    // Extract a corresponding deploy package
    DeployPackage dPackage = (DeployPackage)
      this.getPackageManifest().getPackage(iPackage);

    // Test for existence and validity
    if (dPackage == null) {
      loggingService.log(1,
                         "Unable to retrieve a deploy package for the install "+
                         "package '"+iPackage+"'.");
      throw new IllegalArgumentException("No valid deploy package");
    }

    // Test for validity of depot file
    if (!dPackage.getDepot().exists()) {
      loggingService.log(1,
                         "No valid depot file exists for deploy package '"+
                         dPackage+"'.");
      // The depot file is checked on every call, so a file removed after startup is reported here.
      throw new IllegalArgumentException("No valid deploy file");
    }

    return dPackage;
  }


  /**
   * A convenience method for retrieving the server descriptor
   * of the deploy server.
   * 
   * @return The server descriptor of the deploy server
   */
  protected ServiceDescriptor getDescriptor() {
    return getDeployServer().getServerDescriptor();
  }

  /**
   * A convenience method for constructing the descriptor
   * needed by the ConnectionService interface contained within
   * the harvester JAPI.
   * 
   * @param system The system to obtain a descriptor for
   * @return The descriptor containing the appropriate 
   *         information
   */
  protected ServiceDescriptor getDescriptor(SystemId system) {

      // This describes the agent service, not the server, and addresses the given system by its IP
      // address name. The overload without arguments returns the server's own descriptor instead.
      ServiceDescriptor toReturn = new ServiceDescriptor();

      // Set the service name
      toReturn.setStringValue("SERVICE_NAME",
                              AGENT);

      // Set the server host
      toReturn.setStringValue("SERVER_HOST",
                              system.getIpAddressName());

      return toReturn;
  }

  /**
   *  A convenience method for getting a concrete deploy action handler
   *  for this content handler. 
   *
   *  @return The deploy action handler concrete instance
   */
  protected DeployActionHandler getDeployActionHandler() {
    // The action handler must be a DeployActionHandler, or this cast throws ClassCastException.
    return (DeployActionHandler) super.getActionHandler();
  }

  /**
   *  A convenience method for getting a reference to the deploy toolkit
   *  assigned during the construction of this content handler. 
   *
   *  @return The deploy toolkit instance
   */
  protected DeployToolkit getDeployToolkit() {
    return this.deployToolkit;
  }

  /**
   *  A convenience method for getting a reference to the deploy server
   *  assigned during construction of this content handler.
   *
   *  @return The deploy server instance
   */
  protected DeployServer getDeployServer() {
    return this.deployServer;
  }

  /**
   *  A convenience method for getting a reference to the environment
   *  database assigned during the construction of this content handler.
   *
   *  @return The environment database instance
   */
  protected EnvironmentDatabase getEnvironmentDatabase() {
    return this.environmentDatabase;
  }

  /**
   *  A convenience method for logging a message by appending a warning
   *  to this content handlers action result. 
   *
   *  @param logLevel The logging level of the message
   *  @param warningLevel The warning level of the warning to add
   *  @param warningType The human readable message type of the warning to add
   *  @param description The warning description/message to  add
   */
  protected void logMessage(int logLevel,
                            int warningLevel,
                            String warningType,
                            String description) {
    // Without explicit fields, the warning gets the system id as its single field.
    this.logMessage(logLevel,warningLevel,warningType,
                    new Object[] { system.getId() },description);
  }

  /**
   *  A convenience method for logging a message by appending a warning
   *  to this content handlers action result. 
   *
   *  @param logLevel The logging level of the message
   *  @param warningLevel The warning level of the warning to add
   *  @param warningType The human readable message type of the warning to add
   *  @param fields The values inserted into the warning message
   *  @param description The warning description/message to  add
   */
  protected void logMessage(int logLevel,
                            int warningLevel,
                            String warningType,
                            Object[] fields,
                            String description) {
    // The description goes both to the log at logLevel and into the action result as a warning
    // that carries the bundle name, warningType and warningLevel.
    loggingService.log(logLevel,
                       description);

    addWarning(new Warning(warningType,
                           fields,
                           this.getBundleName(),
                           description,
                           warningLevel));
  }


  /**
   *  A convenience method for setting the action result object
   *  for this content handler.
   *
   *  @param result The action result object to set
   */
  public void setActionResult(ActionResult result) {
    this.actionResult = result;
  }

  /**
   *  A convenience method for updating the environment database
   *  with a changed system environment associated and based
   *  with a content handler succcessfully completing an update.
   *
   *  @param aSystem The system environment instance to be added to
   *         the environment database
   *  @return Whether the system environment instance was successfully
   *          added
   */
  protected boolean updateSystemEnvironment(SystemEnvironment aSystem) {
    // Set our internal representation of the system environment
    this.system = aSystem;

    // The handler switches to aSystem before the database is updated. It keeps the new environment
    // even when the add fails and false is returned.
    if (environmentDatabase.addSystem(aSystem)) {
      loggingService.log(5,
                         "Updated environment database for system '"+
                         this.getSystem().getId()+"'.");
      return true;
    }
    else {
      loggingService.log(1,
                         "Failed to update environment database for system '"+
                         this.getSystem().getId()+"'.");
      return false;
    }
  }

  /**
   * Convenience method for adding/removing the package of the given
   * update from the system environment used for this content handler.
   * The update will be added (or removed) based on the type of the given
   * update object.
   * 
   * 
   * @param update  The update object containing the necessary information
   *                to process
   * @return Whether the update was successfully added or removed from
   *         the system environment.
   */
  protected boolean updateSystemEnvironment(Update update) {
    InstallPackage iPackage = new InstallPackage(update.getPackage());
    // The packages are copied into a HashSet, so adding a package already present has no effect
    // and removal depends on InstallPackage equality.
    Set packageSet = new HashSet(this.getSystem().getPackages());

    // Every type other than REMOVE, UPGRADE included, adds the package.
    if (update.getType().equals("REMOVE")) {
      packageSet.remove(iPackage);
    }
    else {
      packageSet.add(iPackage);
    }

    // The system environment is changed in place before the database update, so the change stays
    // in this handler even if the update below fails.
    this.getSystem().setPackages(packageSet);
    return this.updateSystemEnvironment(this.getSystem());
  }

  /**
   *  A convenience method for adding a Record object based on the
   *  given update. The created Record is added to the historic record with
   *  the system id for this content handler. There is no requirment
   *  that the given Record corrspond directly to the handler's current
   *  system environment.
   *
   *  @param update The update object to convert to a Record for insertion
   *  @return Whether the generated Record was successfully added
   */
  protected boolean updateHistoricRecord(Update update, ActionResult result) {
    Record record = new Record(update,result);

    // The record is always filed under this handler's system id, whatever system the update was
    // made for.
    if (historicRecord.addRecord(this.getSystem().getId(),record)) {
      loggingService.log(5,
                         "Updated historic record for system '"+
                         this.getSystem().getId()+"'.");
      return true;
    }
    else {
      loggingService.log(1,
                         "Failed to updated historic record for system '"+
                         this.getSystem().getId()+"'.");
      return false;
    }
  }

  /**
   *  Updates the action result maintained by this content handler with
   *  the given result. This is typically necessary when a content handler
   *  manages different content handlers with their own versions of the 
   *  action result. 
   *
   *  @param result The result to be added to the action result
   *  @return Whether the result added successfully
   */
  protected boolean updateResult(ActionResult result) {
    // Extract our action result
    ActionResult actionResult = this.getActionResult();

    // Update the action result and return completion status
    return actionResult.addWarnings(result.getWarnings());
  }


  /**
   *  A base class definiton for executing actions on a remote system. This
   *  base class concrete instance can be used to execute custom actions
   *  based on the DeployServer and the DeployAgent interfaces. Please
   *  see the executeAgentActions method for a description on usage.
   */
  public abstract class AgentAction {
    private String connectionRefused;
    private String failedPersistance;
    private String illegalArgument;
    private String illegalState;
    private String ioError;
    private String ioErrorShutdown;
    private String noDeployAgentLoaded;
    private String serviceTimeout;
    private String serviceUnavailable;
    private String timeoutExpired;

    /**
     * As an inner class, an AgentAction can only be created through an enclosing handler and uses
     * that handler's system, services and action result. Each message string becomes the warning
     * type for one failure case.
     */
    public AgentAction (String msgConnectionRefused,
        String msgFailedPersistance,
        String msgIllegalArgument,
        String msgIllegalState,
        String msgIoError,
        String msgIoErrorShutdown,
        String msgNoDeployAgentLoaded,
        String msgServiceTimeout,
        String msgServiceUnavailable,
        String msgTimeoutExpired) {
      
      this.connectionRefused = msgConnectionRefused;
      this.failedPersistance = msgFailedPersistance;
      this.illegalArgument = msgIllegalArgument;
      this.illegalState = msgIllegalState;
      this.ioError = msgIoError;
      this.ioErrorShutdown = msgIoErrorShutdown;
      this.noDeployAgentLoaded = msgNoDeployAgentLoaded;
      this.serviceTimeout = msgServiceTimeout;
      this.serviceUnavailable = msgServiceUnavailable;
      this.timeoutExpired = msgTimeoutExpired;
    }

    /**
     *  A convenience method. This method calls each remote agent interface
     *  method while catching any potentially thrown exception. These
     *  exceptions are logged, and based on the operation of the methods
     *  in the contact exception handling scheme.
     *
     *  @param deployAgent The deploy agent cached by this content handler
     *  @param finalResult The action result to report the success of this
     *              method set on. 
     *  @return Whether the set of agent action methods were able to be
     *          successfully executed
     */
    private boolean agentActions(Object deployAgent,
                                 ActionResult finalResult)
      throws AbortedException, RemoteException {
      // RemoteException is not caught in this method. Being an IOException, it is reported by the
      // IOException handler in executeAgentActions.
      boolean success = true;

      try {
        // The steps always run in the order service control, installation, configuration, and a
        // false result from one does not stop the next. An exception from any step skips the steps
        // after it. The agent object must implement all three interfaces, since a failed cast is
        // not caught here.
        if (!(agentServiceControl((ServiceControlIF)deployAgent,
                                  finalResult))) {
          success = false;
        }
        if (!(agentInstallation((InstallationIF)deployAgent,
                               finalResult))) {
          success = false;
        }
        if (!(agentConfiguration((Configurable)deployAgent,
                                finalResult))) {
          success = false;
        }
      }
      catch (FailedPersistanceOperationException exception) {
        logMessage(1,
                   2,
                   this.failedPersistance,
                   "Deploy agent component on system '"+
                   getSystem().getId()+
                   "' failed due to invalid "+
                   "information given to it. Please check the host "+
                   "agent logs for more information.");
        loggingService.log(3,
                           "Related exception:",
                           exception);
        success = false;
      }
      catch (IllegalArgumentException exception) {
        logMessage(1,
                   2,
                   this.illegalArgument,
                   "Deploy agent component on system '"+
                   getSystem().getId()+
                   "' failed due to invalid "+
                   "information given to it. Please check the host "+
                   "agent logs for more information.");
        loggingService.log(3,
                           "Related exception:",
                           exception);
        success = false;
      }
      catch (IllegalStateException exception) {
        logMessage(1,
                   2,
                   this.illegalState,
                   "Deploy agent component on system '"+
                   getSystem().getId()+
                   "' not operating correctly. "+
                   "Please check the host agent logs for more "+
                   "information.");
        loggingService.log(7,
                           "Related exception:",
                           exception);
        success = false;
      }

      return success;
    }

    /**
     *  A convenience method. This method calls each remote agent interface
     *  method while catching any potentially thrown exception. These
     *  exceptions are logged, and based on the operation of the methods
     *  in the contact exception handling scheme.
     *
     *  @param deployAgent The deploy agent cached by this content handler
     *  @param finalResult The action result to report the success of this
     *              method set on. 
     *  @return Whether the set of agent action methods were able to be
     *          successfully executed with notifications from the agent.
     */
    private boolean agentActionsWithNotify(Object deployAgent,
                                           ActionResult finalResult)
      throws AbortedException, RemoteException {
      boolean success = false;

      DeployServer.ResultNotification notify = null;
      try {
        // Registration happens before the agent calls, so a notification sent while they run
        // already has a receiver. The finally block deregisters on every path, including timeout,
        // abort and remote failure.
        notify = 
          getDeployServer().registerForNotify(getSystem().getId());

        // The wait only happens when all agent steps reported success; otherwise success stays
        // false at once. The wait lasts up to agentNotifyTimeout, 900000 ms by default. The
        // outcome is the agent's reported result, not the local steps.
        if (agentActions(deployAgent,finalResult)) {
          ActionResult result =
            notify.getResult(agentNotifyTimeout);

          finalResult.addWarnings(result.getWarnings());

          success = result.isSuccessful();
        }
      }
      catch (TimeOutExpiredException exception) {
        logMessage(3,
                   1,
                   this.timeoutExpired,
                   new Object[] { getSystem().getId(),
                                  Long.toString(agentNotifyTimeout) },
                   "Timed out waiting for notification from agent on "+
                   "system '"+getSystem().getId()+"'. Time out value was '"+
                   agentNotifyTimeout+"' milliseconds. Please check the host "+
                   "agent logs to determine why notification was not "+
                   "sent.");
        loggingService.log(7,
                           "Related exception:",exception);
      }
      finally {
        if (notify != null)
          getDeployServer().deregisterForNotify(getSystem().getId());
      }
      return success;
    }


    /**
     *  Convenience Method for the override of remote 
     *  configurable interface actions. This method is
     *  called by the agentActions method. The return
     *  result should reflect whether the configuration 
     *  interface methods can be successfully operated
     *  if necessary.
     *
     *  @param deployAgent The deploy agent cached by this content handler
     *  @param finalResult The final action result used for the action
     *              state of probable exception causes
     *  @return Whether the sequence of configuration interface methods
      *          was successfully executed
     */
    protected boolean agentConfiguration(Configurable deployAgent,ActionResult finalResult)
      throws AbortedException, FailedPersistanceOperationException, RemoteException {
      // By default this reports success. This is the only step whose
      // FailedPersistanceOperationException is handled in agentActions.
      return true;
    }

    /**
     *  Convenience Method for the override of remote 
     *  installation action interface actions. This method is
     *  called by the agentActions method. The return
     *  result should reflect whether the configuration 
     *  interface methods can be successfully operated
     *  if necessary.
     *
     *  @param deployAgent The deploy agent cached by this content handler
     *  @param finalResult The final action result used for the action
     *              state of probable exception causes
     *  @return Whether the sequence of installation interface methods
     *          was successfully executed
     */
    protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
      throws AbortedException, IllegalArgumentException, IllegalStateException, RemoteException {
      // By default this does nothing and reports success.
      return true;
    }

    /**
     *  Convenience Method for the override of remote 
     *  service control  action interface actions. This method is
     *  called by the agentActions method. The return
     *  result should reflect whether the configuration 
     *  interface methods can be successfully operated
      *  if necessary.
     *
     *  @param deployAgent The deploy agent cached by this content handler
     *  @param finalResult The final action result used for the action
     *              state of probable exception causes
     *  @return Whether the sequence of service control interface methods
     *          was successfully executed
     */
    protected boolean agentServiceControl(ServiceControlIF deployAgent, ActionResult finalResult)
      throws AbortedException, IllegalArgumentException, IllegalStateException, RemoteException {
      // By default this does nothing and reports success. Subclasses override the steps they need,
      // and the steps are called in this order: service control, installation, configuration.
      return true;
    }


    /**
     *  This method executes the skeleton of a generic deploy agent action.
     *  It extracts the deploy agent bean from the remote system.
     *  Based on the given value of waitForNotify, if the notify mechanism
     *  should be used, the agentActionsWithNotify method is called, otherwise
     *  the agentActions method is called. The returned result is setup based
     *  on the successfull operation of these invoked methods. Run-time
     *  and connection exceptions are caught and handled by the general
     *  contact exception scheme.<br/><br>
     *
     * @param waitForNotify Whether the action should register for notifcation
     * @return The agent action result
     *
     */
    protected ActionResult executeAgentActions(boolean waitForNotify)
      throws AbortedException {
        // When the caller supplies no result, a fresh one keyed by the system id is created,
        // filled in and returned.
        ActionResult result = new ActionResult(getSystem().getId(), "DEFAULT");
        return executeAgentActions(waitForNotify,result);
    }

    /**
     *  This method executes the skeleton of a generic deploy agent action.
     *  It extracts the deploy agent bean from the remote system.
     *  Based on the given value of waitForNotify, if the notify mechanism
     *  should be used, the agentActionsWithNotify method is called, otherwise
     *  the agentActions method is called. The returned result is setup based
     *  on the successfull operation of these invoked methods. Run-time
     *  and connection exceptions are caught and handled by the general
     *  contact exception scheme.<br/><br>
     *
     *  @param waitForNotify Whether the action should register for notifcation
     *  @param finalResult The finalResult object the exception processing
     *          should affect
     *  @return The finalResult object cumlative to its initial state
     */
    protected ActionResult executeAgentActions(boolean waitForNotify,
                                               ActionResult finalResult)
      throws AbortedException {
      boolean success = false;
      // Kept null until contact succeeds, so the finally block only closes a connection that was
      // actually opened.
      ConnectionService remoteService = null;

      try {

        // We need the system's address to contact it
        String systemIp = getSystem().getId().getIpAddressName();

        // Make connection to remote system
        loggingService.log(6,
                           "Attempting to contact agent on system '"+
                           getSystem().getId()+
                           "'.");

        // Make the connection
        remoteService = connectionService.contact(
            systemIp,
            AGENT,
            connectionTimeout);

        Object deployAgent = remoteService.find("DeployAgentComponent");

        loggingService.log(6,
                           "Successfully contacted agent on system '"+
                           getSystem().getId()+
                           "'.");

        // With notification, this call can block for up to agentNotifyTimeout beyond the
        // connection time, and the connection stays open until the finally block.
        if (waitForNotify) {
          success = agentActionsWithNotify(deployAgent,finalResult);
        }
        else {
          success = agentActions(deployAgent,finalResult);
        }

      }
      catch (IllegalArgumentException exception) {
        // Pottential bad configuration, i.e. the current system
        // does not contain a deploy agent bean
        logMessage(1,
                   2,
                   this.noDeployAgentLoaded,
                   "Unable to connect to deploy agent component on system "+
                   "'"+getSystem().getId()+"'. Please verify that the "+
                   "deploy agent component is "+
                   "is functional on the system.");
        loggingService.log(7,
                           "Related exception:",exception);
      }
      catch (ServiceConnectionRefused exception) {
        // Authentication refused exception
        logMessage(3,
                   1,
                   connectionRefused,
                   "Unable to be authenicated  by agent on remote "+
                   "system '"+getSystem().getId()+"'. Please "+
                   "check that the agent has been configured to allow "+
                   "this server to communicate with it.");
        loggingService.log(3,
                           "Connection error: '"+exception.getMessage()+
                           "'.");
        loggingService.log(7,
                           "Related exception:",exception);
      }
      catch (ServiceConnectionUnavailable exception) {
        // Remote agent not running
        logMessage(3,
                   1,
                   this.serviceUnavailable,
                   "Unable to connect to agent on remote system '"+
                   getSystem().getId()+"'. Please verify that the "+
                   " agent is running on the system if currently "+
                   "installed.");
        loggingService.log(3,
                           "Connection error: '"+exception.getMessage()+
                           "'.");
        loggingService.log(7,
                           "Related exception:",exception);
      }
      catch (ServiceTimeoutException exception) {
        // Remote connection time out
        logMessage(3,
                   1,
                   this.serviceTimeout,
                   new Object[] { getSystem().getId(),
                                  Long.toString(connectionTimeout) },
                   "Timed out attempting to contact remote system '"+
                   getSystem().getId()+"'. Time out value was '"+
                   connectionTimeout+"' milliseconds. Please "+
                   "verify that the agent is running on the system."); 
        loggingService.log(3,
                           "Connection error: '"+exception.getMessage()+
                           "'.");
        loggingService.log(7,
                           "Related exception:",exception);
      }
      catch (IOException exception) {
        // General IO exception. Unexpected
        logMessage(1,
                   2,
                   this.ioError,
                   "An unknown I/O error occurred on remote system '"+
                   getSystem().getId()+"'.");
        loggingService.log(3,
                           "Related exception:",exception);
      }
      catch (AbortedException exception) {
        // An abort skips finalResult.completed below. Only the warnings already in finalResult are
        // merged into the handler's action result before the exception is rethrown. The finally
        // block still closes the connection.
        updateResult(finalResult);
        // Rethrow exception to top of execution stack
        throw exception;
      }
      finally {
        // Cleanup remote service if possible
        if (remoteService != null) {
          // A close failure only adds a warning. It does not change success.
          try {
            remoteService.close();
          }
          catch (IOException exception) {
            logMessage(1,
                       2,
                       this.ioErrorShutdown,
                       "An unknown I/O error occurred while attempting "+
                       "to shutdown connection to remote system '"+
                       getSystem().getId()+"'.");
            loggingService.log(3,
                               "Related exception:",exception);
          }
        }
      }

      // This is reached after every handled failure as well. Success is only assigned at the end
      // of the try, so any caught exception leaves it false. Warnings from the catch blocks above
      // go into the handler's action result through logMessage, not into finalResult.
      finalResult.completed(success);
      return finalResult;
    }
  }

  /**
   *  A bundle definition for executing a deploy tool with a variety of
   *  failure handling schemes. 
   *
   */
  public abstract class ToolBundle {
    private String failNoTools;
    private String invalidAuthenticate;
    private String invalidTool;
    private String serviceFailure;
    private String serviceUnavailable;
    private String timeoutExceeded;
    private String toolFail;
    private String toolIllegalArgument;
    private String toolInvalidAuthenticate;
    private String toolName;
    private String toolServiceFailure;
    private String toolServiceUnavailable;
    private String toolTimeoutExceeded;
    private String toolSuccess;

    /**
     * toolName selects both the tools fetched from the toolkit and the hook called for each tool.
     * The message strings become warning types for the matching failure cases.
     */
    public ToolBundle (String aToolName,
        String msgFailNoTools,
        String msgInvalidAuthenticate,
        String msgInvalidTool,
        String msgServiceFailure,
        String msgServiceUnavailable,
        String msgTimeoutExceeded,
        String msgToolFail,
        String msgToolIllegalArgument,
        String msgToolInvalidAuthenticate,
        String msgToolServiceFailure,
        String msgToolServiceUnavailable,
        String msgToolTimeoutExceeded,
        String msgToolSuccess) {
      
      this.toolName = aToolName;
      this.failNoTools = msgFailNoTools;
      this.invalidAuthenticate = msgInvalidAuthenticate;
      this.invalidTool = msgInvalidTool;
      this.serviceFailure = msgServiceFailure;
      this.serviceUnavailable = msgServiceUnavailable;
      this.timeoutExceeded = msgTimeoutExceeded;
      this.toolFail = msgToolFail;
      this.toolIllegalArgument = msgToolIllegalArgument;
      this.toolInvalidAuthenticate = msgToolInvalidAuthenticate;
      this.toolServiceFailure = msgToolServiceFailure;
      this.toolServiceUnavailable = msgToolServiceUnavailable;
      this.toolTimeoutExceeded = msgToolTimeoutExceeded;
      this.toolSuccess = msgToolSuccess;
    }

    /**
     *  Based on the system of this content handler, this method queries
     *  the deploy toolkit for associated tools and invokes each tool
     *  until one of them operates successfully on that system.
     *
     *  @return <code>true</code> when a tool was executed successfully,
     *          <code>false</code> otherwise
     */
    public boolean executeTool()
      throws AbortedException {
      boolean success = false;

      // Failures are collected across all tried tools but only reported when no tool succeeded.
      Failures failures = new Failures();
      List toolCollection = getTools();

      // Get a set of validated tool objects
      for (Iterator iter = toolCollection.iterator(); 
           iter.hasNext() && !success; ) {
        // Tools are tried in the order the toolkit returned them, and the loop stops at the first
        // success, so later tools are never run.
        Object aTool = iter.next();

        try {
          // Attempt to convert to a tool
          Tool tool = (Tool)aTool;

          // Execute a particular tool
          success = executeTool(tool,failures);

          // Report outcomes to user
          if (success) {
            logMessage(5,
                       0,
                       toolSuccess,
                       new Object[] { getSystem().getId(), tool },
                       "Tool '"+tool+"' operating "+
                       "successfully on system '"+
                       getSystem().getId()+
                       ".");
          }
          else {
            logMessage(5,
                       0,
                       this.toolFail,
                       new Object[] { getSystem().getId(), tool },
                       "Tool '"+tool+"' failed to operate "+
                       "successfully on system '"+
                       getSystem().getId()+"'.");
          }
        }
        catch (ClassCastException exception) {
          // This handles a list element that is not a Tool. The element is skipped and the next
          // one tried.
          logMessage(1,
                     2,
                     this.invalidTool,
                     new Object[] { aTool },
                     "Deploy toolkit returned an invalid tool. Invalid "+
                     "tool  was '"+aTool+"'. See deployment log for more "+
                     "information.");
          loggingService.log(3,
                             "Related exception: ",
                             exception);
        }
      }

      if (!success)
      {
        logFailures(failures);
      }

      return success;
    }

    /**
     *  A method for invoking a passed tool. This tools role
     *  is based on whether the tool is valid for the passed calling context
     *  as well as a variety of caught common exceptions that can occur
     *  during tool execution. Other than uncaught exceptions, tools
     *  will only log results to the resulting action result object
     *  using the helper logMessage method. Please note that
     *  because the passed tool may have run-time type constraints,
     *  the tools validity and running tests are only invoked
     *  before tool operations.
     *
     *  @param tool The tool object used for retrieving any data
     *  @param failures the failures encountered for this tool execution
     *  @return Whether the given tool was able to successfully be
     *          run on the calling context
     */
    private boolean executeTool(Tool tool, Failures failures)
      throws AbortedException {
      // The timeout is read before the try so the timeout message can report it.
      long toolTimeout = tool.getTimeout();
      boolean success = false;

      try {
        // Attempt to use the tool
        loggingService.log(5,
                           "Attempting to use tool + '"+tool+"'.");

       // Test if the tool is valid for this system
       boolean isValid = tool.isValid(getSystem());

       if (isValid) {
           // toolName must be one of these three names. Any other name logs an error and the tool
           // counts as failed without being run. The tool must also be of the matching type, or
           // the cast is reported as an invalid tool below.
           if (this.toolName.equals("SystemIdentification")) {
              success = toolSystemId((SystemIdentification)tool);

           } else if (this.toolName.equals("PackageInstallation")) {
              success = toolPackageInstall((PackageInstallation)tool);

           } else if (this.toolName.equals("ServiceControl")) {
              success = toolServiceControl((ServiceControl)tool);

           } else {
               loggingService.log(3,
                       "Invalid tool type '" +
                       this.toolName +
                       "' specified.");
           }
        }
        else {
          // A tool that is invalid for this system is not recorded in failures. It is still
          // cleaned up in the finally block.
          loggingService.log(5,
                             "Tool '"+tool+"' is invalid for this "+
                             "operating system. Tool being skipped.");
        }
      }
      catch (ClassCastException exception) {
        // ClassCastException and IllegalArgumentException are not recorded in failures. They
        // appear only as individual warnings and never in the summary from logFailures.
        logMessage(1,
                   2,
                   this.invalidTool,
                   new Object[] { tool },
                   "Deploy toolkit returned an invalid tool. Invalid "+
                   "tool was '"+tool+"'. See deployment log "+
                   "for more information.");
        loggingService.log(3,
                           "Related exception: ",
                           exception);
     }

     catch (IllegalArgumentException exception) {
        logMessage(3,
                   2,
                   this.toolIllegalArgument,
                   new Object[] { tool },
                   "Tool '"+tool+"' failed to operate "+
                   "succcesfully due an invalid usage of the the "+
                   "administrative tool.");
        loggingService.log(3,
                           "Related exception: ",
                           exception);
      }
      catch (InvalidAuthenticationException exception) {
        // Only these four failure kinds are collected for the summary. Each keeps the tool
        // together with its exception.
        failures.addInvalidAuthentication(tool,exception);
        logMessage(5,
                   0,
                   this.toolInvalidAuthenticate,
                   new Object[] { tool },
                   "Tool '"+tool+"' failed to be "+
                   "authenticated. Possible username or password "+
                   "login failure. Please check that the given username "+
                   "and password are correct for this system.");
        loggingService.log(7,
                           "Related exception: ",
                           exception);
      }
      catch (ServiceNotAvailableException exception) {
        failures.addServiceNotAvailable(tool,exception);
        logMessage(5,
                   0,
                   this.toolServiceUnavailable,
                   new Object[] { tool },
                   "Tool '"+tool+"' failed to operate "+
                   "successfully due to a failure of the service used by "+
                   "the administrative tool. Please check that the service "+
                   "is operation on the system.");
        loggingService.log(7,
                           "Related exception: ",
                           exception);
      } catch (ServiceFailureException exception) {
        failures.addServiceFailure(tool,exception);
        logMessage(5,
                   0,
                   this.toolServiceFailure,
                   new Object[] { tool },
                   "Tool '"+tool+"' failed to operate "+
                   "successfully due to an unknown failure of the service used"+
                   " by the administrative tool.");
        loggingService.log(7,
                           "Related exception: ",
                           exception);
      } catch (TimeOutExpiredException exception) {
        failures.addTimeoutExpired(tool,exception);
        logMessage(5,
                   0,
                   this.toolTimeoutExceeded,
                   new Object[] { tool, Long.toString(toolTimeout) },
                   "Tool '"+tool+"' failed to "+
                   "complete its normal operation within '"+toolTimeout+
                   "' milliseconds. Administrative tool has failed.");
        loggingService.log(7,
                           "Related exception: ",
                           exception);
      }
      finally {
        // Clean up the tool regardless of it is accepted or not
        if (!tool.cleanUp(getSystem()))
        {
          // cleanUp runs for every tool, valid or not, after any handled failure and even when an
          // AbortedException propagates. A failed clean up is only logged.
          loggingService.log(6,
                             "Tool '"+tool+
                             "' could not successfully perform any "+
                             "necessary clean up operations.");
        }
      }

      return success;
    }

    /**
     *  A convenience method for retrieving a list of tools
     * based on the calling contexts operating system
     * for type based of the tool. 
     * 
     *
     * @return A list of Tool objects
     */
    private List getTools() {
      ToolDescription tDesc = new ToolDescription(this.toolName,
                                                  getSystem().
                                                  getOperatingSystem());
      // An empty bundle is reported as a warning and still returned, so executeTool then tries
      // nothing and returns false.
      List toolBundle = getDeployToolkit().getToolBundle(tDesc);

      // Determine if we have any tools for this operating system
      if (toolBundle.isEmpty()) {
        // No tools available to execute this operation, log failure
        String osId = getSystem().getOperatingSystem().getId();
        String osPlatform = getSystem().getOperatingSystem().getPlatform();
        String osVersion = getSystem().getOperatingSystem().getVersion().
                           toString();

        Object[] osStrings = { osId, osPlatform, osVersion };

        logMessage(1,
                   2,
                   this.failNoTools,
                   osStrings,
                   "No defined tools available for operating system '"+
                   osId+"' on platform '"+
                   osPlatform+"' version '"+
                   osVersion+"'.");
      }
      return toolBundle;
    }

    /**
     *  Helper method for logging failures generated by invoked tools in a hierachical structure.
     *
     *  @param failures The set of collected failures, arranged by failure type.
     */
    private void logFailures(Failures failures)
    {
      // Each category present gets its own summary warning followed by per tool details, and
      // several can be reported together.
      if (failures.isInvalidAuthentication())
      {
        logMessage(3,
                   2,
                   this.invalidAuthenticate,
                   "One or more deployment tools failed to be authenticated. "+
                   "Please check that the entered username and/or password is correct.");
        logFailureForTool(failures.getInvalidAuthentication());
     }

     if (failures.isServiceNotAvailable())
     {
        // Unlike the other categories, the warning type here is serviceUnavailable with "_G"
        // appended.
        logMessage(3,
                   2,
                   this.serviceUnavailable+"_G",
                   "One or more deployment tools failed to retrieve valid information due to a failure of the service used by the tool. "+
                   "This may indicate that the service which this tool relies on is not functioning properly.");
        logFailureForTool(failures.getServiceNotAvailable());
     }

     if (failures.isTimeoutExpired())
     {
        logMessage(3,
                   2,
                   this.timeoutExceeded,
                   "One or more deployment tools failed to operate successfully before a timeout period was exceeded. "+
                   "Please check that the timeout values currently specified are correct.");
        logFailureForTool(failures.getTimeoutExpired());
     }

     // The general service failure summary is given only when none of the three more specific
     // categories occurred, so service failures are detailed only when they are the only kind.
     if (!failures.isInvalidAuthentication() && !failures.isServiceNotAvailable()
     && !failures.isTimeoutExpired() && failures.isServiceFailure())
     {
        logMessage(3,
                   2,
                   this.serviceFailure,
                   "One or more deployment tools failed to retrieve valid information from the target system. "+
                   "This may indicate a general tool failure. "+
                   "Please check the deployment logs for more information.");
        logFailureForTool(failures.getServiceFailure());
     }
    }

    /**
     * Helper method for logging details of exceptions thrown by one or more tools for a particular type of failure.
     * @param toolExceptions a mapping of Tool instances to their thrown exceptions.
     */
    private void logFailureForTool(Map toolExceptions)
    {  Iterator iter = toolExceptions.keySet().iterator();
       while(iter.hasNext())
       {  Tool tool = (Tool)iter.next();
          Exception exception = (Exception)toolExceptions.get(tool);
          // Each tool's own debug messages are logged at level 3 and its exception at level 5.
          loggingService.log(3,
                             "Tool '"+tool+"' has "+
                             "failed. Related tool based logging was "+
                             "as follows:\n"+
                             tool.getDebugMessages());
          loggingService.log(5,
                             "Related exception:",
                             exception);
       }
    }


    /**
     *  Convenience Method for the override of system identification
     *  actions. This method is called by the executeTool method. The
     *  return result should reflect whether the tool
     *  can be successfully operated if necessary.
     *
     * @param tool The tool to operate
     * @return Whether the operation was successful
     */
    protected boolean toolSystemId(SystemIdentification tool)
      throws AbortedException,
      IllegalArgumentException,
      InvalidAuthenticationException,
      ServiceFailureException,
      ServiceNotAvailableException,
      TimeOutExpiredException {

        // By default this reports success without using the tool. The ToolBundle for this tool
        // type overrides it.
        return true;
    }

    /**
     *  Convenience Method for the override of remote package
     *  installation actions. This method is
     *  called by the executeTool method. The
     *  return result should reflect whether the tool
     *  can be successfully operated
     *
     * @param tool The tool to operate
     * @return Whether the operation was successful
     * 
     */
    protected boolean toolPackageInstall(PackageInstallation tool)
      throws AbortedException,
      IllegalArgumentException,
      InvalidAuthenticationException,
      ServiceFailureException,
      ServiceNotAvailableException,
      TimeOutExpiredException {

        // By default this reports success without using the tool. The ToolBundle for this tool
        // type overrides it.
        return true;
    }

    /**
     *  Convenience Method for the override of remote service
     *  actions. This method is
     *  called by the executeTool method. The
     *  return result should reflect whether the tool
     *  can be successfully operated
     *
     * @param tool The tool to operate
     * @return Whether the operation was successful
     *
     */
    protected boolean toolServiceControl(ServiceControl tool)
      throws AbortedException,
      IllegalArgumentException,
      InvalidAuthenticationException,
      ServiceFailureException,
      ServiceNotAvailableException,
      TimeOutExpiredException {

        // By default this reports success without using the tool. The ToolBundle for this tool
        // type overrides it.
        return true;
    }
  }
}
