package com.hp.sanmgr.cs.deploy.test;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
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

    public static final String PORT = "4751";

    static {
        System.setProperty("deploy.port", PORT);
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    public final File work;
    private Process process;
    private ClientComponentMgr client;

    /** Lays out the working folder and starts the server in it. */
    public ServerProcess(File work) throws Exception {
        this.work = work;
        copy(new File("conf/server").toPath(), work.toPath());
        new File(work, "stubs").mkdirs();
        Files.createSymbolicLink(new File(work, "stubs/bin").toPath(), new File("stubs/bin").getAbsoluteFile().toPath());
        start();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    public void start() throws Exception {
        process = new ProcessBuilder(List.of("java", "-Ddeploy.host=127.0.0.1", "-Ddeploy.port=" + PORT,
                "-Ddeploy.logLevel=7", "-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + new File("target/lib").getAbsolutePath() + "/*",
                "com.hp.jcore.framework.ServerFramework", "config/components.prp"))
                .directory(work).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("Host started")) {
            System.out.println("server: " + line);
        }
        if (line == null) {
            throw new IllegalStateException("Server did not start");
        }
        new Thread(() -> out.lines().forEach(l -> System.out.println("server: " + l))).start();
        ServiceDescriptor target = new ServiceDescriptor();
        target.setStringValue("SERVER_HOST", "127.0.0.1");
        ClientFramework framework = new ClientFramework(new ProfileDictionary(), target);
        if (framework.waitForLogon() != 0) {
            throw new IllegalStateException("No logon");
        }
        client = framework.getComponentMgr();
    }

    /** Stops the server the way its host is stopped, and waits for it. */
    public void stop() throws Exception {
        process.destroy();
        process.waitFor(30, TimeUnit.SECONDS);
        File logs = new File("target/server-logs");
        logs.mkdirs();
        Files.copy(new File(work, "logs/deployment.log").toPath(), new File(logs, work.getName() + ".log").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public DeploymentIF server() throws IOException {
        return (DeploymentIF) client.getServerInterface("CSDeployServer");
    }

    /** The events of the categories this client receives from now on. */
    public BlockingQueue<SEvent> events(String... categories) {
        final BlockingQueue<SEvent> events = new LinkedBlockingQueue<>();
        for (String category : categories) {
            ((LocalEventServer) client.getInterface("CLIENT_EVENT_SERVER")).addServerListener(category,
                    new LocalEventListener(-1L) {
                        public void processEvent(SEvent event) {
                            events.add(event);
                        }
                    });
        }
        return events;
    }

    public void close() throws Exception {
        stop();
    }
}
