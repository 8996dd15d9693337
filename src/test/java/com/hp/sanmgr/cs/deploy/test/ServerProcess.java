/*
 * Starts a deploy server as a child JVM in a working folder and connects a client to it in the
 * test JVM. The constructor copies conf/server and any overlay folders into the folder, links
 * stubs/bin there and calls start. start launches the server, echoes its output until the "Host
 * started" line, logs the client on and subscribes a queue to the deploy and deploy-error event
 * categories. run sends a request and drains that queue until the final result for one system
 * arrives. identify and update build the request, call run and return the last result. stop, also
 * called by close, kills the server and keeps a copy of its log.
 */
package com.hp.sanmgr.cs.deploy.test;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A deploy server started in its host as a child JVM, in a working folder made from conf/server,
 * and a client logged on to it the way the client GUI does.
 */
public final class ServerProcess implements AutoCloseable {

    /**
     * The same port is handed to the server JVM, to this JVM through the static block and to the
     * host-services process that ToolVariantsTest starts.
     */
    public static final String PORT = "4751";

    static {
        // These are set once, when the class loads, so the client created in start sees them;
        // java.rmi.server.hostname fixes the address written into any remote references this JVM
        // exports.
        System.setProperty("deploy.port", PORT);
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    public final File work;
    /**
     * Both are set by start and replaced on each further call, so the object can be restarted
     * after stop.
     */
    private Process process;
    private ClientComponentMgr client;
    /** The Deployment and DeploymentError events this client has received and not yet taken. */
    public BlockingQueue<SEvent> events;

    /** Lays out the working folder from conf/server and starts the server in it. */
    public ServerProcess(File work) throws Exception {
        // No overlays means the working folder gets conf/server alone.
        this(work, new String[0]);
    }

    /** Lays out the working folder from conf/server and the other conf folders given, and starts the server. */
    public ServerProcess(File work, String... overlays) throws Exception {
        this.work = work;
        // conf/server is copied first and each overlay after it, in the order given, so an overlay
        // file replaces the file of the same path, and a later overlay wins over an earlier one.
        copy(new File(StandIns.BASE, "conf/server").toPath(), work.toPath());
        for (String overlay : overlays) {
            copy(new File(StandIns.BASE, overlay).toPath(), work.toPath());
        }
        new File(work, "stubs").mkdirs();
        // The link's parent has to exist first; Files.createSymbolicLink fails if stubs/bin is
        // already there, so each instance needs a fresh working folder.
        Files.createSymbolicLink(new File(work, "stubs/bin").toPath(), new File(StandIns.BASE, "stubs/bin").toPath());
        start();
    }

    /** Copies the folder's tree into the other, replacing files that are there. */
    public static void copy(Path from, Path to) throws IOException {
        // Files.walk lists each folder before its contents, so every target directory exists
        // before files are copied into it.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // For the root itself relativize gives an empty path, which resolves to the
                // destination folder; a file a/b.txt under from goes to to/a/b.txt.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public void start() throws Exception {
        // The classpath is the build's compiled classes plus every jar in target/lib, through the
        // classpath wildcard.
        ProcessBuilder builder = new ProcessBuilder(List.of("java", "-Ddeploy.host=127.0.0.1", "-Ddeploy.port=" + PORT,
                "-Ddeploy.logLevel=7", "-cp", new File(StandIns.BASE, "target/classes") + File.pathSeparator
                        + new File(StandIns.BASE, "target/lib") + "/*",
                "com.hp.jcore.framework.ServerFramework", "config/components.prp"));
        builder.environment().put("DEPLOY_PORT", PORT);
        // Running in the working folder lets the relative config/components.prp path resolve to
        // the copied configuration; stderr is merged so one reader sees all output.
        process = builder.directory(work).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("Host started")) {
            System.out.println("server: " + line);
        }
        // A null line means the output ended before the ready line, which is taken as a failed
        // start.
        if (line == null) {
            throw new IllegalStateException("Server did not start");
        }
        // A thread keeps reading the output after startup so the child never stalls on a full
        // pipe.
        new Thread(() -> out.lines().forEach(l -> System.out.println("server: " + l))).start();
        ServiceDescriptor target = new ServiceDescriptor();
        target.setStringValue("SERVER_HOST", "127.0.0.1");
        ClientFramework framework = new ClientFramework(new ProfileDictionary(), target);
        // Any nonzero result from waitForLogon is a failed logon.
        if (framework.waitForLogon() != 0) {
            throw new IllegalStateException("No logon");
        }
        client = framework.getComponentMgr();
        // Only events published after this subscription reach the queue.
        events = events(DeployTopics.CATEGORY, DeployTopics.CATEGORY_ERROR);
    }

