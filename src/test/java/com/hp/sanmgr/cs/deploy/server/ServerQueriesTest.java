/*
 * Starts one ServerProcess in a temporary directory shared by all tests and calls its remote
 * server object as a client does. Every test uses the same server and its stored data, so systems
 * and configuration written by one test remain for the others. The tests cover supported systems,
 * packages and package sets per OS, address validation and the server's own Configurable settings.
 * They also check an error event for a request on an unknown system.
 * systemEnvironmentsSurviveARestart stops and starts the process to check what is kept in
 * data/environment.db.
 */
package com.hp.sanmgr.cs.deploy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.jcore.eventserver.SEvent;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.config.Handlers;
import com.hp.sanmgr.cs.deploy.common.config.Packages;
import com.hp.sanmgr.cs.deploy.common.config.Tools;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.ServerProcess;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's queries, asked over RMI from this JVM the way the client asks them. */
class ServerQueriesTest {

    /**
     * Host OS used throughout. Its 2.6.9 version is matched against manifest entries written for
     * 2.6.
     */
    private static final OperatingSystem LINUX = new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6.9"));

    @TempDir
    static File work;
    private static ServerProcess server;

    /**
     * One server for the whole class; closed in stop().
     */
    @BeforeAll
    static void start() throws Exception {
        server = new ServerProcess(work);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Maps a set of InstallPackage to their ids, so comparisons ignore versions and OS fields. The
     * remote API returns raw sets, hence the raw types and casts.
     */
    private static Set ids(Set packages) {
        Set ids = new HashSet();
        for (Iterator i = packages.iterator(); i.hasNext(); ) {
            ids.add(((InstallPackage) i.next()).getId());
        }
        return ids;
    }

    @Test
    void supportedOperatingSystems() throws Exception {
        // Exactly six systems, each at the version written in its manifest, for example Linux at
        // 2.6 rather than a host's 2.6.9.
        Set systems = server.server().getSupportedOperatingSystems();
        assertEquals(Set.of(new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6")),
                new OperatingSystem("SunOS", "SPARC", CommonParser.parseVersion("5.9")),
                new OperatingSystem("Windows_NT", "IA-32", CommonParser.parseVersion("5.2")),
                new OperatingSystem("OSF1", "ALPHA", CommonParser.parseVersion("5.1.2")),
                new OperatingSystem("Netware", "IA-32", CommonParser.parseVersion("6.5")),
                new OperatingSystem("ovms", "ALPHA", CommonParser.parseVersion("8.2"))), systems);
    }

    @Test
    void availablePackagesAndSetsOfOneSystem() throws Exception {
        // For Linux 2.6.9 the available packages are exactly AGENTCORE, HOSTAGENT and DISCOVERY,
        // each for Linux, and the only set is HOSTAGENT_FULL. An OS with no manifest entry gives
        // an empty set, not an error.
        Set packages = server.server().getAvailablePackages(LINUX);
        assertEquals(Set.of("AGENTCORE", "HOSTAGENT", "DISCOVERY"), ids(packages));
        for (Iterator i = packages.iterator(); i.hasNext(); ) {
            assertEquals("Linux", ((InstallPackage) i.next()).getOperatingSystem().getId());
        }
        Set sets = server.server().getAvailablePackageSets(LINUX);
        assertEquals(1, sets.size());
        assertEquals("HOSTAGENT_FULL", ((PackageSet) sets.iterator().next()).getId());
        assertTrue(server.server().getAvailablePackages(new OperatingSystem("AIX", "POWER", CommonParser.parseVersion("5.3"))).isEmpty());
    }

    @Test
    void validatesNamesAndAddresses() throws Exception {
        // validateId fills in the dotted name of an id given only by address, and resolves an
        // address for an id given by host name.
        SystemId byIp = new SystemId(new byte[] {127, 0, 0, 7});
        assertEquals("127.0.0.7", server.server().validateId(byIp).getIpAddressName());
        SystemId byName = server.server().validateId(new SystemId("localhost"));
        assertTrue(byName.isIpAddressSet());
    }

    @Test
    void systemEnvironmentsSurviveARestart() throws Exception {
        // Only kept has an OS. The count is "at least 2" because other tests on the same server
        // may have stored systems too.
        SystemId kept = new SystemId(new byte[] {127, 0, 0, 5});
        SystemId dropped = new SystemId(new byte[] {127, 0, 0, 6});
        assertTrue(server.server().setSystemEnvironment(new SystemEnvironment(kept, new Login("root", "secret"), LINUX)));
        assertTrue(server.server().setSystemEnvironment(new SystemEnvironment(dropped, new Login("admin", "other"))));
        assertEquals(LINUX, server.server().getSystemEnvironment(kept).getOperatingSystem());
        assertTrue(server.server().getSystems().size() >= 2);
        assertTrue(server.server().removeSystem(dropped));
        assertNull(server.server().getSystemEnvironment(dropped));

        // The restart reloads systems from disk: kept comes back with its password and OS, and the
        // removed one stays gone. The file is read as ISO-8859-1 so each byte maps to one
        // character before the plaintext password is searched for.
        server.stop();
        server.start();
        SystemEnvironment restored = server.server().getSystemEnvironment(kept);
        assertNotNull(restored);
        assertEquals("secret", restored.getLogin().getPassword());
        assertEquals(LINUX, restored.getOperatingSystem());
        assertNull(server.server().getSystemEnvironment(dropped));
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(work, "data/environment.db").toPath()), "ISO-8859-1")
                .contains("secret"), "the logins are stored encrypted");
    }

    @Test
    void ownConfiguration() throws Exception {
        // The remote server also implements Configurable. Timeouts for three handlers are set on a
        // fresh configuration and two of them are read back.
        Configurable configurable = (Configurable) server.server();
        Configuration timeouts = new DefaultConfiguration(Handlers.TIMEOUT_DESCRIPTOR);
        Handlers.setTimeout(timeouts, Handlers.CONFIG, 1000);
        Handlers.setTimeout(timeouts, Handlers.SYSTEM_ID, 2000);
        Handlers.setTimeout(timeouts, Handlers.UPDATE, 3000);
        assertTrue(configurable.setConfiguration(timeouts));
        Configuration read = configurable.getConfiguration(Handlers.TIMEOUT_DESCRIPTOR);
        assertEquals(2000, Handlers.getTimeout(read, Handlers.SYSTEM_ID));
        assertEquals(3000, Handlers.getTimeout(read, Handlers.UPDATE));
        // one tool's timeout is set; the tools with none are passed over
        Configuration tools = configurable.getConfiguration(Tools.TIMEOUT_DESCRIPTOR);
        Tools.setTimeout(tools, Tools.SYSTEM_IDENTIFIER, 30000);
        assertTrue(configurable.setConfiguration(tools));
        // The tools configuration was read from the server first, so only the SYSTEM_IDENTIFIER
        // timeout is changed before writing it back.
        assertEquals(30000, Tools.getTimeout(configurable.getConfiguration(Tools.TIMEOUT_DESCRIPTOR), Tools.SYSTEM_IDENTIFIER));

        // The default Linux package configuration (flag false) lists only HOSTAGENT. After storing
        // every available Linux package, the configuration read back must hold the same ids.
        Set defaults = Packages.getPackages(configurable.getConfiguration(Packages.getPackageDescriptor(LINUX, false)));
        assertEquals(Set.of("HOSTAGENT"), ids(defaults));
        Set chosen = server.server().getAvailablePackages(LINUX);
        assertTrue(configurable.setConfiguration(Packages.getPackageConfig(LINUX, chosen, false)));
        assertEquals(ids(chosen), ids(Packages.getPackages(configurable.getConfiguration(Packages.getPackageDescriptor(LINUX, false)))));
    }

    @Test
    void requestForUnknownSystemEndsInErrorEvent() throws Exception {
        // The queue for the error category is obtained before handle is called, so it exists when
        // the error event is published.
        BlockingQueue<SEvent> errors = server.events(DeployTopics.CATEGORY_ERROR);
        SystemEnvironment unknown = new SystemEnvironment(new SystemId(new byte[] {127, 0, 0, 99}), new Login("root", "x"));
        server.server().handle(new UpdateInstallation(unknown, DeployTopics.UPDATE, "Update installed packages"));
        SEvent event = errors.poll(20, TimeUnit.SECONDS);
        assertNotNull(event, "no error event");
        ErrorMessage error = (ErrorMessage) DeployMessage.restoreEvent(event.getPayload());
        assertEquals(DeployTopics.FAILED_HANDLE, error.getTopic());
        assertEquals(unknown.getId(), ((UpdateInstallation) error.getError()).getSystemEnvironment().getId());
    }
}
