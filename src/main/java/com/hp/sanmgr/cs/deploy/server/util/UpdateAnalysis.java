package com.hp.sanmgr.cs.deploy.server.util;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.DependencyParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Instances of <code>UpdateAnalysis</code> specify and perform all
 * the update operations required to comply with the specified parameters.
 */
public class UpdateAnalysis
{
    private Collection    pkgAvailable;

    private Collection    pkgCurrent;

    /**
     * pkgUpdate is the projected set of installed packages. It starts as a copy of the current
     * packages, and createUpdates removes from it and adds to it. Every answer from
     * isPackageInstalled, isFrameworkInstalled and isLegacyAgent therefore reflects the updates
     * planned so far.
     */
    private Collection    pkgUpdate;

    private List          removeConfig;

    private List          updateConfig;

    private Version       legacyVersion;

    private Pattern       legacyPackageId;

    private Pattern       frameworkPackageId;

    private Pattern       excludePackageId;

    private Pattern       includePackageId;

    /**
     * Constructs an <code>UpdateAnalysis</code> with the
     * specified parameters.
     */
    public UpdateAnalysis(
        Collection allCurrentPackages,
        Collection allAvailablePackages,
        Pattern frameworkPackageIdPattern,
        Pattern excludePackagePattern,
        Pattern includePackagePattern,
        Pattern legacyPackageIdPattern,
        Version legacyAgentVersion
        )
    {
        // The argument collections are copied into new lists, so changes to pkgUpdate never alter
        // the caller's collections. A null collection throws NullPointerException here. The
        // patterns are not checked, so a null pattern fails when it is first matched.
        pkgAvailable = new LinkedList(allAvailablePackages);
        pkgCurrent = new LinkedList(allCurrentPackages);
        pkgUpdate = new LinkedList(pkgCurrent);
        removeConfig = new LinkedList();
        updateConfig = new LinkedList();        
        frameworkPackageId = frameworkPackageIdPattern;
        excludePackageId = excludePackagePattern;
        includePackageId = includePackagePattern;
        legacyPackageId = legacyPackageIdPattern;
        legacyVersion = legacyAgentVersion;
    }

    /**
     * Returns a list of configuration elements from the specified
     * collections of updates.
     * 
     * @param updates Updates to scan for configuration elements.
     * 
     * @return A list of configuration elements from the specified
     * collections of updates.
     */
    private List configList(Collection updates)
    {
        List configuration = new LinkedList();
        // Updates without a configuration are skipped. The result can be shorter than the input,
        // and it is empty for an empty collection.
        for (Iterator iteration = updates.iterator(); iteration.hasNext(); )
        {
            Update update = (Update)iteration.next();
            Configuration config = update.getConfiguration();
            if (config != null)
                configuration.add(config);
        }
        
        return configuration;
    }
    
    /**
     * Creates a list of <code>UpdatePlan</code> to for all the <code>Update</code>
     * found in the specified collections.
     * 
     * <p>Each element in the returned list represents a group of one or more updates
     * that can be performed as a single operation.  If an update requires a stop
     * of the agent, a single <code>UpdatePlan</code> will be returned with this setting
     * and the required updates.</p>
     * 
     * @param installRequests Requests to install packages.
     * @param removalRequests Requests to remove packages.
     * @param upgradeRequests Requests to upgrade packages.
     * 
     * @return A list of <code>UpdatePlan</code> to for all the <code>Update</code>
     * found in the specified collections.
     */
    public List createUpdatePlan(
        Collection installRequests,
        Collection removalRequests,
        Collection upgradeRequests
        )
    {
        List fullUpdatePlan = new LinkedList();
        UpdatePlan updatePlan = new UpdatePlan();
        
        // getUpdates appends to removeConfig and updateConfig and changes pkgUpdate. Each call of
        // this method therefore builds on the state left by earlier calls.
        List updates = getUpdates(installRequests, removalRequests, upgradeRequests);
        
        // Consecutive framework-package updates are collected into one shutdown plan. Any other
        // update first closes that plan and then gets a plan of its own, so the order of the
        // updates is kept. For updates F1, F2, A, F3, where F matches the framework pattern, the
        // result is [F1, F2 shutdown], [A], [F3 shutdown].
        for (Iterator iteration = updates.iterator(); iteration.hasNext(); )
        {
            Update update = (Update)iteration.next();
            if (packageMatch(update.getPackage(), frameworkPackageId))
            {
                updatePlan.addUpdate(update);
                updatePlan.setRequiresShutdown(true);
            }
            else
            {
                if (updatePlan.getUpdates().size() > 0)
                {
                    fullUpdatePlan.add(updatePlan);
                    updatePlan = new UpdatePlan();
                }
                
                fullUpdatePlan.add(new UpdatePlan(update));
            }
        }
        
        // Adds a framework batch that ends the list. With no updates at all, the result is an
        // empty list.
        if (updatePlan.getUpdates().size() > 0)
            fullUpdatePlan.add(updatePlan);
        
        return fullUpdatePlan;
    }
    
