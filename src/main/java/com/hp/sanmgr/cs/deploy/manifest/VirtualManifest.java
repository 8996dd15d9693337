package com.hp.sanmgr.cs.deploy.manifest;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.util.OperatingSystemComparator;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The package sets ("virtual packages") described by the files of a directory whose
 * names end with the extension, each holding a packageset element.
 */
public class VirtualManifest {

    private final Set packageSets = new HashSet();

    public VirtualManifest(LoggingService aLoggingService, String saxDriverClass, File manifestDir,
                           String fileExtension) {
        Iterator elements = ManifestReader.read(aLoggingService, saxDriverClass, manifestDir, fileExtension).iterator();
        while (elements.hasNext()) {
            Object element = elements.next();
            if (element instanceof PackageSet) {
                packageSets.add(element);
            }
        }
    }

    /** The sets holding at least one package compatible with the operating system. */
    public Set getPackageSets(OperatingSystem os) {
        Set result = new HashSet();
        Iterator sets = packageSets.iterator();
        while (sets.hasNext()) {
            PackageSet set = (PackageSet) sets.next();
            Iterator packages = set.getPackages().iterator();
            while (packages.hasNext()) {
                InstallPackage aPackage = (InstallPackage) packages.next();
                if (new OperatingSystemComparator(aPackage.getOperatingSystem()).isCompatible(os)) {
                    result.add(set);
                    break;
                }
            }
        }
        return result;
    }
}
