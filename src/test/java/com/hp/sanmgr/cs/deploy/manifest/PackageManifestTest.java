/*
 * Checks how a PackageManifest, loaded once from the .pmf files under
 * conf/server/config/deploy/manifest, selects deploy packages by operating system, by package id
 * and version, and from an InstallPackage. Every count asserted here comes from those manifest
 * files, so adding or removing a .pmf there changes the expected numbers.
 */
package com.hp.sanmgr.cs.deploy.manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The package manifest's OS and version matching over the shipped deploy manifests. */
class PackageManifestTest {

    /**
     * Built once for the class from a SAX parser class name, DeployPackage.class and the .pmf
     * extension. The directory is a relative path, so the tests must run with the project root as
     * working directory.
     */
    private static final PackageManifest MANIFEST = new PackageManifest(StandIns.LOG, "org.apache.xerces.parsers.SAXParser",
            DeployPackage.class, new File("conf/server/config/deploy/manifest"), ".pmf");

    /**
     * Parses the dotted version string, so "2.6.9" and "2.6" give distinct versions to match
     * against.
     */
    private static OperatingSystem os(String id, String platform, String version) {
        return new OperatingSystem(id, platform, CommonParser.parseVersion(version));
    }

    @Test
    void packagesMatchByOperatingSystem() {
        // A Linux IA-32 host at 2.6.9 matches three packages, while 2.4 or the IA-64 platform
        // match none. A SunOS host with platform ANY also gets three. The unknown OS yields 14
        // packages, and six supported systems are listed.
        assertEquals(3, MANIFEST.getPackages(os("Linux", "IA-32", "2.6.9")).size());
        assertEquals(3, MANIFEST.getPackages(os("SunOS", "ANY", "5.9")).size());
        assertTrue(MANIFEST.getPackages(os("Linux", "IA-32", "2.4")).isEmpty());
        assertTrue(MANIFEST.getPackages(os("Linux", "IA-64", "2.6")).isEmpty());
        assertEquals(14, MANIFEST.getPackages(OperatingSystem.UNKNOWN_OS).size());
        assertEquals(6, MANIFEST.getSupportedOperatingSystems().size());
    }

    @Test
    void packagesMatchByIdAndVersion() {
        OperatingSystem linux = os("Linux", "IA-32", "2.6.9");
        // HOSTAGENT asked for at version "1" finds exactly one package, as does ANY_VERSION, while
        // "2.0" finds none.
        List found = MANIFEST.getPackages("HOSTAGENT", CommonParser.parseVersion("1"), linux);
        assertEquals(1, found.size());
        assertEquals("HOSTAGENT", ((InstallPackage) found.get(0)).getId());
        assertEquals(1, MANIFEST.getPackages("HOSTAGENT", Version.ANY_VERSION, linux).size());
        assertTrue(MANIFEST.getPackages("HOSTAGENT", CommonParser.parseVersion("2.0"), linux).isEmpty());
    }

    @Test
    void deployPackageOfAnInstallPackage() {
        // getPackage must return the very same DeployPackage instance (assertSame) when given an
        // InstallPackage built from it.
        DeployPackage exact = (DeployPackage) MANIFEST.getPackages("DISCOVERY", Version.ANY_VERSION, os("SunOS", "SPARC", "5.9")).get(0);
        assertSame(exact, MANIFEST.getPackage(new InstallPackage(exact)));
        // An installed DISCOVERY 1.0 on a 2.6.9 host maps to the 2.6 depot tar, but version 1.1
        // yields null: the package version must match while the host's OS version may be newer
        // than the manifest's.
        InstallPackage onHost = new InstallPackage("DISCOVERY", os("Linux", "IA-32", "2.6.9"), CommonParser.parseVersion("1.0"));
        DeployPackage comparable = (DeployPackage) MANIFEST.getPackage(onHost);
        assertEquals("./depots/linux/DISCOVERY_Linux_IA-32_2.6.tar", comparable.getDepot().getPath());
        assertNull(MANIFEST.getPackage(new InstallPackage("DISCOVERY", os("Linux", "IA-32", "2.6.9"), CommonParser.parseVersion("1.1"))));
    }
}