    /**
     * Creates list of <code>Update</code> for a map, keyed by
     * <code>InstallPackages</code>, of <code>Parameters</code>.
     * Each element in the returned list represents the install
     * of a single package.
     * 
     * @param removal Set to <code>true</code> to create the
     * updates as removal updates.
     * @param packages Packages to be installed.
     * @param parameters Parameters required to perform the
     * updates.
     * 
     * @return List list of <code>Update</code> for a map, keyed by
     * <code>InstallPackages</code>, of <code>Parameters</code>.
     */
    private List createUpdates(
        boolean removal,
        List packages,
        Map parameters
        )
    {
        List updates = new LinkedList();
        
        for (Iterator iteration = packages.iterator(); iteration.hasNext(); )
        {
            String type = null;
            
            InstallPackage aPackage = (InstallPackage)iteration.next();
            // The lookup uses the resolved package, which can be a different instance from the
            // requested one. It is found only when InstallPackage equality treats the two as
            // equal, and dependencies added by the parser never have an entry. In both cases the
            // update gets empty Parameters.
            Parameters param = (Parameters)parameters.get(aPackage);

            if (param == null)
                param = new Parameters();
            
            if (removal)
            {
                type = "REMOVE";
                // Removes the first entry equal to the package, and does nothing if there is none.
                pkgUpdate.remove(aPackage);
            }
            else
            {
                // The type must be decided before the package is added below. After that,
                // isPackageInstalled reports its id as installed, so a later package in the same
                // list with that id becomes an UPGRADE.
                if (isPackageInstalled(aPackage))
                    type = "UPGRADE";
                else
                    type = "INSTALL";
                
                pkgUpdate.add(aPackage);
            }
            
            Update update = new Update(aPackage, type, param);
            updates.add(update);
        }
        
        return updates;
    }

    /**
     * Filters all the packages matching the pre-defined exclude
     * pattern from the specified list.
     *
     * @param packages Packaged to apply the filter to.
     *
     * @return All the packages from the specified list which do
     * not match the pre-defined filter.
     */
    private List filterExcludedPackages(List packages)
    {
        List filteredList = new LinkedList();
        for (Iterator iteration = packages.iterator(); iteration.hasNext(); )
        {
            InstallPackage aPackage = (InstallPackage)iteration.next();
            // matches() requires the whole id to match the pattern, not just a part of it.
            if (!packageMatch(aPackage, excludePackageId))
                filteredList.add(aPackage);
        }
        
        return filteredList;
    }

    /**
     * Filters all the packages matching the pre-defined include
     * pattern from the specified list.
     *
     * @param packages Packaged to apply the filter to.
     *
     * @return All the packages from the specified list which 
     * matches the pre-defined filter.
     */
    private List filterIncludedPackages(List packages)
    {
        List filteredList = new LinkedList();
        for (Iterator iteration = packages.iterator(); iteration.hasNext(); )
        {
            InstallPackage aPackage = (InstallPackage)iteration.next();
            // Only packages matching the include pattern are kept, so a pattern that matches no id
            // removes everything.
            if (packageMatch(aPackage, includePackageId))
                filteredList.add(aPackage);
        }
        
        return filteredList;
    }
    
    /**
     * Finds all the packages referenced by a collection of <code>Update</code>.
     * 
     * @param requests Updates to find the referenced packages of.
     * 
     * @return All the packages referenced by <code>Update</code>
     * in the collection specified/
     */
    private List findPackages(Collection requests)
    {
        List packages = new LinkedList();
        
        for (Iterator iteration = requests.iterator(); iteration.hasNext(); )
        {
            Update update = (Update)iteration.next();
            packages.add(update.getPackage());
        }
        
        return packages;
    }
    
