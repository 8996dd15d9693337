/*
 * Runs ManifestGenerator in a temporary directory and reads back the manifests it writes. The
 * Linux run writes an install manifest (.imf), a deploy manifest (.pmf) and a .spec script, all
 * taken from the template's Linux PackageOs entry. The SunOS run writes only a deploy manifest
 * into another directory. The test checks that ids, versions, dependencies, portion sizes and
 * depot paths survive into both kinds of manifest. A second test checks that a run lacking
 * required options exits with code 2.
 */
package com.hp.sanmgr.cs.deploy.manifest.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ManifestGenerator run from the command line; its manifests read back with DeployXMLReader. */
class ManifestGeneratorTest {

    /**
     * Class whose main is started by StandIns.java with the work directory given. The returned
     * array holds the exit code first and the printed output second.
     */
    private static final String MAIN = "com.hp.sanmgr.cs.deploy.manifest.tools.ManifestGenerator";

    /**
     * One OsGroup with two PackageOs entries. The first is Linux 2.6 IA-32, type INSTALL,
     * depending on BASE 1.0, with a bin portion matching /bin/.*. The second is SunOS 5.9 SPARC,
     * type FULL, depending on SUNLIB 2.0. Each run picks its entry from the -os, -osVersion and
     * -osArch options.
     */
    private static final String TEMPLATE = "<Manifest packagename=\"TOOLS\" filename=\"tools\" title=\"Tools\">"
            + "<OsGroup suffix=\".tar\">"
            + "<PackageOs osname=\"Linux\" osversion=\"2.6\" platformtype=\"IA-32\" packaginggroup=\"l\" packagetype=\"INSTALL\""
            + " hostagentstop=\"true\" installreboot=\"false\" upgradereboot=\"false\" removereboot=\"false\">"
            + "<PackageDepend dependname=\"BASE\" dependversion=\"1.0\"/><PackagePortions bin=\"/bin/.*\"/></PackageOs>"
            + "<PackageOs osname=\"SunOS\" osversion=\"5.9\" platformtype=\"SPARC\" packaginggroup=\"s\" packagetype=\"FULL\""
            + " hostagentstop=\"true\" installreboot=\"false\" upgradereboot=\"false\" removereboot=\"false\">"
            + "<PackageDepend dependname=\"SUNLIB\" dependversion=\"2.0\"/></PackageOs>"
            + "</OsGroup></Manifest>";

    /**
     * Parses the written manifest with StandIns.parse and returns its first element. The caller
     * casts it to InstallPackage or DeployPackage according to the file's extension.
     */
    private static Object read(File file) throws Exception {
        return StandIns.parse(Files.readString(file.toPath())).get(0);
    }

    @Test
    void writesManifestsForEachOperatingSystem(@TempDir File work) throws Exception {
        // Prepares the template, a 3000-byte file under stage/bin so the bin portion has a known
        // size, and an empty scripts directory for the spec output.
        Files.writeString(new File(work, "tools.xml").toPath(), TEMPLATE);
        new File(work, "stage/bin").mkdirs();
        Files.write(new File(work, "stage/bin/tool").toPath(), new byte[3000]);
        new File(work, "scripts").mkdirs();

        // Host version "2.6.9-42" selects the template's 2.6 entry, so every output is named with
        // 2.6, as in TOOLS_Linux_IA-32_2.6.pmf.
        Object[] linux = StandIns.java(work, MAIN, "-os", "Linux", "-osVersion", "2.6.9-42", "-osArch", "IA-32",
                "-pkgTemplate", "tools.xml", "-pkgVersion", "1.2", "-installManifestPath", "out",
                "-deployManifestPath", "out", "-localScanPath", "stage", "-localScriptPath", "scripts",
                "-nativeScanPath", "/opt/tools", "-nativeScriptPath", "/opt/scripts");
        // The output is passed as the failure message so that a non-zero exit shows what the
        // generator printed.
        assertEquals(0, linux[0], (String) linux[1]);
        // This run gives no install manifest or script paths; only its .pmf under sun is read
        // back.
        Object[] sun = StandIns.java(work, MAIN, "-os", "SunOS", "-osVersion", "5.9", "-osArch", "SPARC",
                "-pkgTemplate", "tools.xml", "-pkgVersion", "1.2", "-deployManifestPath", "sun", "-localScanPath", "stage");
        assertEquals(0, sun[0], (String) sun[1]);

        InstallPackage installed = (InstallPackage) read(new File(work, "out/TOOLS.imf"));
        DeployPackage deploy = (DeployPackage) read(new File(work, "out/TOOLS_Linux_IA-32_2.6.pmf"));
        // Both manifests carry id TOOLS and version 1.2 from -pkgVersion. They also hold the
        // template's OS version 2.6 rather than the host's 2.6.9, and only the Linux entry's BASE
        // dependency.
        for (InstallPackage pkg : new InstallPackage[] {installed, deploy}) {
            assertEquals("TOOLS", pkg.getId());
            assertEquals(CommonParser.parseVersion("1.2"), pkg.getVersion());
            assertEquals(new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6")), pkg.getOperatingSystem());
            assertEquals(Set.of(new PackageDependency("BASE", CommonParser.parseVersion("1.0"))), pkg.getDependencies());
            assertTrue(pkg.getSize() >= 3, "size in KB");
            // The 3000 bytes under stage/bin fall in the /bin/.* portion and must show as 3 for
            // bin; the total size is at least that.
            assertEquals(3, pkg.getSize("bin"));
        }
        // The depot is a relative path ./depots/ plus the lower-cased OS name, with the group's
        // .tar suffix. The Linux INSTALL entry has null upgrade parameters; the SunOS FULL entry,
        // checked further down, has non-null ones.
        assertEquals(new File("./depots/linux/TOOLS_Linux_IA-32_2.6.tar"), deploy.getDepot());
        assertTrue(deploy.getUpgradeParameters() == null);
        String spec = Files.readString(new File(work, "scripts/TOOLS_Linux_IA-32_2.6.spec").toPath());
        // The spec must name /bin/tool but not the local work directory, and must contain no
        // carriage returns.
        assertTrue(spec.contains("/bin/tool") && !spec.contains(work.getPath()) && !spec.contains("\r"), spec);

        DeployPackage sunPackage = (DeployPackage) read(new File(work, "sun/TOOLS_SunOS_SPARC_5.9.pmf"));
        assertEquals(Set.of(new PackageDependency("SUNLIB", CommonParser.parseVersion("2.0"))), sunPackage.getDependencies());
        assertEquals(new File("./depots/sunos/TOOLS_SunOS_SPARC_5.9.tar"), sunPackage.getDepot());
        assertFalse(sunPackage.getUpgradeParameters() == null);
    }

    @Test
    void missingRequiredOptionIsRefused(@TempDir File work) throws Exception {
        // No template, manifest or scan paths are given, so the generator must exit with 2 and
        // print "Invalid usage".
        Object[] run = StandIns.java(work, MAIN, "-os", "Linux", "-osVersion", "2.6", "-osArch", "IA-32", "-pkgVersion", "1.0");
        assertEquals(2, run[0]);
        assertTrue(((String) run[1]).contains("Invalid usage"), (String) run[1]);
    }
}
