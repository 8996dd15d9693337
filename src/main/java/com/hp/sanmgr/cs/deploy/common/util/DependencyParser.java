package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.Version;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Orders packages for install or removal by building a dependency graph and sorting it
 * topologically.
 */
public class DependencyParser {
    private Set currentPackages;
    private Set availablePackages;

    /**
     * Creates a parser over the current and available packages
     */
    public DependencyParser(Collection allCurrentPackages, Collection allAvailablePackages) {
        // Both sets are copies, so equal packages collapse and later changes to the caller's
        // collections are not seen.
        currentPackages = new HashSet(allCurrentPackages);
        availablePackages = new HashSet(allAvailablePackages);
    }

    /**
     * Determines an ordered set of package dependencies in the list of available packages
     * @return
     */
    public List getAvailableDependencies(Collection packages, boolean fullList) throws IllegalStateException {
        // Dependencies are resolved only among available packages.
        return getDependencies(packages, availablePackages, fullList);
    }


    /**
     * Determines an ordered set of package dependencies in the list of current packages
     * @return
     */
    public List getCurrentDependencies(Collection packages, boolean fullList) throws IllegalStateException {
        // Dependencies are resolved only among installed packages.
        return getDependencies(packages, currentPackages, fullList);
    }
    

    /**
     * Uses DAG code to compute the package install sequence. Installing packages on a system.
     * @param packages
     * @return A list of instances of <code>InstallPackage</code>.
     * @throws IllegalStateException if system state prevents installation
     */
    public List getDependencies(Collection packages, boolean fullList) throws IllegalStateException {
        // Resolves against installed and available packages together, then drops what is already
        // installed.
        Set allPackages = new HashSet(availablePackages);
        allPackages.addAll(currentPackages);

        List allDependencies = getDependencies(packages, allPackages, fullList);

        Iterator installedPackages = currentPackages.iterator();
        while (installedPackages.hasNext()) {
            InstallPackage iPackage = (InstallPackage)installedPackages.next();
            Iterator dependencies = allDependencies.iterator();
            while (dependencies.hasNext()) {
                InstallPackage dPackage = (InstallPackage)dependencies.next();

                // Dropped when an installed package with the same id is at this version or newer.
                if (iPackage.getId().equals(dPackage.getId()) &&
                    iPackage.getVersion().compareTo(dPackage.getVersion()) >= 0) {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    dependencies.remove();
                }
            }
        }

        return allDependencies;
    }


    /**
     * Uses DAG code to compute the package install sequence. Installing packages on a system.
     * @param packages
     * @param allPackages List of all packages available
     * @return A list of instances of <code>InstallPackage</code>.
     * @throws IllegalStateException if system state prevents installation
     */
    private List getDependencies(Collection packages, Set allPackages, boolean fullList) throws IllegalStateException {
        DirectedAcyclicGraph graph = new DirectedAcyclicGraph();

        Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            getDependencies(graph, iPackage, allPackages, fullList);
        }

        // Each dependency comes before the packages needing it. A cycle throws
        // IllegalStateException.
        List sortedDependencies = graph.getTopologicalSort();