    /**
     * Returns a list of all the packages requested.  Each of the packages
     * is obtained from the collection of available packages using version
     * information to find the comparable candidates.
     * 
     * @param requests Requests of the packages to be retrieved.
     * @param available Available packages to retrieve from.
     * 
     * @return A list of requested packages.
     */
    private List findPackages(Collection requests, Collection available)
    {
        List packages = new LinkedList();
        
        for (Iterator requestIteration = requests.iterator(); requestIteration.hasNext(); )
        {
            boolean foundPackage = false;
            InstallPackage rPackage = (InstallPackage)requestIteration.next();
            // Every available package with the same id and a comparable version is added, not just
            // the first. One request can therefore yield several packages.
            for (Iterator availIteration = available.iterator(); availIteration.hasNext(); )
            {
                InstallPackage aPackage = (InstallPackage)availIteration.next();
                
                if (rPackage.getId().equals(aPackage.getId()) &&
                    rPackage.getVersion().isComparable(aPackage.getVersion()))
                {
                    packages.add(aPackage);
                    foundPackage = true;
                }
            }

            // A single unresolvable request aborts the whole call. Configuration already appended
            // in getUpdates is kept.
            if (!foundPackage)
            {
                throw new IllegalArgumentException(
                    "No valid package for '" + rPackage + "' found in available packages '" + available + "'."
                    );
            }
        }
        
        return packages;
    }
    
    /**
     * Returns a collection of the configuration elements for all the
     * removal updates.
     * 
     * @return A collection of the configuration elements for all the
     * removal updates.
     */
    public Collection getRemovalConfiguration()
    {
        return removeConfig;
    }

    /**
     * Returns a collection of the configuration elements for all the
     * update/installation updates.
     * 
     * @return A collection of the configuration elements for all the
     * update/installation updates.
     */
    public Collection getUpdateConfiguration()
    {
        return updateConfig;
    }

    /**
     * Returns a list of <code>Update</code> for all the packages referenced by the
     * specified collections.
     * 
     * @param installRequests Requests to install packages.
     * @param removalRequests Requests to remove packages.
     * @param upgradeRequests Requests to upgrade packages.
     * 
     * @return A list of <code>Update</code> for all the packages referenced by the
     * specified collections.
     */
    public List getUpdates(
        Collection installRequests,
        Collection removalRequests,
        Collection upgradeRequests
        )
    {
        // Configuration is collected before any package is resolved, so it stays even when
        // findPackages later throws.
        removeConfig.addAll(configList(removalRequests));
        
        updateConfig.addAll(configList(installRequests));
        updateConfig.addAll(configList(upgradeRequests));

        Map installParams = parameterMap(installRequests);
        Map removeParams = parameterMap(removalRequests);
        // Upgrade parameters are added last. For a package requested both ways, they replace the
        // install parameters.
        installParams.putAll(parameterMap(upgradeRequests));
        
        List installPackages = findPackages(findPackages(installRequests), pkgAvailable);
        // Removals must name installed packages, so they are resolved against pkgCurrent. Installs
        // and upgrades are resolved against the available packages.
        List removePackages = findPackages(findPackages(removalRequests), pkgCurrent);
        installPackages.addAll(findPackages(findPackages(upgradeRequests), pkgAvailable));
        
        // Removal updates are created first, so pkgUpdate no longer holds the removed packages
        // when the install parser is built and install types are chosen. A package removed here
        // and requested again is typed INSTALL, unless another entry with its id remains.
        DependencyParser parser = new DependencyParser(pkgUpdate, pkgAvailable);
        removePackages = parser.getDependenciesOnPackage(removePackages);
        // Include is applied before exclude, so a package matching both patterns is dropped.
        removePackages = filterIncludedPackages(removePackages);
        removePackages = filterExcludedPackages(removePackages);
        List requests = createUpdates(true, removePackages, removeParams);
        
        parser = new DependencyParser(pkgUpdate, pkgAvailable);
        installPackages = parser.getDependencies(installPackages, false);
        installPackages = filterIncludedPackages(installPackages);
        installPackages = filterExcludedPackages(installPackages);
        requests.addAll(createUpdates(false, installPackages, installParams));
        
        return requests;
    }