    /** Stops the server the way its host is stopped, and waits for it. */
    public void stop() throws Exception {
        // The wait lasts at most 30 seconds and its result is ignored, so the log copy below can
        // run while the process is still exiting.
        process.destroy();
        process.waitFor(30, TimeUnit.SECONDS);
        File logs = new File(StandIns.BASE, "target/server-logs");
        logs.mkdirs();
        // The copy is named after the working folder, so a server whose folder has the same name
        // overwrites it.
        Files.copy(new File(work, "logs/deployment.log").toPath(), new File(logs, work.getName() + ".log").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** This client's local event server, as the client GUI hands it to DeployClient. */
    public LocalEventServer eventServer() {
        return (LocalEventServer) client.getInterface("CLIENT_EVENT_SERVER");
    }

    public DeploymentIF server() throws IOException {
        // Looked up again on every call rather than cached.
        return (DeploymentIF) client.getServerInterface("CSDeployServer");
    }

    /** The events of the categories this client receives from now on. */
    public BlockingQueue<SEvent> events(String... categories) {
        // All the given categories feed the same queue, so their events arrive in one stream.
        final BlockingQueue<SEvent> events = new LinkedBlockingQueue<>();
        for (String category : categories) {
            eventServer().addServerListener(category,
                    new LocalEventListener(-1L) {
                        public void processEvent(SEvent event) {
                            events.add(event);
                        }
                    });
        }
        return events;
    }

    /** Sends the request and returns the progress messages of its system up to the final result. */
    public List<ActionResultMessage> run(DeployMessage request, SystemId system) throws Exception {
        // A null request sends nothing and only waits for results of a request already sent.
        if (request != null) {
            server().handle(request);
        }
        List<ActionResultMessage> progress = new ArrayList<>();
        // The deadline is 600000 ms, ten minutes, and polling for at most one second keeps it
        // checked about once a second.
        long end = System.currentTimeMillis() + 600000;
        while (System.currentTimeMillis() < end) {
            SEvent event = events.poll(1, TimeUnit.SECONDS);
            // Any error-category event fails the call at once, whichever system it concerns.
            if (event != null && event.getCategory().equals(DeployTopics.CATEGORY_ERROR)) {
                throw new AssertionError("Request failed: " + DeployMessage.restoreEvent(event.getPayload()));
            }
            // Empty polls and events whose topic has none of the ALL_SEQUENCE bits are skipped.
            if (event == null || (event.getTopic() & DeployTopics.ALL_SEQUENCE) == 0) {
                continue;
            }
            ActionResultMessage message = (ActionResultMessage) DeployMessage.restoreEvent(event.getPayload());
            // Messages for other systems are taken off the queue and dropped, so they are no
            // longer there for a later run call.
            if (message.getSystemEnvironment().getId().equals(system)) {
                progress.add(message);
                // A topic carrying only some of the ALL_SEQUENCE bits is kept as progress; one
                // equal to the whole mask is the final result and is the last element returned.
                if (event.getTopic() == DeployTopics.ALL_SEQUENCE) {
                    return progress;
                }
            }
        }
        throw new AssertionError("No result for " + request + " after " + progress);
    }

    public ActionResult identify(SystemId system, String user, String password) throws Exception {
        List<ActionResultMessage> progress = run(new SystemMessage(DeployTopics.IDENTIFY_SYSTEM, DeployTopics.IDENTIFY_MSG,
                new SystemEnvironment(system, new Login(user, password))), system);
        // run always ends its list with the final message, so its result is the outcome of the
        // identification.
        return progress.get(progress.size() - 1).getResult();
    }

    /** Asks for an update of the package of the id (none for a framework request), as a client does. */
    public ActionResult update(SystemId system, long topic, String type, String id) throws Exception {
        // The request is built from the server's current environment for the system, which
        // includes its identified OS and installed packages.
        SystemEnvironment env = server().getSystemEnvironment(system);
        UpdateInstallation request = new UpdateInstallation(env, topic, "ANY:AGENT_INSTALL");
        if (id != null) {
            // For REMOVE the id is looked up among the installed packages, otherwise among the
            // packages available for the system's OS; type must be non-null whenever id is given.
            Iterator i = (type.equals("REMOVE") ? env.getPackages() : server().getAvailablePackages(env.getOperatingSystem())).iterator();
            while (i.hasNext()) {
                InstallPackage pkg = (InstallPackage) i.next();
                if (pkg.getId().equals(id)) {
                    // Every package with a matching id adds an update, so one id can add several;
                    // if none match, the request goes out with no updates.
                    request.addUpdate(new Update(pkg, type));
                }
            }
        }
        List<ActionResultMessage> progress = run(request, system);
        return progress.get(progress.size() - 1).getResult();
    }


    public void close() throws Exception {
        // Lets try-with-resources stop the server.
        stop();
    }
}
