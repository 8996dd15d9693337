/*
 * Client-side proxy that forwards calls to a remote object implementing the listed deployment,
 * host-agent, configuration, harvester and enabler interfaces, using the RemoteRef inherited from
 * RemoteObject. A static initializer checks whether RemoteRef declares invoke(Remote, Method,
 * Object[], long) and, if it does, looks up a reflected Method for each of the 26 remote
 * operations; useNewInvoke ends true only if every lookup succeeds. Each public method then takes
 * one of two paths. One path passes its Method, its arguments and a per-method long to that
 * invoke. The other opens a RemoteCall by index into the operations table plus interfaceHash,
 * writes the arguments, invokes, reads the reply and releases the call with done. Checked
 * exceptions a method does not rethrow come back wrapped in UnexpectedException.
 */
package com.hp.sanmgr.cs.deploy.server;

import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.harvester.HarvesterManagementIF;
import com.hp.sanmgr.cs.util.ComponentEnablerIF;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * All lookup state is static and shared by every instance. The only per-instance data is the ref
 * inherited from RemoteObject, which every method dereferences to reach the remote side.
 */
public final class DeployServer_Stub extends RemoteStub implements Configurable, DeploymentIF, HostAgentProxyIF, HarvesterManagementIF, ComponentEnablerIF, Remote {
    /**
     * Signatures for the stream-based path, indexed by the operation number each method passes to
     * newCall: cancelActions is 0, enable is 1, and so on through validateId at 25. The entries
     * are in sorted signature order. The index a method uses must name its own signature here and
     * match what the server dispatches on, so inserting or reordering an entry shifts every number
     * after it.
     */
    private static final Operation[] operations = {
        new Operation("boolean cancelActions(java.util.List)"),
        new Operation("void enable(boolean)"),
        new Operation("java.util.Set getActions()"),
        new Operation("java.util.List getAgentInstallation(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("java.util.Set getAvailablePackageSets(com.hp.sanmgr.cs.deploy.common.OperatingSystem)"),
        new Operation("java.util.Set getAvailablePackages(com.hp.sanmgr.cs.deploy.common.OperatingSystem)"),
        new Operation("java.util.Set getComponentNames(com.hp.jcore.framework.ServiceDescriptor)"),
        new Operation("com.hp.jcore.framework.StatusContainer getComponentStatus(com.hp.jcore.framework.ServiceDescriptor, java.lang.String)"),
        new Operation("com.hp.sanmgr.cs.cfg.framework.Configuration getConfiguration(com.hp.jcore.framework.ServiceDescriptor, com.hp.sanmgr.cs.cfg.framework.Descriptor)"),
        new Operation("com.hp.sanmgr.cs.cfg.framework.Configuration getConfiguration(com.hp.sanmgr.cs.cfg.framework.Descriptor)"),
        new Operation("java.util.Set getSupportedOperatingSystems()"),
        new Operation("com.hp.sanmgr.cs.deploy.common.SystemEnvironment getSystemEnvironment(com.hp.jcore.framework.ServiceDescriptor)"),
        new Operation("com.hp.sanmgr.cs.deploy.common.SystemEnvironment getSystemEnvironment(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("java.util.Set getSystems()"),
        new Operation("void handle(com.hp.sanmgr.cs.deploy.common.messages.DeployMessage)"),
        new Operation("void handle(com.hp.sanmgr.cs.harvester.messages.Message)"),
        new Operation("boolean isDemoOn()"),
        new Operation("boolean isEnabled()"),
        new Operation("boolean notify(com.hp.sanmgr.cs.deploy.common.SystemId, com.hp.sanmgr.cs.deploy.common.ActionResult)"),
        new Operation("boolean removeSystem(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("boolean removeSystemHistory(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("boolean setConfiguration(com.hp.jcore.framework.ServiceDescriptor, com.hp.sanmgr.cs.cfg.framework.Configuration)"),
        new Operation("boolean setConfiguration(com.hp.sanmgr.cs.cfg.framework.Configuration)"),
        new Operation("boolean setSystemEnvironment(com.hp.sanmgr.cs.deploy.common.SystemEnvironment)"),
        new Operation("void shutdown()"),
        new Operation("com.hp.sanmgr.cs.deploy.common.SystemId validateId(com.hp.sanmgr.cs.deploy.common.SystemId)")
    };

    /**
     * Sent with every stream-based call through newCall, alongside the operation number. It must
     * agree with the server's value for the same set of remote methods, or the server will not
     * accept the call.
     */
    private static final long interfaceHash = -4957285057234845579L;

    /**
     * Fixed serialization version for the stub itself, which is serialized when it is passed
     * between processes. Changing it makes stubs written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2;

    /**
     * Chosen once by the static initializer and read at the start of every remote method to pick
     * its path. It is true only when the invoke check and every Method lookup after it succeeded.
     */
    static private boolean useNewInvoke;
    
    /**
     * Reflected interface methods handed to the method-based invoke. Each is set by the static
     * initializer from the interface that declares it. If a lookup fails, that field and all later
     * ones stay null, but useNewInvoke is then false and none of them is read.
     */
    static private java.lang.reflect.Method cancelActionsMethod;
    
    static private java.lang.reflect.Method enableMethod;
    
    static private java.lang.reflect.Method getActionsMethod;
    
    static private java.lang.reflect.Method getAgentInstallationMethod;
    
    static private java.lang.reflect.Method getAvailablePackageSetsMethod;
    
    static private java.lang.reflect.Method getAvailablePackagesMethod;
    
    static private java.lang.reflect.Method getComponentNamesMethod;
    
    static private java.lang.reflect.Method getComponentStatusMethod;
    
    /**
     * HostAgentProxyIF overload of getConfiguration taking a ServiceDescriptor and a Descriptor.
     * The field below is the Configurable overload that takes a Descriptor alone.
     */
    static private java.lang.reflect.Method getConfigurationByServiceMethod;
    
    static private java.lang.reflect.Method getConfigurationMethod;
    
    static private java.lang.reflect.Method getSupportedOperatingSystemsMethod;
    
    /**
     * HostAgentProxyIF overload of getSystemEnvironment keyed by ServiceDescriptor. The field
     * below is the DeploymentIF overload keyed by SystemId.
     */
    static private java.lang.reflect.Method getSystemEnvironmentByServiceMethod;
    
    static private java.lang.reflect.Method getSystemEnvironmentMethod;
    
    static private java.lang.reflect.Method getSystemsMethod;
    
    /**
     * The handle overload from DeploymentIF that takes a DeployMessage. The next field is the
     * HarvesterManagementIF overload that takes a harvester Message.
     */
    static private java.lang.reflect.Method handleDeployMessageMethod;
    
    static private java.lang.reflect.Method handleMessageMethod;
    
    static private java.lang.reflect.Method isDemoOnMethod;
    
    static private java.lang.reflect.Method isEnabledMethod;
    
    static private java.lang.reflect.Method notifyMethod;
    
    static private java.lang.reflect.Method removeSystemMethod;
    
    static private java.lang.reflect.Method removeSystemHistoryMethod;
    
    /**
     * HostAgentProxyIF setConfiguration taking a ServiceDescriptor and a Configuration. The next
     * field is the Configurable form that takes only the Configuration.
     */
    static private java.lang.reflect.Method setConfigurationByServiceMethod;
    
    static private java.lang.reflect.Method setConfigurationMethod;
    
    static private java.lang.reflect.Method setSystemEnvironmentMethod;
    
    static private java.lang.reflect.Method shutdownMethod;
    
    static private java.lang.reflect.Method validateIdMethod;
    
    /**
     * Class objects loaded by name through loadClass. Each ternary in the static initializer
     * reuses a field once it is set, so a type such as DeploymentIF is loaded at its first use and
     * shared by later lookups. They are package-private and are not cleared afterwards.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class deploymentIfClass;
    static Class listClass;
    static Class componentEnablerIfClass;
    static Class systemIdClass;
    static Class operatingSystemClass;
    static Class hostAgentProxyIfClass;
    static Class serviceDescriptorClass;
    static Class stringClass;
    static Class descriptorClass;
    static Class configurableClass;
    static Class deployMessageClass;
    static Class harvesterManagementIfClass;
    static Class messageClass;
    static Class actionResultClass;
    static Class configurationClass;
    static Class systemEnvironmentClass;
    
    static {
        // A NoSuchMethodException from the check or from any lookup lands in the catch and turns
        // the method-based path off. A missing class does not reach the catch: loadClass raises
        // NoClassDefFoundError, which is an Error and so propagates out of class initialization.
        try{
            // Use the method-based invoke when RemoteRef offers it, otherwise fall back to operation numbers
            Class cl = remoteRefClass != null ? remoteRefClass :(remoteRefClass=loadClass("java.rmi.server.RemoteRef"));
            // The returned Method is discarded; only whether getMethod succeeds matters here. If
            // RemoteRef lacks invoke(Remote, Method, Object[], long), getMethod throws and the
            // rest of the block is skipped.
            cl.getMethod("invoke",
                new Class[] {remoteClass != null ? remoteClass :(remoteClass=loadClass("java.rmi.Remote")),
                methodClass != null ? methodClass :(methodClass=loadClass("java.lang.reflect.Method")),
                objectArrayClass != null ? objectArrayClass :(objectArrayClass=loadClass("[Ljava.lang.Object;")),
                long.class});
        
            // Set before the per-method lookups, so a later failed lookup still reaches the catch,
            // which resets it.
            useNewInvoke = true;
            
            // Each lookup names the declaring interface and the exact parameter types, e.g.
            // cancelActions(List) on DeploymentIF. A parameter mismatch throws
            // NoSuchMethodException and moves every method, not just this one, to the stream path.
            cancelActionsMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("cancelActions",new Class[] {listClass != null ? listClass :(listClass=loadClass("java.util.List"))});
            
            // Boolean.TYPE is the primitive boolean class, so this matches enable(boolean) and not
            // a variant taking a Boolean object.
            enableMethod = (componentEnablerIfClass != null ? componentEnablerIfClass :(componentEnablerIfClass=loadClass("com.hp.sanmgr.cs.util.ComponentEnablerIF"))).getMethod("enable",new Class[] {Boolean.TYPE});
            
            // An empty Class array selects the no-argument form of getActions.
            getActionsMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getActions",new Class[] {});
            
            getAgentInstallationMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getAgentInstallation",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId"))});
            
            getAvailablePackageSetsMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getAvailablePackageSets",new Class[] {operatingSystemClass != null ? operatingSystemClass :(operatingSystemClass=loadClass("com.hp.sanmgr.cs.deploy.common.OperatingSystem"))});
            
            getAvailablePackagesMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getAvailablePackages",new Class[] {operatingSystemClass != null ? operatingSystemClass :(operatingSystemClass=loadClass("com.hp.sanmgr.cs.deploy.common.OperatingSystem"))});
            
            getComponentNamesMethod = (hostAgentProxyIfClass != null ? hostAgentProxyIfClass :(hostAgentProxyIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF"))).getMethod("getComponentNames",new Class[] {serviceDescriptorClass != null ? serviceDescriptorClass :(serviceDescriptorClass=loadClass("com.hp.jcore.framework.ServiceDescriptor"))});
            
            getComponentStatusMethod = (hostAgentProxyIfClass != null ? hostAgentProxyIfClass :(hostAgentProxyIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF"))).getMethod("getComponentStatus",new Class[] {serviceDescriptorClass != null ? serviceDescriptorClass :(serviceDescriptorClass=loadClass("com.hp.jcore.framework.ServiceDescriptor")),stringClass != null ? stringClass :(stringClass=loadClass("java.lang.String"))});
            
            // The two getConfiguration lookups differ in both their declaring interface and their
            // parameter list. This one is on HostAgentProxyIF with (ServiceDescriptor,
            // Descriptor); the next is on Configurable with a Descriptor alone.
            getConfigurationByServiceMethod = (hostAgentProxyIfClass != null ? hostAgentProxyIfClass :(hostAgentProxyIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF"))).getMethod("getConfiguration",new Class[] {serviceDescriptorClass != null ? serviceDescriptorClass :(serviceDescriptorClass=loadClass("com.hp.jcore.framework.ServiceDescriptor")),descriptorClass != null ? descriptorClass :(descriptorClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Descriptor"))});
            
            getConfigurationMethod = (configurableClass != null ? configurableClass :(configurableClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Configurable"))).getMethod("getConfiguration",new Class[] {descriptorClass != null ? descriptorClass :(descriptorClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Descriptor"))});
            
            getSupportedOperatingSystemsMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getSupportedOperatingSystems",new Class[] {});
            
            getSystemEnvironmentByServiceMethod = (hostAgentProxyIfClass != null ? hostAgentProxyIfClass :(hostAgentProxyIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF"))).getMethod("getSystemEnvironment",new Class[] {serviceDescriptorClass != null ? serviceDescriptorClass :(serviceDescriptorClass=loadClass("com.hp.jcore.framework.ServiceDescriptor"))});
            
            getSystemEnvironmentMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getSystemEnvironment",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId"))});
            
            getSystemsMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("getSystems",new Class[] {});
            
            // handle is looked up twice: the DeployMessage form on DeploymentIF here, and the
            // harvester Message form on HarvesterManagementIF next. Each stub overload must pass
            // its own Method.
            handleDeployMessageMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("handle",new Class[] {deployMessageClass != null ? deployMessageClass :(deployMessageClass=loadClass("com.hp.sanmgr.cs.deploy.common.messages.DeployMessage"))});
            
            handleMessageMethod = (harvesterManagementIfClass != null ? harvesterManagementIfClass :(harvesterManagementIfClass=loadClass("com.hp.sanmgr.cs.harvester.HarvesterManagementIF"))).getMethod("handle",new Class[] {messageClass != null ? messageClass :(messageClass=loadClass("com.hp.sanmgr.cs.harvester.messages.Message"))});
            
            isDemoOnMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("isDemoOn",new Class[] {});
            
            isEnabledMethod = (componentEnablerIfClass != null ? componentEnablerIfClass :(componentEnablerIfClass=loadClass("com.hp.sanmgr.cs.util.ComponentEnablerIF"))).getMethod("isEnabled",new Class[] {});
            
            notifyMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("notify",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId")),actionResultClass != null ? actionResultClass :(actionResultClass=loadClass("com.hp.sanmgr.cs.deploy.common.ActionResult"))});
            
            removeSystemMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("removeSystem",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId"))});
            
            removeSystemHistoryMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("removeSystemHistory",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId"))});
            
            setConfigurationByServiceMethod = (hostAgentProxyIfClass != null ? hostAgentProxyIfClass :(hostAgentProxyIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF"))).getMethod("setConfiguration",new Class[] {serviceDescriptorClass != null ? serviceDescriptorClass :(serviceDescriptorClass=loadClass("com.hp.jcore.framework.ServiceDescriptor")),configurationClass != null ? configurationClass :(configurationClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Configuration"))});
            
            setConfigurationMethod = (configurableClass != null ? configurableClass :(configurableClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Configurable"))).getMethod("setConfiguration",new Class[] {configurationClass != null ? configurationClass :(configurationClass=loadClass("com.hp.sanmgr.cs.cfg.framework.Configuration"))});
            
            setSystemEnvironmentMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("setSystemEnvironment",new Class[] {systemEnvironmentClass != null ? systemEnvironmentClass :(systemEnvironmentClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemEnvironment"))});
            
            // shutdown is declared on HarvesterManagementIF, not on DeploymentIF, so it is
            // resolved against that interface.
            shutdownMethod = (harvesterManagementIfClass != null ? harvesterManagementIfClass :(harvesterManagementIfClass=loadClass("com.hp.sanmgr.cs.harvester.HarvesterManagementIF"))).getMethod("shutdown",new Class[] {});
            
            validateIdMethod = (deploymentIfClass != null ? deploymentIfClass :(deploymentIfClass=loadClass("com.hp.sanmgr.cs.deploy.server.DeploymentIF"))).getMethod("validateId",new Class[] {systemIdClass != null ? systemIdClass :(systemIdClass=loadClass("com.hp.sanmgr.cs.deploy.common.SystemId"))});
            
        }
        catch(NoSuchMethodException e){
            // The fallback applies to every method at once. Method fields assigned before the
            // failure keep their values, but no method reads them while this flag is false.
            useNewInvoke=false;
        }
    }
    
    
    /**
     * Leaves the inherited ref unset, so a stub built this way has no reference for its remote
     * methods to call through.
     */
    public DeployServer_Stub() {
        super();
    }
    
    /**
     * Binds the stub to the reference that carries every call made through it.
     */
    public DeployServer_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Sends a list of actions to cancel and returns the remote boolean answer. On the method path
     * the answer comes back boxed and is unboxed; on the stream path it is op 0, the list is
     * written as an object and the answer is read as a primitive boolean.
     */
    public boolean cancelActions(final java.util.List actions) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                // The long is the per-method identifier invoke sends with the Method. It must stay
                // paired with cancelActions on both ends.
                final Object obj = ref.invoke(this, cancelActionsMethod, new Object[] {actions}, -5717637882450816813L);
                // invoke returns primitive results boxed, so the Boolean is unwrapped to match the
                // declared return type.
                return ((Boolean)obj).booleanValue();
            }
            else {            
                // Op 0 selects "boolean cancelActions(java.util.List)" in operations.
                final RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(actions);
                }
                catch (IOException ex) {
                    // A failure while serializing the arguments is reported as MarshalException,
                    // which is a RemoteException, so callers see it as a remote failure.
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // Sends the call and waits for the reply. An exception raised on the remote side
                // surfaces from this call.
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    // A primitive reply is read with the matching primitive read. Using readObject
                    // here would not match how the reply was written.
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    // A failure decoding the reply is reported as UnmarshalException.
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    // Releases the call whether the read succeeded or threw.
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime exceptions, including ones raised remotely, pass through unwrapped.
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Any other checked exception is not declared by this method, so it is wrapped in
            // UnexpectedException, itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Resolves a class by name with Class.forName and turns the checked ClassNotFoundException
     * into NoClassDefFoundError, an unchecked Error, so the static initializer can call it inline.
     * Array types use the descriptor form, as in "[Ljava.lang.Object;" for Object[].
     */
    static Class loadClass(final String className){
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Passes a boolean on/off flag to the remote side and returns nothing. The method path boxes
     * the flag because invoke takes an Object array. The stream path writes it as a primitive
     * under op 1.
     */
    public void enable(final boolean enabled) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                ref.invoke(this, enableMethod, new Object[] {new Boolean(enabled)}, 7078568985502512080L);
            }
            else {
                final RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(enabled);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                // There is no reply value to read, so done follows invoke directly instead of
                // sitting in a finally block.
                ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Fetches the remote Set of actions. With no arguments, the method path passes null for the
     * argument array, and the stream path, op 2, writes nothing before invoking.
     */
    public java.util.Set getActions() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getActionsMethod, null, 9090104706085766568L);
                return (java.util.Set)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    // readObject can throw ClassNotFoundException when the reply names a class
                    // that cannot be loaded locally. Both that and IOException become
                    // UnmarshalException below.
                    final Object result = in.readObject();
                    // The cast checks only for Set, not its element types. A reply of any other
                    // type throws ClassCastException, which leaves through the RuntimeException
                    // branch.
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Sends a SystemId and returns the List the remote side reports for it, as op 3.
     * IllegalArgumentException in the throws clause is unchecked, so if raised remotely it leaves
     * through the RuntimeException branch unchanged.
     */
    public java.util.List getAgentInstallation(final com.hp.sanmgr.cs.deploy.common.SystemId systemId) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getAgentInstallationMethod, new Object[] {systemId}, 683087374160713186L);
                return (java.util.List)obj;
            }
            else {            
                // Op 3 is "java.util.List getAgentInstallation(...SystemId)"; the id is the only
                // argument written.
                final RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(systemId);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.List)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote Set of package sets for an operating system, as op 4.
     */
    public java.util.Set getAvailablePackageSets(final com.hp.sanmgr.cs.deploy.common.OperatingSystem os) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getAvailablePackageSetsMethod, new Object[] {os}, 6249162108974663745L);
                return (java.util.Set)obj;
            }
            else {            
                // Ops 4 and 5 both take one OperatingSystem. Only the operation number here, or
                // the Method on the other path, tells the server which of the two is meant.
                final RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(os);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote Set of packages for an operating system, as op 5. Its argument and result
     * types match op 4, so keep the index and Method pairing exact when editing either.
     */
    public java.util.Set getAvailablePackages(final com.hp.sanmgr.cs.deploy.common.OperatingSystem os) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getAvailablePackagesMethod, new Object[] {os}, 8554940038169364121L);
                return (java.util.Set)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(os);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Asks for the component names behind a service descriptor, as op 6. Runtime exceptions,
     * ServiceFailureException, TimeOutExpiredException and IOException are rethrown unchanged;
     * anything else that reaches the final catch is wrapped in UnexpectedException.
     */
    public java.util.Set getComponentNames(final com.hp.jcore.framework.ServiceDescriptor service) throws com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException,com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException,com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException,com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException,java.io.IOException,IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getComponentNamesMethod, new Object[] {service}, 7323944678464087441L);
                return (java.util.Set)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    // The service descriptor is the only argument, written as a serialized object.
                    out.writeObject(service);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException ex) {
            throw ex;
        }
        catch (java.io.IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Fetches the status container for one named component of a service, as op 7. This method
     * catches RemoteException directly, then ServiceFailureException and TimeOutExpiredException,
     * before the final catch.
     */
    public com.hp.jcore.framework.StatusContainer getComponentStatus(final com.hp.jcore.framework.ServiceDescriptor service, final java.lang.String component) throws com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException,com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException,com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException,com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException,IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getComponentStatusMethod, new Object[] {service,component}, 151693595612601222L);
                return (com.hp.jcore.framework.StatusContainer)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    // Arguments are written in parameter order, service then component name. The
                    // receiving side reads them in that order, so swapping the two writes would
                    // misassign them.
                    out.writeObject(service);
                    out.writeObject(component);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.jcore.framework.StatusContainer)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Reads the Configuration held by a remote service for a given descriptor, as op 8. It
     * rethrows IOException, which covers RemoteException, alongside ServiceFailureException and
     * TimeOutExpiredException.
     */
    public com.hp.sanmgr.cs.cfg.framework.Configuration getConfiguration(final com.hp.jcore.framework.ServiceDescriptor service, final com.hp.sanmgr.cs.cfg.framework.Descriptor configurable) throws com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException,com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException,com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException,com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException,java.io.IOException,IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getConfigurationByServiceMethod, new Object[] {service,configurable}, 4743850520187882514L);
                return (com.hp.sanmgr.cs.cfg.framework.Configuration)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    // The ServiceDescriptor goes first and the Descriptor second, matching the
                    // order in the op 8 signature.
                    out.writeObject(service);
                    out.writeObject(configurable);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.sanmgr.cs.cfg.framework.Configuration)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException ex) {
            throw ex;
        }
        catch (java.io.IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Configurable form of getConfiguration, as op 9: one Descriptor in, a Configuration object
     * back. It shares the method name with op 8, so the two are kept apart only by their Method
     * and index.
     */
    public com.hp.sanmgr.cs.cfg.framework.Configuration getConfiguration(final com.hp.sanmgr.cs.cfg.framework.Descriptor fromDB) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getConfigurationMethod, new Object[] {fromDB}, 1651476787069325320L);
                return (com.hp.sanmgr.cs.cfg.framework.Configuration)obj;
            }
            else {            
                // Op 9 is the single-Descriptor signature in operations.
                final RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(fromDB);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.sanmgr.cs.cfg.framework.Configuration)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote Set of supported operating systems, as op 10. Like getActions, it sends
     * no arguments, so the method path passes a null argument array.
     */
    public java.util.Set getSupportedOperatingSystems() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getSupportedOperatingSystemsMethod, null, -2201704559913440597L);
                return (java.util.Set)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Fetches the SystemEnvironment of a remote service named by a ServiceDescriptor, as op 11. It
     * rethrows the same checked exceptions as getComponentNames.
     */
    public com.hp.sanmgr.cs.deploy.common.SystemEnvironment getSystemEnvironment(final com.hp.jcore.framework.ServiceDescriptor service) throws com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException,com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException,com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException,com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException,java.io.IOException,IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getSystemEnvironmentByServiceMethod, new Object[] {service}, 5931535421981697827L);
                return (com.hp.sanmgr.cs.deploy.common.SystemEnvironment)obj;
            }
            else {            
                // Op 11 is the ServiceDescriptor overload; op 12 below is the SystemId overload
                // with the same return type.
                final RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(service);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.sanmgr.cs.deploy.common.SystemEnvironment)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException ex) {
            throw ex;
        }
        catch (java.io.IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Fetches the SystemEnvironment recorded for a SystemId, as op 12, through the DeploymentIF
     * overload.
     */
    public com.hp.sanmgr.cs.deploy.common.SystemEnvironment getSystemEnvironment(final com.hp.sanmgr.cs.deploy.common.SystemId id) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getSystemEnvironmentMethod, new Object[] {id}, 1338616096337717267L);
                return (com.hp.sanmgr.cs.deploy.common.SystemEnvironment)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(id);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.sanmgr.cs.deploy.common.SystemEnvironment)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote Set of systems, as op 13, with no arguments sent.
     */
    public java.util.Set getSystems() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, getSystemsMethod, null, -2287998601511713055L);
                return (java.util.Set)obj;
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (java.util.Set)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Delivers a DeployMessage to the remote side, as op 14, and returns nothing.
     */
    public void handle(final com.hp.sanmgr.cs.deploy.common.messages.DeployMessage message) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                ref.invoke(this, handleDeployMessageMethod, new Object[] {message}, -1268028485061488517L);
            }
            else {
                // The handle overloads differ only in their message type. Op 14 is the
                // DeployMessage form and op 15 the harvester Message form, so a message sent under
                // the wrong index would reach the wrong handler.
                final RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(message);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                // With no reply to read, the call is released immediately after invoke.
                ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Delivers a harvester Message to the remote side, as op 15, through the HarvesterManagementIF
     * overload.
     */
    public void handle(final com.hp.sanmgr.cs.harvester.messages.Message message) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                ref.invoke(this, handleMessageMethod, new Object[] {message}, 5680568174729189576L);
            }
            else {
                final RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(message);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote isDemoOn boolean, as op 16. It sends no arguments, and the stream path
     * reads the reply as a primitive boolean.
     */
    public boolean isDemoOn() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, isDemoOnMethod, null, 6506854229015047979L);
                return ((Boolean)obj).booleanValue();
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Returns the remote enabled state, as op 17, the counterpart of enable at op 1.
     */
    public boolean isEnabled() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, isEnabledMethod, null, 2149366798248456458L);
                return ((Boolean)obj).booleanValue();
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Reports an ActionResult for a SystemId and returns the remote boolean answer, as op 18.
     * Object.notify() takes no arguments, so this two-argument method is a separate overload and
     * does not touch the object's monitor.
     */
    public boolean notify(final com.hp.sanmgr.cs.deploy.common.SystemId systemId, final com.hp.sanmgr.cs.deploy.common.ActionResult result) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, notifyMethod, new Object[] {systemId,result}, 159372609108025322L);
                return ((Boolean)obj).booleanValue();
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    // The SystemId is written before the ActionResult, in signature order.
                    out.writeObject(systemId);
                    out.writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Asks the remote side to remove a system and returns its boolean answer, as op 19.
     */
    public boolean removeSystem(final com.hp.sanmgr.cs.deploy.common.SystemId id) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, removeSystemMethod, new Object[] {id}, -8923918395605584249L);
                return ((Boolean)obj).booleanValue();
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(id);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Asks the remote side to remove a system's history and returns its boolean answer, as op 20.
     * It takes the same single SystemId argument as removeSystem, so only the index and Method
     * tell them apart.
     */
    public boolean removeSystemHistory(final com.hp.sanmgr.cs.deploy.common.SystemId id) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, removeSystemHistoryMethod, new Object[] {id}, -1163513474433470928L);
                return ((Boolean)obj).booleanValue();
            }
            else {            
                final RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(id);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Stores a Configuration on a remote service and returns the remote boolean answer, as op 21.
     * It rethrows RemoteException, FailedPersistanceOperationException, ServiceFailureException
     * and TimeOutExpiredException; anything else that reaches the final catch is wrapped in
     * UnexpectedException.
     */
    public boolean setConfiguration(final com.hp.jcore.framework.ServiceDescriptor service, final com.hp.sanmgr.cs.cfg.framework.Configuration cfg) throws com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException,com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException,com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException,com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException,com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException,IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, setConfigurationByServiceMethod, new Object[] {service,cfg}, -5170322525118915102L);
                return ((Boolean)obj).booleanValue();
            }  
            else {
                final RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    // The ServiceDescriptor is written first and the Configuration second, in
                    // signature order.
                    out.writeObject(service);
                    out.writeObject(cfg);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        
        catch (com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException ex) {
            throw ex;
        }
        catch (com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Configurable form of setConfiguration, as op 22: it sends only the Configuration and returns
     * the remote boolean answer.
     */
    public boolean setConfiguration(final com.hp.sanmgr.cs.cfg.framework.Configuration cfg) throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, setConfigurationMethod, new Object[] {cfg}, -5549998385326814783L);
                return ((Boolean)obj).booleanValue();
            } 
            else {           
                final RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(cfg);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Sends a SystemEnvironment and returns the remote boolean answer, as op 23.
     */
    public boolean setSystemEnvironment(final com.hp.sanmgr.cs.deploy.common.SystemEnvironment env) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, setSystemEnvironmentMethod, new Object[] {env}, 7250690698414914516L);
                return ((Boolean)obj).booleanValue();
            } 
            else {
                final RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(env);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Asks the remote side to shut down, as op 24. It sends no arguments and reads no reply, so
     * the stream path is just newCall, invoke and done.
     */
    public void shutdown() throws java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                ref.invoke(this, shutdownMethod, null, -7207851917985848402L);
            }
            else {
                final RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
    
    /**
     * Sends a SystemId and returns the SystemId object the remote side replies with, as op 25. The
     * reply is read with readObject, so an unloadable reply class becomes UnmarshalException.
     */
    public com.hp.sanmgr.cs.deploy.common.SystemId validateId(final com.hp.sanmgr.cs.deploy.common.SystemId id) throws IllegalArgumentException,java.rmi.RemoteException{
        try {
            if (useNewInvoke) {
                final Object obj = ref.invoke(this, validateIdMethod, new Object[] {id}, -6905827175295103622L);
                return (com.hp.sanmgr.cs.deploy.common.SystemId)obj;
            } 
            else {
                // Op 25 is the last entry in operations. A signature added after it would take
                // index 26.
                final RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
                try {
                    final ObjectOutput out = call.getOutputStream();
                    out.writeObject(id);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                try {
                    final ObjectInput in = call.getInputStream();
                    final Object result = in.readObject();
                    return (com.hp.sanmgr.cs.deploy.common.SystemId)result;
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
    
}