    /**
     * Returns whether the specified package is installed.  The currently
     * installed packages are ajusted for certain operations in this class.
     * See the methods used in this class.
     * 
     * @param aPackage Package to check the installation status of.
     * 
     * @return <code>true</code> if the specified package is installed or
     * is going to be installed as part of this update.
     */
    public boolean isPackageInstalled(InstallPackage aPackage)
    {
        return isPackageInstalled(aPackage.getId());
    }
    
    /**
     * Returns whether a package with the specified id is installed.  The
     * currently installed packages are ajusted for certain operations in
     * this class.  See the methods used in this class.
     * 
     * @param packageId Id of the package to check the installation status of.
     * 
     * @return <code>true</code> if a package with the specified id is installed
     * or is going to be installed as part of this update.
     */
    public boolean isPackageInstalled(String packageId)
    {
        // Only the id is compared, so any version counts as installed. A null id throws
        // NullPointerException.
        boolean found = false;
        
         for (Iterator iteration = pkgUpdate.iterator();
              iteration.hasNext() && !found; )
        {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            if (packageId.equals(iPackage.getId()))
                found = true;
        }
        
        return found;
    }

    /**
     * Returns whether the framework package is currently installed.
     * 
     * @return <code>true</code> if the framework package is currently 
     * installed.
     */
    public boolean isFrameworkInstalled()
    {
        boolean found = false;
        
        for (Iterator iteration = pkgUpdate.iterator(); iteration.hasNext() && !found; )
        {
            InstallPackage iPackage = (InstallPackage)iteration.next();
            // A framework package older than legacyVersion does not count, while one at exactly
            // legacyVersion does.
            if (packageMatch(iPackage, frameworkPackageId) &&
                (iPackage.getVersion().compareTo(legacyVersion) >= 0))
            {
                found = true;
            }
        }
        
        return found;
    }
    
    /**
     * Returns if the current agent is a legacy or older agent.
     *
     * @return <code>true</code> if the current agent is a 
     * legacy or older agent.
     */
    public boolean isLegacyAgent()
    {
        boolean legacy = false;

        for (Iterator iteration = pkgUpdate.iterator(); iteration.hasNext() && !legacy; )
        {
            InstallPackage aPackage = (InstallPackage)iteration.next();
            // The test is strictly older than legacyVersion, so the boundary version is not
            // legacy. This mirrors the >= test in isFrameworkInstalled.
            if ((aPackage.getVersion().compareTo(legacyVersion) < 0) &&
                packageMatch(aPackage, legacyPackageId))
            {
                legacy = true;
            }
        }
        
        return legacy;
    }
    
    /**
     * Sets the update configuration to configure a migration if
     * the legacy agent is still installed.
     *
     * @return <code>true</code> if a legacy agent configuration
     * was migrated.
     */
    public boolean migrateLegacyAgent()
    {
        if (isLegacyAgent())
        {
            // Clearing pkgUpdate makes every later isPackageInstalled call return false, so later
            // install requests are typed INSTALL rather than UPGRADE. pkgCurrent is untouched, so
            // removals still resolve against the real installation. Only getUpdates calls made
            // after this one are affected.
            pkgUpdate.clear();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns whether the specified package matches the specified
     * pattern.
     * 
     * @param iPackage Package to match.
     * @param pattern Pattern to match.
     * 
     * @return <code>true</code> if the specified package matches
     * the specified pattern.
     */
    private boolean packageMatch(InstallPackage iPackage, Pattern pattern)
    {
        return pattern.matcher(iPackage.getId()).matches();
    }
    
    /**
     * Returns a map of parameters from a collection of
     * <code>Update</code>.
     * 
     * @param requests Collection to create the map from.
     * 
     * @return A map of parameters from a collection of
     * <code>Update</code>.
     */
    private Map parameterMap(Collection requests)
    {
        Map parameters = new HashMap();
        for (Iterator iteration = requests.iterator(); iteration.hasNext(); )
        {
            Update update = (Update)iteration.next();
            // A package requested twice keeps the parameters of the last request. A null
            // Parameters value is replaced by an empty one in createUpdates.
            parameters.put(update.getPackage(), update.getParameters());
        }
        
        return parameters;
    }
}
