/*
 * Builds a package from a manifest string, writes it with DeployXMLWriter and parses the text
 * back. The two are then compared by id, version, operating system, sizes, depot, dependencies and
 * parameters.
 */
package com.hp.sanmgr.cs.deploy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLWriter;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A package manifest written by DeployXMLWriter reads back the same through DeployXMLReader. */
class ManifestXmlTest {

    @Test
    void packageManifestRoundTrips() throws Exception {
        // The depot attribute holds an escaped ampersand, the operating system has two versions,
        // and a portion parameters element gives per-part sizes.
        DeployPackage written = (DeployPackage) StandIns.parse(
                "<package id=\"APP\" size=\"4096\" depot=\"./depots/linux/APP &amp; tools.tar\">"
                + "<version value=\"3.2.1.45\"/>"
                + "<operatingsystem id=\"Linux\" platform=\"IA-32\"><version value=\"2.4\"/><version value=\"2.6\"/></operatingsystem>"
                + "<packagedependency id=\"LIB\"><version value=\"3.2\"/></packagedependency>"
                + "<parameters name=\"remove\" reboot=\"false\"/><parameters name=\"install\" shutdown=\"true\"/>"
                + "<parameters parameters=\"portion\" bin=\"3000\" docs=\"1096\"/></package>").get(0);

        StringWriter text = new StringWriter();
        DeployXMLWriter writer = new DeployXMLWriter(text);
        writer.writeDeployPackage(written);
        // Flushed before the text is taken from the StringWriter.
        writer.flush();
        List read = StandIns.parse(text.toString());

        assertEquals(1, read.size());
        DeployPackage pkg = (DeployPackage) read.get(0);
        assertEquals("APP", pkg.getId());
        assertEquals(CommonParser.parseVersion("3.2.1.45"), pkg.getVersion());
        assertEquals(written.getOperatingSystem(), pkg.getOperatingSystem());
        assertEquals(4096, pkg.getSize());
        // The bin portion of 3000 survives alongside the total size of 4096.
        assertEquals(3000, pkg.getSize("bin"));
        assertEquals(written.getDepot(), pkg.getDepot());
        assertEquals(written.getDependencies(), pkg.getDependencies());
        assertEquals("true", pkg.getInstallParameters().get("shutdown"));
        // The manifest gives no upgrade parameters, so none appear after the round trip.
        assertTrue(pkg.getUpgradeParameters() == null);
    }
}
