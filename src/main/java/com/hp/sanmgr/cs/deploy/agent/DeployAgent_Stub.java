/*
 * Client-side proxy that forwards every call on the agent's component-status, installation,
 * service-control and configuration interfaces to a remote object through the RemoteRef it
 * inherits. A static initializer picks one of two call paths once per class load and stores the
 * choice in useNewInvoke, which each method reads. On one path a method passes its cached Method,
 * an argument array and a per-method long to a single invoke. On the other it opens a RemoteCall
 * by index into operations, writes the arguments, invokes, reads the reply and releases the call
 * with done.
 */
package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.jcore.util.RemoteInputStreamIF;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;

import java.io.ObjectOutput;

/**
 * Holds no instance fields of its own; the only per-instance state is ref, inherited from
 * RemoteObject, which every method dereferences.
 */
public final class DeployAgent_Stub
    extends java.rmi.server.RemoteStub
    implements ComponentStatusIF, InstallationIF, ServiceControlIF, Configurable, java.rmi.Remote
{
    /**
     * Signature table for the operation-number path: the index each method passes to newCall is
     * its position here, so entry 0 is environmentCheck and entry 15 is the Update overload of
     * updateInstallation. Reordering, inserting or removing entries changes which operation a
     * method names unless every newCall index changes to match. The two updateInstallation entries
     * differ only in their parameter lists.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.hp.sanmgr.cs.deploy.common.ActionResult environmentCheck(com.hp.sanmgr.cs.deploy.common.InstallPackage)"),
	new java.rmi.server.Operation("boolean frameworkMode(com.hp.jcore.framework.ServiceDescriptor)"),
	new java.rmi.server.Operation("com.hp.jcore.framework.StatusContainer getComponentStatus(boolean)"),
	new java.rmi.server.Operation("com.hp.sanmgr.cs.cfg.framework.Configuration getConfiguration(com.hp.sanmgr.cs.cfg.framework.Descriptor)"),
	new java.rmi.server.Operation("com.hp.sanmgr.cs.deploy.common.SystemEnvironment getEnvironment()"),
	new java.rmi.server.Operation("long getSuggestedTimeout()"),
	new java.rmi.server.Operation("java.lang.String lockId()"),
	new java.rmi.server.Operation("boolean lockSystem(java.lang.String)"),
	new java.rmi.server.Operation("void reboot(com.hp.jcore.framework.ServiceDescriptor)"),
	new java.rmi.server.Operation("void restart(com.hp.jcore.framework.ServiceDescriptor)"),
	new java.rmi.server.Operation("boolean setConfiguration(com.hp.sanmgr.cs.cfg.framework.Configuration)"),
	new java.rmi.server.Operation("void shutdown()"),
	new java.rmi.server.Operation("com.hp.sanmgr.cs.deploy.common.ActionResult transferPackage(com.hp.sanmgr.cs.deploy.common.DeployPackage, com.hp.jcore.util.RemoteInputStreamIF)"),
	new java.rmi.server.Operation("boolean unlock()"),
	new java.rmi.server.Operation("boolean updateInstallation(com.hp.jcore.framework.ServiceDescriptor, com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation)"),
	new java.rmi.server.Operation("com.hp.sanmgr.cs.deploy.common.ActionResult updateInstallation(com.hp.sanmgr.cs.deploy.common.Update)")
    };
    
    /**
     * Sent with every newCall on the operation-number path together with the operation index; the
     * method-based path never uses it.
     */
    private static final long interfaceHash = 646520816326876449L;
    /**
     * Fixed serialization version for the stub, which is itself written and read as an object when
     * passed between JVMs; changing it stops stubs serialized under the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Set once in the static initializer and read by every method to choose its call path. It is
     * false both when RemoteRef lacks the four-argument invoke and when any interface lookup
     * fails.
     */
    private static boolean useNewInvoke;
    /**
     * Cached reflective handles for the method-based path, numbered to match the operations
     * indices. They are read only while useNewInvoke is true, so a partial set left behind by a
     * failed lookup is never used.
     */
    private static java.lang.reflect.Method $method_environmentCheck_0;
    private static java.lang.reflect.Method $method_frameworkMode_1;
    private static java.lang.reflect.Method $method_getComponentStatus_2;
    private static java.lang.reflect.Method $method_getConfiguration_3;
    private static java.lang.reflect.Method $method_getEnvironment_4;
    private static java.lang.reflect.Method $method_getSuggestedTimeout_5;
    private static java.lang.reflect.Method $method_lockId_6;
    private static java.lang.reflect.Method $method_lockSystem_7;
    private static java.lang.reflect.Method $method_reboot_8;
    private static java.lang.reflect.Method $method_restart_9;
    private static java.lang.reflect.Method $method_setConfiguration_10;
    private static java.lang.reflect.Method $method_shutdown_11;
    private static java.lang.reflect.Method $method_transferPackage_12;
    private static java.lang.reflect.Method $method_unlock_13;
    private static java.lang.reflect.Method $method_updateInstallation_14;
    private static java.lang.reflect.Method $method_updateInstallation_15;

    // Uses the method-based invoke when RemoteRef offers it, otherwise the operation-number protocol
    static {
	try {
	    // Probes for the four-argument invoke by reflection; the returned Method is discarded, and
	    // only whether NoSuchMethodException is thrown matters.
	    java.rmi.server.RemoteRef.class.getMethod(
	        "invoke",
	        java.rmi.Remote.class,
	        java.lang.reflect.Method.class,
	        java.lang.Object[].class,
	        long.class);

	    // Set before the interface lookups, so if any lookup below throws NoSuchMethodException
	    // the catch resets it, and the whole stub falls back to the operation-number path.
	    useNewInvoke = true;
	    // Each lookup uses the exact parameter types declared by the interface. A signature change
	    // in an interface therefore makes its lookup fail and switches every method to the older
	    // path, not just the changed one.
	    $method_environmentCheck_0 = InstallationIF.class.getMethod("environmentCheck", InstallPackage.class);
	    $method_frameworkMode_1 = ServiceControlIF.class.getMethod("frameworkMode", ServiceDescriptor.class);
	    $method_getComponentStatus_2 = ComponentStatusIF.class.getMethod("getComponentStatus", boolean.class);
	    $method_getConfiguration_3 = Configurable.class.getMethod("getConfiguration", Descriptor.class);
	    $method_getEnvironment_4 = InstallationIF.class.getMethod("getEnvironment");
	    $method_getSuggestedTimeout_5 = ComponentStatusIF.class.getMethod("getSuggestedTimeout");
	    $method_lockId_6 = InstallationIF.class.getMethod("lockId");
	    $method_lockSystem_7 = InstallationIF.class.getMethod("lockSystem", java.lang.String.class);
	    $method_reboot_8 = ServiceControlIF.class.getMethod("reboot", ServiceDescriptor.class);
	    $method_restart_9 = ServiceControlIF.class.getMethod("restart", ServiceDescriptor.class);
	    $method_setConfiguration_10 = Configurable.class.getMethod("setConfiguration", Configuration.class);
	    $method_shutdown_11 = ServiceControlIF.class.getMethod("shutdown");
	    $method_transferPackage_12 = InstallationIF.class.getMethod("transferPackage",
		    DeployPackage.class, RemoteInputStreamIF.class);
	    $method_unlock_13 = InstallationIF.class.getMethod("unlock");
	    $method_updateInstallation_14 = InstallationIF.class.getMethod("updateInstallation",
		    ServiceDescriptor.class, UpdateInstallation.class);
	    // The two updateInstallation overloads are told apart here only by their parameter
	    // classes, and in operations only by their signature strings.
	    $method_updateInstallation_15 = InstallationIF.class.getMethod("updateInstallation", Update.class);
    	} catch (java.lang.NoSuchMethodException ex) {
	    useNewInvoke = false;
    	}
    }

    // Constructors
    
    public DeployAgent_Stub() 
    {
	// Leaves ref unset; RemoteObject restores the reference when a stub is deserialized, and ref
	// must be set before any remote method is called.
	super();
    }

    public DeployAgent_Stub(java.rmi.server.RemoteRef ref)
    {
	// This reference is what every method below forwards through.
	super(ref);
    }
    
    // Implementation of interface methods
    
    public ActionResult environmentCheck(InstallPackage $param_InstallPackage_1)
	throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	// Maps failures in the same way as every method here: runtime exceptions and RemoteException
	// pass through unchanged. Any other exception, such as a checked one thrown by the
	// method-based invoke, becomes UnexpectedException with the original kept as its cause.
	try {
	    if (useNewInvoke) {
		// Passes the Method handle, a one-element argument array and this method's own long in one
		// call. The result arrives as Object and is cast, so a wrong return type surfaces as
		// ClassCastException, which the RuntimeException clause rethrows as it is.
		return (ActionResult) (ActionResult)
		    ref.invoke( this, $method_environmentCheck_0, 
			        new java.lang.Object[] {$param_InstallPackage_1}, -8641134200516147962L); 
	    } else {
		// Index 0 selects the environmentCheck entry of operations, and interfaceHash travels with
		// it.
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,0,
							      interfaceHash);
	
    		try {
	    	    ObjectOutput $out = $call.getOutputStream(); 
		    // Arguments must be fully written before ref.invoke sends the call. A write failure
		    // becomes MarshalException, which is a RemoteException and so reaches the caller
		    // unchanged.
		    $out.writeObject($param_InstallPackage_1);
    		} catch (java.io.IOException $ex) {
	    	    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
    		}
    
    		// Sends the call and waits for the reply; the input stream is read only after this
    		// returns.
    		ref.invoke($call);
	
    		try {
	    	    java.io.ObjectInput $in = $call.getInputStream(); 
		    return (ActionResult)$in.readObject();
    		} catch (java.io.IOException $ex) {
	    	    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
    		} catch (java.lang.ClassNotFoundException $ex) {
	    	    // A return class that cannot be loaded on this side is reported as the same
	    	    // UnmarshalException as a stream error, with the cause kept.
	    	    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
    		} finally {
	    	    // Runs on success and on unmarshal failure alike, so the reference can clean up or
	    	    // reuse the connection used for this call.
	    	    ref.done($call); 
		} 
	    }
    	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public boolean frameworkMode(ServiceDescriptor $param_ServiceDescriptor_1)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// The boxed Boolean returned by invoke is unwrapped here; the operation-number branch
		// below reads the same answer as a raw primitive instead.
		return ((Boolean) ref.invoke(this, $method_frameworkMode_1,
					      new java.lang.Object[] {$param_ServiceDescriptor_1}, -4726083007151066907L)).booleanValue()
		; 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,1,
							      interfaceHash);
		try {
		    ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_ServiceDescriptor_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke($call);
		try {
		    // Reads the primitive directly with readBoolean rather than a serialized Boolean. No
		    // class has to be loaded, so ClassNotFoundException cannot arise and only IOException
		    // is caught.
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readBoolean() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		}  finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public StatusContainer getComponentStatus(boolean $param_boolean_1)
	throws java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// The primitive parameter is boxed into the argument array here. The other branch writes
		// it raw with writeBoolean, so the two paths encode it differently on the wire.
		return (StatusContainer) (StatusContainer)
		    ref.invoke(this, $method_getComponentStatus_2, 
				new java.lang.Object[] {new java.lang.Boolean($param_boolean_1)}, -1850858704607040110L);
	    } else {
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput outputStream = call.getOutputStream();
		    // Written as a raw boolean rather than an object, so the reading side must read a
		    // primitive at this position.
		    outputStream.writeBoolean($param_boolean_1);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", ex);
		} 
		ref.invoke(call);
		try {
		    java.io.ObjectInput $in = call.getInputStream(); return (StatusContainer) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done(call); 
		} 	    
	    }
    	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public Configuration getConfiguration(Descriptor $param_Descriptor_1)
	throws java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		return (Configuration) (Configuration)
		    ref.invoke(this, $method_getConfiguration_3, 
				new java.lang.Object[] {$param_Descriptor_1}, 1651476787069325320L); 
	    } else {
		// Index 3 must stay aligned with the getConfiguration entry of operations; the Descriptor
		// goes out as an object and a Configuration comes back cast.
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,3,
							      interfaceHash);
		try {
		    ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_Descriptor_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
		ref.invoke($call);
		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return (Configuration) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public com.hp.sanmgr.cs.deploy.common.SystemEnvironment getEnvironment()
                                             throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// With no arguments, the method-based path passes null in place of an argument array.
		return (SystemEnvironment) (SystemEnvironment) 
		    ref.invoke(this, $method_getEnvironment_4, null, 6677510206622950617L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,4,
							      interfaceHash);

		// With nothing to marshal, newCall is followed directly by invoke, and no output stream is
		// opened.
		ref.invoke($call);
	
		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return (SystemEnvironment) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public long getSuggestedTimeout()
	throws java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// The result comes back as a boxed Long and is unwrapped; the other branch reads a raw
		// long with readLong.
		return ((Long) ref.invoke(this, $method_getSuggestedTimeout_5, null, 5407284718101264451L)
			 ).longValue(); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,5,
							      interfaceHash);
		ref.invoke($call);

		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readLong() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		}  finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public String lockId()
	throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		return (String) (String)
		    ref.invoke(this, $method_lockId_6, null, 1281105657827885025L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,6,
							      interfaceHash);
		
		ref.invoke($call);
		try {
		    // readObject returns null for a null reply, and the cast lets it through, so callers
		    // can receive null.
		    java.io.ObjectInput $in = $call.getInputStream(); return (String) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public boolean lockSystem(String $param_String_1)
	throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// Index 7 on the fallback branch and $method_lockSystem_7 here name the same operation;
		// the String travels as an object on both paths.
		return ((Boolean) ref.invoke(this, $method_lockSystem_7, 
					      new java.lang.Object[] {$param_String_1}, -5547164735222195838L)).booleanValue(); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,7,
							      interfaceHash);
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream(); $out.writeObject($param_String_1);
		   
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}

		ref.invoke($call);

		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readBoolean() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public void reboot(ServiceDescriptor $param_ServiceDescriptor_1)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// The method is void, so the Object returned by invoke is ignored.
		ref.invoke( this, $method_reboot_8, 
				new java.lang.Object[] {$param_ServiceDescriptor_1}, -2122340390131064086L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,8,
							      interfaceHash);
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_ServiceDescriptor_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
	
		ref.invoke($call);
	
		// With no reply to read, done follows invoke directly and nothing is taken from the input
		// stream in between.
		ref.done($call); 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public void restart(ServiceDescriptor $param_ServiceDescriptor_1)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		ref.invoke( this, $method_restart_9, 
				new java.lang.Object[] {$param_ServiceDescriptor_1}, 3065870581718640396L); 
	    } else {
		// Index 9; otherwise this has the same one-argument void shape as reboot.
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,9,
							      interfaceHash);
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_ServiceDescriptor_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
	
		ref.invoke($call);
	
		ref.done($call); 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public boolean setConfiguration(Configuration $param_Configuration_1)
	throws java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// The boolean answer is unboxed here and read with readBoolean on the fallback branch.
		return ((Boolean) ref.invoke( this, $method_setConfiguration_10, 
				new java.lang.Object[] {$param_Configuration_1}, -5549998385326814783L)).booleanValue(); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,10,
							      interfaceHash);
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_Configuration_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
	
		ref.invoke($call);
	
		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readBoolean() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public void shutdown()
	throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// Sends no arguments and reads no return: a null argument array here, and on the other
		// branch only newCall, invoke and done.
		ref.invoke( this, $method_shutdown_11, null, -7207851917985848402L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,11,
							      interfaceHash);	
		ref.invoke($call);	
		ref.done($call); 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public com.hp.sanmgr.cs.deploy.common.ActionResult transferPackage(DeployPackage $param_DeployPackage_1, RemoteInputStreamIF $param_RemoteInputStreamIF_2)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		return (ActionResult) (ActionResult)
		    ref.invoke( this, $method_transferPackage_12, 
			        new java.lang.Object[] {$param_DeployPackage_1, $param_RemoteInputStreamIF_2}, -79063421151493404L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,12,
							      interfaceHash);

		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    // Writes the arguments in declaration order, DeployPackage first and then the stream
		    // handle. This order must match the order in which the parameters are read on the
		    // receiving side.
		    $out.writeObject($param_DeployPackage_1);
		    $out.writeObject($param_RemoteInputStreamIF_2);
		   
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
	
		ref.invoke($call);
	
		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return (ActionResult) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public boolean unlock()
	throws java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		return ((Boolean) ref.invoke( this, $method_unlock_13, null, -685343546141294907L)).booleanValue(); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,13,
							      interfaceHash);

		ref.invoke($call);

		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readBoolean() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public boolean updateInstallation(ServiceDescriptor $param_ServiceDescriptor_1, UpdateInstallation $param_UpdateInstallation_2)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
		// Index 14 and this handle belong to the ServiceDescriptor and UpdateInstallation
		// overload, while 15 belongs to the Update overload; swapping them would send the call to
		// the wrong operation.
		return ((Boolean)
		    ref.invoke(this, $method_updateInstallation_14, 
				new java.lang.Object[] {$param_ServiceDescriptor_1, $param_UpdateInstallation_2}, 3148116906685688150L)).booleanValue(); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,14,
							      interfaceHash);
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    // Written in parameter order, descriptor first, matching the order of the array on the
		    // method-based branch.
		    $out.writeObject($param_ServiceDescriptor_1);
		    $out.writeObject($param_UpdateInstallation_2);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}
	
		ref.invoke($call);
		try {
		    java.io.ObjectInput $in = $call.getInputStream(); return ($in.readBoolean() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
    	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }

    public com.hp.sanmgr.cs.deploy.common.ActionResult updateInstallation(Update $param_Update_1)
	throws java.lang.IllegalArgumentException, java.lang.IllegalStateException, java.rmi.RemoteException   
    {
	try {
	    if (useNewInvoke) {
	    	return (ActionResult)
		    ref.invoke(this, $method_updateInstallation_15, 
				new java.lang.Object[] {$param_Update_1}, 9130409409215618320L); 
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall((java.rmi.server.RemoteObject) this, operations,15,
							      interfaceHash);
	
		try {
		    java.io.ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_Update_1);
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex);
		}

		ref.invoke($call);
	
		try {
		    // Returns the deserialized ActionResult. The finally clause runs done whether reading
		    // succeeds or throws.
		    java.io.ObjectInput $in = $call.getInputStream(); return (ActionResult) ($in.readObject() );
		} catch (java.io.IOException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} catch (java.lang.ClassNotFoundException $ex) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex);
		} finally {
		    ref.done($call); 
		} 
	    }
     	} catch (java.lang.RuntimeException $ex) {
	    throw $ex;
    	} catch (java.rmi.RemoteException $ex) {
	    throw $ex;
    	} catch (java.lang.Exception $ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
    					   $ex);
    	}
    }
}
