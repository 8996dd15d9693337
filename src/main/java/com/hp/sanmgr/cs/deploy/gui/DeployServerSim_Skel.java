/*
 * Serves remote calls for a DeployServerSim object under the Java RMI skeleton protocol. The RMI
 * runtime passes dispatch the target object, the call, an operation number and a hash. dispatch
 * first settles which of the 22 operations is meant. For that operation it reads the arguments in
 * order from the call's input stream, releases that stream, invokes the matching server method,
 * and writes any return value to the result stream. The static operations table and interfaceHash
 * are shared by all calls and never changed, and the table's indices line up with the cases of the
 * switch.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.List;
import java.util.Set;

/**
 * This is a server-side handler of RMI remote calls for the Simulated
 * Deployment server.
 *
 * @see DeployServerSim
 *
 */
public final class DeployServerSim_Skel implements Skeleton {
    /**
     * Signatures of the remote methods, indexed by operation number: entry n describes the method
     * that case n of dispatch invokes, so index 0 is cancelActions and index 21 is validateId. The
     * two getConfiguration, two getSystemEnvironment and two setConfiguration overloads each take
     * their own entry, and that is how the skeleton tells them apart. Reordering or inserting
     * entries without changing the switch and the hash chain in dispatch to match would route
     * calls to the wrong method.
     */
    private static final Operation[] operations = {
        new Operation("boolean cancelActions(java.util.List)"),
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
        new Operation("boolean isDemoOn()"),
        new Operation("boolean notify(com.hp.sanmgr.cs.deploy.common.SystemId, com.hp.sanmgr.cs.deploy.common.ActionResult)"),
        new Operation("boolean removeSystem(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("boolean removeSystemHistory(com.hp.sanmgr.cs.deploy.common.SystemId)"),
        new Operation("boolean setConfiguration(com.hp.jcore.framework.ServiceDescriptor, com.hp.sanmgr.cs.cfg.framework.Configuration)"),
        new Operation("boolean setConfiguration(com.hp.sanmgr.cs.cfg.framework.Configuration)"),
        new Operation("boolean setSystemEnvironment(com.hp.sanmgr.cs.deploy.common.SystemEnvironment)"),
        new Operation("com.hp.sanmgr.cs.deploy.common.SystemId validateId(com.hp.sanmgr.cs.deploy.common.SystemId)")
    };
    
    /**
     * Hash for the whole remote interface. It is compared only when the caller names the method by
     * a non-negative operation number, and is not used when a per-method hash selects the
     * operation.
     */
    private static final long interfaceHash = -1243761042037319128L;

    /**
     * Runs one remote call from start to end on the calling thread. Faults while unmarshalling
     * become UnmarshalException and faults while writing the reply become MarshalException. Any
     * exception thrown by the server method itself, or a ClassCastException from a wrong argument
     * or target type, passes out of dispatch unwrapped.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller identified the method by its own hash instead of by
        // position, so the hash is matched against 22 known values to find the index. For example,
        // -5717637882450816813L resolves to opnum 0 (cancelActions) and 7250690698414914516L
        // resolves to 20 (setSystemEnvironment). Each value appears once in the chain, so at most
        // one branch matches.
        if (opnum < 0) {
            if (hash == -5717637882450816813L) {
                opnum = 0;
            } else if (hash == 9090104706085766568L) {
                opnum = 1;
            } else if (hash == 683087374160713186L) {
                opnum = 2;
            } else if (hash == 6249162108974663745L) {
                opnum = 3;
            } else if (hash == 8554940038169364121L) {
                opnum = 4;
            } else if (hash == 7323944678464087441L) {
                opnum = 5;
            } else if (hash == 151693595612601222L) {
                opnum = 6;
            } else if (hash == 4743850520187882514L) {
                opnum = 7;
            } else if (hash == 1651476787069325320L) {
                opnum = 8;
            } else if (hash == -2201704559913440597L) {
                opnum = 9;
            } else if (hash == 5931535421981697827L) {
                opnum = 10;
            } else if (hash == 1338616096337717267L) {
                opnum = 11;
            } else if (hash == -2287998601511713055L) {
                opnum = 12;
            } else if (hash == -1268028485061488517L) {
                // This value selects 13, the handle operation, which is the only entry in the
                // table with a void return.
                opnum = 13;
            } else if (hash == 6506854229015047979L) {
                opnum = 14;
            } else if (hash == 159372609108025322L) {
                opnum = 15;
            } else if (hash == -8923918395605584249L) {
                opnum = 16;
            } else if (hash == -1163513474433470928L) {
                opnum = 17;
            } else if (hash == -5170322525118915102L) {
                opnum = 18;
            } else if (hash == -5549998385326814783L) {
                opnum = 19;
            } else if (hash == 7250690698414914516L) {
                opnum = 20;
            } else if (hash == -6905827175295103622L) {
                opnum = 21;
            } else {
                // A hash that matches no entry fails here, before the target is cast or any
                // argument is read, so no server method runs.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit operation number, the number is used directly as the index, but the
            // interface hash must still agree. A caller whose interface hash differs gets
            // SkeletonMismatchException, and nothing is read or invoked.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        // obj must be a DeployServerSim. Any other Remote type fails this cast with
        // ClassCastException after the operation has been resolved but before any stream is
        // touched.
        DeployServerSim server = (DeployServerSim) obj;
        switch (opnum) {
            // cancelActions takes a single List argument and sends back a boolean.
            case 0:
            {
                List _arg0;
                try {
                    // The arguments arrive serialized in the call's input stream and are read in
                    // the same order as the method's parameters.
                    ObjectInput in = call.getInputStream();
                    // readObject returns Object, so the cast to List happens here. A serialized
                    // object of another type throws ClassCastException, which neither catch clause
                    // below handles.
                    _arg0 = (List) in.readObject();
                } catch (IOException ex) {
                    // Stream faults, and classes this side cannot load, become UnmarshalException
                    // with the original exception kept as the cause.
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    // The finally releases the input stream whether reading succeeded or not, so
                    // the server method below runs only after the request has been consumed and
                    // the stream handed back.
                    call.releaseInputStream();
                }
                // The result is held in a local so that the server call is kept apart from the
                // marshalling try below.
                boolean result;
                // The server call sits outside any try, so exceptions from cancelActions are not
                // wrapped and leave dispatch as they are.
                result = server.cancelActions(_arg0);
                try {
                    // getResultStream(true) marks the reply as a normal return rather than an
                    // exception, and it is requested only after the input stream has been
                    // released.
                    ObjectOutput out2 = call.getResultStream(true);
                    // boolean is a primitive, so it is written with writeBoolean rather than as an
                    // object.
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    // A failure writing the reply becomes MarshalException. By then the server
                    // method has already run, so any change it made is not undone.
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 1:
            {
                // getActions takes no arguments, so there is nothing to read, but the input stream
                // is still released before the server is called.
                call.releaseInputStream();
                Set result;
                result = server.getActions();
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    // A Set goes through writeObject. If any element cannot be serialized, the
                    // write fails with an IOException, which is reported as MarshalException.
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 2:
            {
                // getAgentInstallation takes one SystemId argument and returns a List.
                SystemId _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    // A null written by the caller reads back as null and passes the cast, so the
                    // server method can receive null here.
                    _arg0 = (SystemId) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                List result;
                result = server.getAgentInstallation(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 3:
            {
                // getAvailablePackageSets reads an OperatingSystem and returns a Set, exactly like
                // case 4 apart from the server method invoked.
                OperatingSystem _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (OperatingSystem) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                Set result;
                result = server.getAvailablePackageSets(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 4:
            {
                OperatingSystem _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    // Same argument type and reading steps as case 3; only getAvailablePackages is
                    // called instead.
                    _arg0 = (OperatingSystem) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                Set result;
                result = server.getAvailablePackages(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 5:
            {
                // getComponentNames reads one ServiceDescriptor and replies with a Set.
                ServiceDescriptor _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (ServiceDescriptor) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                Set result;
                result = server.getComponentNames(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 6:
            {
                // getComponentStatus takes two arguments, read from one stream in parameter order.
                ServiceDescriptor _arg0;
                String _arg1;
                try {
                    ObjectInput in = call.getInputStream();
                    // The descriptor is read before the String. Swapping these two reads would
                    // apply each cast to the wrong object and fail with ClassCastException.
                    _arg0 = (ServiceDescriptor) in.readObject();
                    _arg1 = (String) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                StatusContainer result;
                result = server.getComponentStatus(_arg0, _arg1);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    // The StatusContainer reply is written as an object, so a null return is sent
                    // as null.
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 7:
            {
                // Case 7 is the two-argument getConfiguration overload and case 8 is the
                // one-argument one. Only the operation number or hash decides between them.
                ServiceDescriptor _arg0;
                Descriptor _arg1;
                try {
                    ObjectInput in = call.getInputStream();
                    // ServiceDescriptor comes first and Descriptor second, matching the parameter
                    // order in operations[7].
                    _arg0 = (ServiceDescriptor) in.readObject();
                    _arg1 = (Descriptor) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                Configuration result;
                result = server.getConfiguration(_arg0, _arg1);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 8:
            {
                // The single-argument getConfiguration overload reads only a Descriptor.
                Descriptor _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (Descriptor) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                Configuration result;
                result = server.getConfiguration(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 9:
            {
                // getSupportedOperatingSystems has no parameters, so the input stream is released
                // without being read.
                call.releaseInputStream();
                Set result;
                result = server.getSupportedOperatingSystems();
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 10:
            {
                // This getSystemEnvironment overload is keyed by ServiceDescriptor; the SystemId
                // overload is case 11.
                ServiceDescriptor _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (ServiceDescriptor) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                SystemEnvironment result;
                result = server.getSystemEnvironment(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 11:
            {
                // Same method name as case 10, but here the argument is read and cast as a
                // SystemId, which picks the other overload at compile time.
                SystemId _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemId) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                SystemEnvironment result;
                result = server.getSystemEnvironment(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 12:
            {
                // getSystems takes no arguments and replies with a Set.
                call.releaseInputStream();
                Set result;
                result = server.getSystems();
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 13:
            {
                // handle takes a DeployMessage and returns nothing.
                DeployMessage _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (DeployMessage) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                // handle returns void, so there is no result to capture.
                server.handle(_arg0);
                try {
                    // The result stream is still obtained even though nothing is written to it,
                    // because that marks the void call as having returned normally.
                    call.getResultStream(true);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 14:
            {
                // isDemoOn takes no arguments, so the stream is released straight away.
                call.releaseInputStream();
                boolean result;
                result = server.isDemoOn();
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    // A primitive boolean reply, like cases 0 and 15 through 20.
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 15:
            {
                // notify takes a SystemId and then an ActionResult, and they are read in that
                // order.
                SystemId _arg0;
                ActionResult _arg1;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemId) in.readObject();
                    _arg1 = (ActionResult) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    // The input is released before notify runs, even if reading the second
                    // argument failed.
                    call.releaseInputStream();
                }
                boolean result;
                result = server.notify(_arg0, _arg1);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 16:
            {
                // removeSystem and removeSystemHistory (case 17) take the same SystemId argument
                // and return a boolean; only the invoked method differs.
                SystemId _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemId) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                boolean result;
                result = server.removeSystem(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 17:
            {
                SystemId _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemId) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                boolean result;
                // Calls removeSystemHistory, the only difference from case 16.
                result = server.removeSystemHistory(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 18:
            {
                // The two-argument setConfiguration reads the ServiceDescriptor first and then the
                // Configuration.
                ServiceDescriptor _arg0;
                Configuration _arg1;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (ServiceDescriptor) in.readObject();
                    _arg1 = (Configuration) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                boolean result;
                result = server.setConfiguration(_arg0, _arg1);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 19:
            {
                // The one-argument setConfiguration overload is reached only through opnum 19 or
                // its hash.
                Configuration _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (Configuration) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                boolean result;
                result = server.setConfiguration(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 20:
            {
                // setSystemEnvironment receives a whole SystemEnvironment object and replies with
                // a boolean.
                SystemEnvironment _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemEnvironment) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                boolean result;
                result = server.setSystemEnvironment(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    out2.writeBoolean(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            case 21:
            {
                // validateId takes a SystemId and returns a SystemId.
                SystemId _arg0;
                try {
                    ObjectInput in = call.getInputStream();
                    _arg0 = (SystemId) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                SystemId result;
                result = server.validateId(_arg0);
                try {
                    ObjectOutput out2 = call.getResultStream(true);
                    // Because the reply is an object rather than a boolean, it is written with
                    // writeObject.
                    out2.writeObject(result);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            // Reached only when the caller gave a non-negative number above 21 together with the
            // correct interface hash, since a number resolved from a hash is always 0 to 21.
            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a new array on each call, so callers cannot replace entries in the shared static
     * table. The Operation objects inside are the same instances, because cloning an array copies
     * only the references.
     */
    public Operation[] getOperations() {
        return (Operation[]) operations.clone();
    }
}
