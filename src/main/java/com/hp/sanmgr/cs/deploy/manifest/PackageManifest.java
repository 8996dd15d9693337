package com.hp.sanmgr.cs.deploy.manifest;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.OperatingSystemComparator;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The packages described by the manifest files of a directory: every file whose name
 * ends with the extension is read with the named SAX driver and DeployXMLReader, and
 * the top-level elements of the given class are kept.
 */
public class PackageManifest {

    private final LoggingService loggingService;
    private final String saxDriver;
    private final Class elementClass;
    private final File directory;
    private final String extension;
    private Set packages = new HashSet();

    public PackageManifest(LoggingService aLoggingService, String saxDriverClass, Class anElementClass,
                           File manifestDir, String fileExtension) {
        loggingService = aLoggingService;
        saxDriver = saxDriverClass;
        elementClass = anElementClass;
        directory = manifestDir;
        extension = fileExtension;
        scan();
    }

    /** Reads the directory again. */
    public void scan() {
        Set found = new HashSet();
        Iterator elements = ManifestReader.read(loggingService, saxDriver, directory, extension).iterator();
        while (elements.hasNext()) {
            Object element = elements.next();
            if (elementClass.isInstance(element)) {
                found.add(element);
            }
        }
        synchronized (this) {
            packages = found;
        }
        loggingService.log(5, "Package manifest holds " + found.size() + " packages from '"
                + directory + "'.");
    }

    public synchronized Set getPackages() {
        return new HashSet(packages);
    }

    /** The packages whose operating system is compatible with the given one. */
    public synchronized Set getPackages(OperatingSystem os) {
        Set result = new HashSet();
        Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage aPackage = (InstallPackage) iteration.next();
            if (new OperatingSystemComparator(aPackage.getOperatingSystem()).isCompatible(os)) {
                result.add(aPackage);
            }
        }
        return result;
    }

    /** The packages of the id whose version is comparable with the given one, for the OS. */
    public synchronized List getPackages(String id, Version version, OperatingSystem os) {
        List result = new ArrayList();
        Iterator iteration = getPackages(os).iterator();
        while (iteration.hasNext()) {
            InstallPackage aPackage = (InstallPackage) iteration.next();
            if (aPackage.getId().equals(id) && version.isComparable(aPackage.getVersion())) {
                result.add(aPackage);
            }
        }
        return result;
    }

    /** The manifest's element equal to the package, else the first comparable one; null if none. */
    public synchronized InstallPackage getPackage(InstallPackage aPackage) {
        Iterator iteration = packages.iterator();
        InstallPackage comparable = null;
        while (iteration.hasNext()) {
            InstallPackage element = (InstallPackage) iteration.next();
            if (element.equals(aPackage)) {
                return element;
            }
            if (comparable == null && element.getId().equals(aPackage.getId())
                    && aPackage.getVersion().isComparable(element.getVersion())
                    && new OperatingSystemComparator(element.getOperatingSystem())
                            .isCompatible(aPackage.getOperatingSystem())) {
                comparable = element;
            }
        }
        return comparable;
    }

    /** The operating systems of the packages. */
    public synchronized Set getSupportedOperatingSystems() {
        Set result = new HashSet();
        Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            result.add(((InstallPackage) iteration.next()).getOperatingSystem());
        }
        return result;
    }
}