        // Requested packages that are no end of an edge are appended.
        iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            if (!sortedDependencies.contains(iPackage))
                sortedDependencies.add(iPackage);
        }
        return sortedDependencies;
    }


    /**
     * Helper method, searches for package dependencies.
     *
     * @param graph
     * @param iPackage
     * @param allPackages
     * @throws IllegalStateException
     */
    private void getDependencies(DirectedAcyclicGraph graph, InstallPackage iPackage,
                                 Set allPackages, boolean fullList) throws IllegalStateException {

        Iterator iteration = iPackage.getDependencies().iterator();
        while (iteration.hasNext()) {
            PackageDependency dependency = (PackageDependency)iteration.next();
            List mPackages = getPackages(dependency, allPackages);

            int total = mPackages.size();
            // Without fullList, only the first match after sorting is followed.
            if (!fullList)
                total = 1;

            for (int x = 0; x < total; x++) {
                InstallPackage dPackage = (InstallPackage)mPackages.get(x);

                Version     dVersion = dPackage.getVersion();

                // A match that resolves to the package itself is skipped when the versions are
                // comparable. A self-edge could never lose its incoming edge, and the sort would
                // report a cycle.
                if (!iPackage.equals(dPackage) ||
                    !iPackage.getVersion().isComparable(dVersion)) {

                    // Depth-first with no visited set: a dependency shared by several packages is
                    // walked again on each path.
                    getDependencies(graph, dPackage, allPackages, fullList);
                    // The edge runs from dependency to dependent, so the dependency sorts first.
                    graph.addEdge(dPackage, iPackage);
                }
            }
        }
    }


    /**
     * Uses DAG code to compute the package remove sequence. Removing packages from a system
     *
     * @param packages
     * @return A list of instances of <code>InstallPackage</code>.
     * @throws IllegalStateException if system state prevents installation
     */
    public List getDependenciesOnPackage(Collection packages) throws IllegalStateException {
        // Edges run from each package to the installed packages depending on it. The result is
        // reversed below so dependents are removed first.
        DirectedAcyclicGraph graph = new DirectedAcyclicGraph();

        Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            getDependenciesOnPackage(graph, iPackage, currentPackages);
        }

        List sortedDependencies = graph.getTopologicalSort();

        // Add in requested packages if not dependencies with other packages


        iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            // Requested packages with no dependents are appended, using equals for the check.
            if (!sortedDependencies.contains(iPackage))
                sortedDependencies.add(iPackage);
        }

        // E.g. B depends on A: sorted [A, B] becomes [B, A], so B is removed before A.
        Collections.reverse(sortedDependencies);

        return sortedDependencies;
    }


    /**
     * Helper method, searches for dependencies on a package.
     *
     * @param graph
     * @param iPackage
     * @param allPackages
     * @throws IllegalStateException
     */
    private void getDependenciesOnPackage(DirectedAcyclicGraph graph,
                                          InstallPackage iPackage,
                                          Set allPackages) throws IllegalStateException {

        // Only the given set is searched, so dependents outside it are never listed.
        Iterator iteration = allPackages.iterator();
        while (iteration.hasNext()) {
            InstallPackage aPackage = (InstallPackage)iteration.next();

            Iterator allDepends = aPackage.getDependencies().iterator();
            while (allDepends.hasNext()) {
                PackageDependency depend = (PackageDependency)allDepends.next();

                // A package is a dependent if it requires this id at a minimum version no higher
                // than this package's version.
                if (iPackage.getId().equals(depend.getId()) &&
                    iPackage.getVersion().compareTo(depend.getVersion()) >= 0) {

                    graph.addEdge(iPackage, aPackage);
                    // Followed transitively, so dependents of dependents are included too.
                    getDependenciesOnPackage(graph, aPackage, allPackages);
                }
            }
        }
    }


    /**
     * Retrieves all packages in the given set that satisfy a dependency, sorted.
     */
    private List getPackages(PackageDependency dependency, Set allPackages) throws IllegalStateException {
        List mPackages = new LinkedList();

        Iterator iteration = allPackages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            // Matches the same id at the required version or higher, e.g. a need for 2.0 is met by
            // 2.0 and 3.1 but not 1.9.
            if (iPackage.getId().equals(dependency.getId()) &&
                dependency.getVersion().compareTo(iPackage.getVersion()) <= 0) {

                mPackages.add(iPackage);
            }
        }

        if (mPackages.size() == 0) {
            // One unmet dependency aborts the whole computation.
            throw new IllegalStateException("Failed to find dependency for '" + dependency + "'");
        }

        // Sorted by InstallPackage's natural order, which decides the first match used when
        // fullList is false.
        Collections.sort(mPackages);
        return mPackages;
    }
    
    
    public String toString() {
        return "{" + currentPackages + ":" + availablePackages + "}";
    }
}
