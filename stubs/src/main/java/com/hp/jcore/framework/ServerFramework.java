// Stand-in for the component framework's server host. It binds to one address and port (system
// properties deploy.host, default 127.0.0.1, and deploy.port, else environment DEPLOY_PORT, default
// 4750), loads the components of a component list whose component info does not say
// STATIC_LOAD = false, lets each publish its interface under its name in-process and in an RMI
// registry, runs an event server, and shuts the components down when the JVM stops.
// Component list (PropertyDB): COMPONENTS { <name> { CLASS = <class>  INFO = <component info file> } };
// top-level DEMO_MODE = true|false. Public properties are kept in data/host.prp.
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.EventServer;
import com.hp.jcore.eventserver.EventServerIF;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServerFramework extends JCoreFramework {

    private static final File PROPERTIES = new File("data/host.prp");

    private final String address;
    private final PropertyDB componentList;
    private final Map published = new ConcurrentHashMap();
    private final ConnectionService connectionService = new HostConnectionService(published);
    private final PropertyDB properties;
    private final List components = new ArrayList();
    private Registry registry;

    public ServerFramework(String address, PropertyDB componentList) throws IOException {
        this.address = address;
        this.componentList = componentList;
        PropertyDB stored = new PropertyDB("host");
        if (PROPERTIES.isFile()) {
            stored = new PropertyDB(PROPERTIES);
        }
        properties = stored;
        if (properties.getString(null, "UniqueID") == null) {
            properties.setString(null, "UniqueID", UUID.randomUUID().toString());
            PROPERTIES.getParentFile().mkdirs();
            properties.store(PROPERTIES, true);
        }
    }

    public static String getHost() {
        return System.getProperty("deploy.host", "127.0.0.1");
    }

    public static int getPort() {
        return Integer.getInteger("deploy.port", Integer.parseInt(System.getenv().getOrDefault("DEPLOY_PORT", "4750"))).intValue();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.rmi.server.hostname", getHost());
        final ServerFramework framework = new ServerFramework(getHost(), new PropertyDB(new File(args[0])));
        Runtime.getRuntime().addShutdownHook(new Thread(framework::shutdown));
        framework.start();
        System.out.println("Host started at " + framework.address + ":" + getPort());
    }

    /** Starts the registry, the event server and each component of the list, in list order. */
    public void start() throws Exception {
        final InetAddress bind = InetAddress.getByName(address);
        registry = LocateRegistry.createRegistry(getPort(), null, (RMIServerSocketFactory) port -> new ServerSocket(port, 50, bind));
        publish(EventServerIF.NAME, new EventServer());
        publish(AdminIF.NAME, new Admin());
        ComponentMgr componentMgr = new ComponentMgr(this);
        PropertyDB all = componentList.getSubkeyDB("COMPONENTS");
        for (Iterator i = all.getSubkeys(null).iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            PropertyDB entry = all.getSubkeyDB(name);
            PropertyDB info = new PropertyDB(new File(entry.getString(null, "INFO")));
            if (!info.getBoolean(null, "STATIC_LOAD", true)) {
                continue;
            }
            Component component = (Component) Class.forName(entry.getString(null, "CLASS")).getDeclaredConstructor().newInstance();
            component.start(componentMgr, info);
            components.add(component);
        }
    }

    void publish(String name, Object object) throws IOException {
        published.put(name, object);
        if (object instanceof Remote) {
            registry.rebind(name, (Remote) object);
        }
    }

    /** Shuts the components down, last started first. */
    public synchronized void shutdown() {
        for (int i = components.size() - 1; i >= 0; i--) {
            try {
                ((Component) components.get(i)).shutdown();
            } catch (RuntimeException e) {
                System.err.println("Shutdown failed: " + e);
            }
        }
        components.clear();
    }

    /** Adds a public property of the host, kept across restarts. */
    public void addPersistentPublicProperty(String name, String value) throws java.rmi.RemoteException {
        synchronized (properties) {
            properties.setString(null, name, value);
            try {
                properties.store(PROPERTIES, true);
            } catch (IOException e) {
                throw new java.rmi.RemoteException("Host properties not stored", e);
            }
        }
    }

    public AdminIF getAdminInterface() {
        return (AdminIF) published.get(AdminIF.NAME);
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

    public boolean isDemoMode() {
        return componentList.getBoolean(null, "DEMO_MODE", false);
    }

    public String getUniqueId() {
        return properties.getString(null, "UniqueID");
    }

    /** The host's public properties: its DOMAIN, UniqueID and what its components added. */
    private class Admin extends java.rmi.server.UnicastRemoteObject implements AdminIF {
        Admin() throws java.rmi.RemoteException {
        }

        public ServiceDescriptor getServerProperties() {
            ServiceDescriptor descriptor = getServiceDescriptor();
            descriptor.setStringValue("DOMAIN", System.getProperty("DOMAIN", "DEFAULT_DOMAIN"));
            for (Iterator i = properties.getNames(null).iterator(); i.hasNext(); ) {
                String name = (String) i.next();
                descriptor.setStringValue(name, properties.getString(null, name));
            }
            return descriptor;
        }
    }

    /** This host's address and service name. */
    public ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor descriptor = new ServiceDescriptor();
        descriptor.setStringValue("SERVER_HOST", address);
        descriptor.setStringValue("SERVICE_NAME", componentList.getString(null, "SERVICE_NAME", "DeployHost"));
        return descriptor;
    }
}
