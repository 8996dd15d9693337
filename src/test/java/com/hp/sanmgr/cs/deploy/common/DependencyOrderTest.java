/*
 * Checks how DependencyParser orders installs and removals on small three-package chains, and that
 * DirectedAcyclicGraph refuses a cycle.
 */
package com.hp.sanmgr.cs.deploy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.sanmgr.cs.deploy.common.util.DependencyParser;
import com.hp.sanmgr.cs.deploy.common.util.DirectedAcyclicGraph;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ordering rules the update analysis rests on. */
class DependencyOrderTest {

    /**
     * Parses a one-package manifest at the given version for Linux IA-32 2.6; a non-null dependsOn
     * adds a dependency on that id at version 1.0.
     */
    private static InstallPackage pkg(String id, String version, String dependsOn) throws Exception {
        return (InstallPackage) StandIns.parse("<package id=\"" + id + "\" size=\"1\"><version value=\"" + version + "\"/>"
                + "<operatingsystem id=\"Linux\" platform=\"IA-32\"><version value=\"2.6\"/></operatingsystem>"
                + (dependsOn == null ? "" : "<packagedependency id=\"" + dependsOn + "\"><version value=\"1.0\"/></packagedependency>")
                + "<parameters name=\"remove\"/></package>").get(0);
    }

    /**
     * Reduces packages to their ids so that orders compare as plain lists.
     */
    private static List ids(List packages) {
        List ids = new ArrayList();
        for (Iterator i = packages.iterator(); i.hasNext(); ) {
            ids.add(((InstallPackage) i.next()).getId());
        }
        return ids;
    }

    @Test
    void installOrderPutsDependenciesFirstAndSkipsInstalledOnes() throws Exception {
        InstallPackage core = pkg("CORE", "1.0", null);
        InstallPackage lib = pkg("LIB", "1.0", "CORE");
        InstallPackage app = pkg("APP", "1.0", "LIB");
        // The first list is the installed packages, the second the available ones.
        DependencyParser parser = new DependencyParser(List.of(core), List.of(core, lib, app));
        // APP needs LIB, which needs CORE; CORE is installed, so only LIB and then APP remain,
        // each dependency first.
        assertEquals(List.of("LIB", "APP"), ids(parser.getDependencies(List.of(app), false)));
    }

    @Test
    void installOrderFollowsOneVersionOfADependency() throws Exception {
        InstallPackage lib = pkg("LIB", "1.0", "CORE");
        // Two CORE versions are available, yet CORE appears once, before LIB.
        DependencyParser parser = new DependencyParser(List.of(), List.of(pkg("CORE", "1.0", null), pkg("CORE", "2.0", null), lib));
        assertEquals(List.of("CORE", "LIB"), ids(parser.getDependencies(List.of(lib), false)));
    }

    @Test
    void removeOrderPutsDependentsFirst() throws Exception {
        InstallPackage core = pkg("CORE", "1.0", null);
        InstallPackage lib = pkg("LIB", "1.0", "CORE");
        InstallPackage app = pkg("APP", "1.0", "LIB");
        DependencyParser parser = new DependencyParser(List.of(core, lib, app), List.of());
        // All three are installed and none are available, so removing CORE orders APP, then LIB,
        // then CORE.
        assertEquals(List.of("APP", "LIB", "CORE"), ids(parser.getDependenciesOnPackage(List.of(core))));
    }

    @Test
    void cycleIsRefused() {
        DirectedAcyclicGraph graph = new DirectedAcyclicGraph();
        graph.addEdge("A", "B");
        graph.addEdge("B", "A");
        // The A to B and B to A edges form a cycle, so the sort throws IllegalStateException.
        assertThrows(IllegalStateException.class, graph::getTopologicalSort);
    }
}
