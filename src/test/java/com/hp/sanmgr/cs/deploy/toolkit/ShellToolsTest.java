/*
 * Loads the shipped .tool definitions from conf/server/config/deploy/toolkit and runs the
 * identification and package installation tools against the host folder 127.0.0.2. The toolkit
 * gets ConnectionService and EventService proxies that throw on any call, so the tests pass only
 * if these tools never call either service. The host folder is laid out once for the class with
 * BASE 3.2 installed and is shared by every test. identifiesHost expects BASE to be the only
 * package, and installsAndRemovesPackage leaves the packages file that way when it finishes.
 */
package com.hp.sanmgr.cs.deploy.toolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.StandIns;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped Shell tool definitions, run by the toolkit against a stand-in Linux host. */
class ShellToolsTest {

    private static DeployToolkit toolkit;
    private static File host;

    @BeforeAll
    static void loadDefinitions() throws Exception {
        // Laid out before the toolkit is built, so no test sees a leftover agent or package list.
        host = StandIns.host("127.0.0.2", "root secret", "Linux IA-32 2.6.9", "BASE 3.2\n");
        // The definitions folder is resolved against the working directory, so the tests must run
        // from the project folder.
        toolkit = new DeployToolkit(new File("conf/server/config/deploy/toolkit"), ".tool",
                StandIns.service(ConnectionService.class), StandIns.service(EventService.class), StandIns.LOG);
    }

    private static SystemEnvironment system(String password) {
        // The login's user is fixed and only the password varies; the address bytes match the host
        // folder laid out above.
        return new SystemEnvironment(new SystemId(new byte[] {127, 0, 0, 2}), new Login("root", password));
    }

    private static Tool tool(String name, OperatingSystem os) {
        // The first tool of the bundle found for the name and OS is used, and an empty bundle
        // fails with the tool name as the message.
        List tools = toolkit.getToolBundle(new ToolDescription(name, os));
        assertFalse(tools.isEmpty(), name);
        return (Tool) tools.get(0);
    }

    @Test
    void identifiesHost() throws Exception {
        SystemEnvironment system = system("secret");
        // Identification is looked up for UNKNOWN_OS because it runs before the host's OS is
        // known.
        SystemIdentification tool = (SystemIdentification) tool(SystemIdentification.NAME, OperatingSystem.UNKNOWN_OS);
        assertTrue(tool.isValid(system));
        assertEquals("Linux", tool.getOperatingSystemId(system));
        assertEquals("IA-32", tool.getOperatingSystemPlatform(system));
        assertEquals(CommonParser.parseVersion("2.6.9"), tool.getOperatingSystemVersion(system));
        Map packages = tool.getAgentPackages(system);
        // The packages file line "BASE 3.2" becomes the single map entry of id BASE and its parsed
        // version.
        assertEquals(Map.of("BASE", CommonParser.parseVersion("3.2")), packages);
        assertTrue(tool.cleanUp(system));
    }

    @Test
    void installsAndRemovesPackage(@TempDir File work) throws Exception {
        Files.writeString(new File(work, "pkginfo").toPath(), "PKG=TOOLS\nVERSION=1.5\n");
        Files.writeString(new File(work, "tools.txt").toPath(), "payload\n");
        File depot = new File(work, "TOOLS_Linux_IA-32.tar");
        // -C makes the archive hold pkginfo and tools.txt at its top level, and tar must exit with
        // 0.
        assertEquals(0, new ProcessBuilder("tar", "-cf", depot.getPath(), "-C", work.getPath(), "pkginfo", "tools.txt")
                .start().waitFor());
        // The descriptor points at the depot by absolute path and asks for OS version 2.6, which
        // the host's 2.6.9 has to satisfy for the environment check to pass.
        DeployPackage pkg = (DeployPackage) StandIns.parse("<package id=\"TOOLS\" size=\"2048\" depot=\""
                + depot.getAbsolutePath() + "\"><version value=\"1.5\"/>"
                + "<operatingsystem id=\"Linux\" platform=\"IA-32\"><version value=\"2.6\"/></operatingsystem>"
                + "<parameters name=\"remove\"/><parameters name=\"install\"/></package>").get(0);
        SystemEnvironment system = system("secret");
        // The install tool is looked up for the package's OS, not for UNKNOWN_OS.
        PackageInstallation tool = (PackageInstallation) tool(PackageInstallation.NAME, pkg.getOperatingSystem());
        assertTrue(tool.isValid(system));

        // The steps run in the tools' order: environment check, depot copy into the host's depots
        // folder, install, then depot delete.
        assertTrue(tool.environmentCheck(system, pkg).isSuccessful());
        assertTrue(tool.copyDepot(system, pkg));
        assertTrue(new File(host, "depots/" + depot.getName()).isFile());
        ActionResult installed = tool.installPackage(system, pkg);
        // The install must have finished, not just started.
        assertTrue(installed.isSuccessful() && !installed.inProgress(), installed.toString());
        assertTrue(Files.readString(new File(host, "packages").toPath()).contains("TOOLS 1.5\n"));
        assertTrue(tool.deleteDepot(system, pkg));
        assertFalse(new File(host, "depots/" + depot.getName()).exists());

        assertTrue(tool.removePackage(system, pkg).isSuccessful());
        // Removal must bring the packages file back to exactly what the host was laid out with.
        assertEquals("BASE 3.2\n", Files.readString(new File(host, "packages").toPath()));
        ActionResult again = tool.removePackage(system, pkg);
        assertFalse(again.isSuccessful());
        // Removing a package that is no longer installed fails with exactly one warning.
        assertEquals(1, again.getWarnings().size());
    }

    @Test
    void refusedLoginAndUnknownHostRaiseTheirExceptions() {
        SystemIdentification tool = (SystemIdentification) tool(SystemIdentification.NAME, OperatingSystem.UNKNOWN_OS);
        // A wrong password fails validation with an exception, not with a false result.
        assertThrows(InvalidAuthenticationException.class, () -> tool.isValid(system("wrong")));
        SystemEnvironment unknown = new SystemEnvironment(new SystemId(new byte[] {127, 0, 0, 99}), new Login("root", "secret"));
        assertThrows(ServiceNotAvailableException.class, () -> tool.isValid(unknown));
    }
}
