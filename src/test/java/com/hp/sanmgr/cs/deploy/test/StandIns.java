package com.hp.sanmgr.cs.deploy.test;

import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLReader;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Test helpers: stand-in managed hosts under $DEPLOY_HOSTS, services and XML parsing. */
public final class StandIns {

    /** The project folder (the GUI tests run in a working folder of their own). */
    public static final File BASE = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

    public static final File HOSTS = new File(System.getenv().getOrDefault("DEPLOY_HOSTS", "target/hosts"));

    public static final LoggingService LOG = new LoggingService() {
        public void log(int level, String message) {
            log(level, message, null);
        }

        public void log(int level, String message, Throwable cause) {
            if (level <= 3) {
                System.err.println(level + " " + message + (cause == null ? "" : " " + cause));
            }
        }
    };

    private StandIns() {
    }

    /** A service whose members are never expected to be called. */
    public static <T> T service(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> {
                    throw new UnsupportedOperationException(method.getName());
                }));
    }

    /** Stops the agent a framework install started on the stand-in host, if one runs. */
    public static void stopAgent(String ip) throws IOException {
        File pid = new File(new File(HOSTS, ip), "agent.pid");
        if (pid.isFile()) {
            ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).ifPresent(agent -> {
                agent.destroy();
                agent.onExit().join();
            });
            pid.delete();
        }
    }

    /** Lays out a stand-in managed host folder, with no agent running; returns it. */
    public static File host(String ip, String login, String os, String packages) throws IOException {
        stopAgent(ip);
        File host = new File(HOSTS, ip);
        delete(host);
        host.mkdirs();
        Files.writeString(new File(host, "login").toPath(), login + "\n");
        Files.writeString(new File(host, "os").toPath(), os + "\n");
        Files.writeString(new File(host, "packages").toPath(), packages);
        return host;
    }

    /** The installed packages of the stand-in host, as its packages file lists them. */
    public static String packages(String ip) throws IOException {
        return Files.readString(new File(new File(HOSTS, ip), "packages").toPath());
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Runs a main class of the build in a child JVM in the folder; returns its exit code and output. */
    public static Object[] java(File dir, String mainClass, String... args) throws Exception {
        List command = new java.util.ArrayList(List.of("java", "-cp",
                new File(BASE, "target/classes") + File.pathSeparator + new File(BASE, "target/lib") + "/*",
                mainClass));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        return new Object[] {Integer.valueOf(process.waitFor()), output};
    }

    /** Parses a document the way the server does, with the Xerces SAX driver. */
    public static List parse(String xml) throws Exception {
        DeployXMLReader handler = new DeployXMLReader(LOG);
        XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getParsedResult();
    }
}
