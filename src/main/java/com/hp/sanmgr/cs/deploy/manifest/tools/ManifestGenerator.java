package com.hp.sanmgr.cs.deploy.manifest.tools;

import com.hp.jcore.util.CLIOptionParser;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ManifestGenerator
 * 
 * <pre>
 *       A tool to generate an install manifest file, deploy manifest file, and a set of specification 
 *       files from a package template file and a file scan of the stage directory.  This 
 *       tool only supports one operating system type, operating system version, and
 *       processor type per invocation since the output is formatted for that specific environment.
 * 
 *             Args: <os> same as appears in Manifest/PackageOs/@osname
 *             <osVersion> same as appears in Manifest/PackageOs/@osversion
 *             <osArch> same as appears in Manifest/PackageOs/@platformtype 
 *             <packageTemplate> name of input XML file (template) <packageVersion> version number of product
 *             <installManifestPath> path to output directory for install manifest
 *             <deployManifestPath> path to output directory for deploy manifest <scanDirectory> local path to stage
 *             directory for scanning file list and calculating size <scriptDirectory> local path to stage directory for
 *             creating spec files
 * </pre>
 */
public class ManifestGenerator
extends DefaultHandler
{

    private static final String COPYRIGHT_STR =
    "(c) Copyright 1998-2003 Example Vendor Inc";
    
    // CLI Flags
    
    private static final String OS = "-os";

    private static final String OS_VERSION = "-osVersion";

    private static final String OS_ARCHITECTURE = "-osArch";

    private static final String PKG_TEMPLATE = "-pkgTemplate";

    private static final String PKG_VERSION = "-pkgVersion";

    private static final String INSTALL_MANIFEST_PATH = "-installManifestPath";

    private static final String DEPLOY_MANIFEST_PATH = "-deployManifestPath";

    private static final String LOCAL_SCAN_PATH = "-localScanPath";

    private static final String NATIVE_SCAN_PATH = "-nativeScanPath";
    
    private static final String LOCAL_SCRIPT_PATH = "-localScriptPath";

    private static final String NATIVE_SCRIPT_PATH = "-nativeScriptPath";

    private static final String HEADER_ONLY_FLAG = "-headerOnly";

    private static final String DEFAULT_PERMS = "0555";

    /** permission of files located under a 'config' directory */
    private static final String CONFIG_PERMS = "0640";
    
    private static final String DEFAULT_OWNER = "bin";

    private static final String DEFAULT_GROUP = "bin";

    private static final String HELP = "-help";

    private static final String DEPOTDIR = "./depots";

    private static final String HPUXDIR	= "hp-ux";

    private static final String SUNDIR	= "sunos";

    private static final String LINUXDIR = "linux";

    private static final String AIXDIR   = "aix";

    private static final String TRU64DIR = "tru64";

    private static final String WINDIR	= "windows";

    private static final String NETWAREDIR	= "netware";
    
    private static final String OVMSDIR = "ovms";

    // Various Constants

    private static final String FULL_PKG = "FULL";

    private static final String INSTALL_PKG = "INSTALL";

    private static final String UPGRADE_PKG = "UPGRADE";

    private static final int PKG_PREFIX_LEN = 7;

    private static final Pattern SLASH_PATTERN = Pattern.compile("\\\\");

    // Command Line Arguments

    private String os;

    private String osVersion;

    private String osArch;

    private String pkgTemplate;

    private String pkgVersion;
    
    private String installManifestPath;

    private String deployManifestPath;

    private String localScanPath;

    private String nativeScanPath;
    
    private String localScriptPath;

    private String nativeScriptPath;

    private String headerOnlyFlag;

    // Template Information
    
    private String packageName;

    private String baseFileName;

    private String title;

    private String depotSuffix;

    private String groupDepotSuffix;

    private Map osPackages = new HashMap();

    private Map osPackagesByGroup = new HashMap();

    private OsPackage currentPackage = null;

    private static final String USAGE =
    "usage: manifest \\\n\t-os <os> -osVersion <osVersion> -osArch <osArchitecture> \\\n\t-pkgTemplate <packageTemplate> -pkgVersion <packageVersion> \\\n\t[-headerOnly <TRUE|FALSE> \\\n\t[-installManifestPath <installManifestPath>] \\\n\t[-deployManifestPath <deployManifestPath>] \\\n\t[-localScanPath <scanDirectory>] " 
    + "\\\n\t[-nativeScanPath <nativePathToScanDirectory>] \\\n\t[-localScriptPath <scriptDirectory>] \\\n\t[-nativeScriptPath <nativePathToScriptDirectory>]";
    
    /**
     * ManifestGenerator OsPackage
     */
    private class OsPackage
    {

        String osName;

        String osArch;

        String packageType;

        String depotSuffix;

        String postInstall;

        String preInstall;

        String postUninstall;

        String preUninstall;

        String agentStop;

        String installReboot;

        String upgradeReboot;

        String removeReboot;

        List osVersionList = new ArrayList();

        List dependList = new ArrayList();

        List dependentList = new ArrayList();

        List symLinkList = new ArrayList();

        Map packagePortions = new HashMap();

        public String toString()
        {
            return packageName + ":" + os + ":" + osArch;
        }
    }

    /**
     * ManifestGenerator Dependency
     */
    private class Dependency
    {

        String name;

        String version;

        protected Dependency(String name, String version)
        {
            this.name = name;
            this.version = version;
        }
    }

    /**
     * ManifestGenerator SymLink
     */
    private class SymLink
    {

        String src;

        String dest;

        protected SymLink(String src, String dest)
        {
            this.src = src;
            this.dest = dest;
        }
    }

    /* 
     * Stores information from files scan so that it can be written out to different files
     * in a common format.
     */
    private class FileAttributes
    {
        String name; // file inside install package
        String stageName; // path and full name for file on the stage
        String owner;
        String group;
        String perms;
        String size;
        String type;
        
        protected FileAttributes(String name, String stageName, String owner, String group,
                                String perms, String size, String type) {
            this.name = name;
            this.stageName = stageName;
            this.owner = owner;
            this.group = group;
            this.perms = perms;
            this.size = size;
            this.type = type;
        }
    }

    /**
     * main() routine
     */
    public static void main(String args[])
    {
        String[] optionSpecs = {OS + ":",

        OS_VERSION + ":",

        OS_ARCHITECTURE + ":",

        PKG_TEMPLATE + ":",

        PKG_VERSION + ":",
        
        HEADER_ONLY_FLAG + ":",

        INSTALL_MANIFEST_PATH + ":",

        DEPLOY_MANIFEST_PATH + ":",

        LOCAL_SCAN_PATH + ":",
        
        LOCAL_SCRIPT_PATH + ":",

        NATIVE_SCAN_PATH + ":",

        NATIVE_SCRIPT_PATH + ":",
        
        HELP,
        
        "-?",};

        CLIOptionParser options = new CLIOptionParser(args, optionSpecs, USAGE, false);

        if (options.isOptionPresent(HELP) || options.isOptionPresent("-?"))
        {
            error(USAGE);
            System.exit(2);
        }

        // Verify command line options
        if (!options.isOptionPresent(OS)
                || !options.isOptionPresent(OS_VERSION)
                || !options.isOptionPresent(OS_ARCHITECTURE)
                || !options.isOptionPresent(PKG_TEMPLATE)
                || !options.isOptionPresent(PKG_VERSION)
            || options.getRemainingArgs().length > 0)
        {
            error("Invalid usage: \n" + USAGE);
            System.exit(2);
        }
        //End Verify command line options

        // Execute program
        new ManifestGenerator(args, options);
    }

    private ManifestGenerator(String args[], CLIOptionParser options)
    {
        this.os = options.getOptionValue(OS);
        this.osVersion = options.getOptionValue(OS_VERSION);
        this.osArch = options.getOptionValue(OS_ARCHITECTURE);
        this.pkgTemplate = options.getOptionValue(PKG_TEMPLATE);
        this.pkgVersion = options.getOptionValue(PKG_VERSION);
        
        // Linux versions are reduced to "major.minor.<leading digits of the third token>"
        if (this.os.equals("Linux")) {
        	String tmpOsVersion = 	"";
        	StringTokenizer st = new StringTokenizer(this.osVersion, ".");
            
            if (st.hasMoreTokens()) {
            	tmpOsVersion = st.nextToken();
            	tmpOsVersion += ".";
            }
            if (st.hasMoreTokens()) {
            	tmpOsVersion += st.nextToken();
            	tmpOsVersion += ".";
            }
            if (st.hasMoreTokens()) {
            	String lastToken = st.nextToken();
            	// following digits are put to osVersion
                for (int i=0; i < lastToken.length(); i++)
                {
                    if(Character.isDigit(lastToken.charAt(i))){
                    	tmpOsVersion += lastToken.charAt(i);
                    }
                    else {
                    	break;
                    }
                }
            }	
        	if (tmpOsVersion != null) {
            	this.osVersion = tmpOsVersion;
            }
        }

        output("Template File: " + this.pkgTemplate);
        output("Product Version: " + this.pkgVersion);
        output("Target OS: " + this.os + " " + this.osVersion + " " + this.osArch);

        this.installManifestPath = options.getOptionValue(INSTALL_MANIFEST_PATH);

        this.deployManifestPath = options.getOptionValue(DEPLOY_MANIFEST_PATH);

        this.localScanPath = options.getOptionValue(LOCAL_SCAN_PATH);
        // Scanned files are named by cutting this path off their absolute paths.
        if (this.localScanPath != null) {
            this.localScanPath = new File(this.localScanPath).getAbsolutePath();
        }

        this.nativeScanPath = options.getOptionValue(NATIVE_SCAN_PATH);

        this.localScriptPath = options.getOptionValue(LOCAL_SCRIPT_PATH);
        
        this.nativeScriptPath = options.getOptionValue(NATIVE_SCRIPT_PATH);
        
        this.headerOnlyFlag  = options.getOptionValue(HEADER_ONLY_FLAG);

        try
        {
            this.parseTemplateFile(this.pkgTemplate);
            OsPackage osp = getOsPackage(os, osArch, osVersion);
            if (osp == null)
            {
                error("No entry found for package " + packageName + " for "
                        + os + " " + osArch + " (" + osVersion + ").");
                System.exit(1);
            }
            else
            {
                if (installManifestPath != null)
                {
                    this.generateInstallManifest(osp);
                }
                
                if (deployManifestPath != null)
                {
                    this.generateDeployManifest(osp);
                }
                
                if (localScriptPath != null)
                {
                    this.generateSpecFiles(osp);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private OsPackage getOsPackage(String osName, String osArch, String osVersion)
    {
        OsPackage osp = (OsPackage) osPackages.get(osName + ":"+ osArch + ":" + osVersion);

        if (osp == null)
        {
            // didn't find exact match, look for default without version
            osp = (OsPackage) osPackages.get(osName + ":" + osArch);
        }

        return osp;
    }

    private Version parseVersion(String osVersion)
    {
        int vn[] = new int[4];

        if (osVersion != null)
        {
            StringTokenizer st = new StringTokenizer(osVersion, ".");

            for (int i = 0; i < vn.length; i++)
            {
                try
                {
                    vn[i] = st.hasMoreTokens() ? Integer.parseInt(st.nextToken())
                            : -1;
                }
                catch (NumberFormatException e)
                {
                    vn[i] = -1;
                }
            }
        }
        else
        {
            for (int i = 0; i < vn.length; i++)
            {
                vn[i] = 0;
            }
        }

        return new Version(vn[0], vn[1], vn[2], vn[3]);
    }

    private OperatingSystem getOperatingSystem(OsPackage osp)
    {
        Set versions = new HashSet();
        Iterator it = osp.osVersionList.iterator();

        while (it.hasNext())
        {
            versions.add(this.parseVersion((String) it.next()));
        }

        return new OperatingSystem(osp.osName, osp.osArch, versions);
    }

    private Set getDependencies(OsPackage osp)
    {
        Set dependencies = new HashSet();
        Iterator it = osp.dependList.iterator();

        while (it.hasNext())
        {
            Dependency d = (Dependency) it.next();
            dependencies.add(new PackageDependency(d.name, parseVersion(d.version)));
        }

        return dependencies;
    }

    private void generateInstallManifest(OsPackage osp)
    {
        installManifestPath = installManifestPath + (installManifestPath.endsWith("/") ? "" : "/");

        File dir = new File(installManifestPath);

        if (!dir.exists() && !dir.mkdirs())
        {
            error("Unable to create " + installManifestPath + " directory.");
        }
        else
        {
            String fileName = installManifestPath + packageName + ".imf";
            output("Install Manifest File: " + fileName);

            Parameters removalOptions = new Parameters();
            removalOptions.set("shutdown", osp.agentStop);
            removalOptions.set("reboot", osp.removeReboot);

            long packageSize = getDiskSpace(localScanPath);
            Map packagePortions = getDiskSpacePortions(localScanPath, osp.packagePortions);

            InstallPackage installPackage = new InstallPackage(packageName, getOperatingSystem(osp), 
                                                               parseVersion(pkgVersion), removalOptions, getDependencies(osp), packageSize, packagePortions);
              
            try
            {   
                DeployXMLWriter out = new DeployXMLWriter(new FileWriter(new File(fileName)));
                out.write("<?xml version=\"1.0\"?>\n");
                out.writeInstallPackage(installPackage);
                out.close();
            }
            catch (IOException e)
            {
                error("Unable to create install manifest file:", e);
            }
        }
    }

    private void generateDeployManifest(OsPackage osp)
    {
        deployManifestPath = deployManifestPath + (deployManifestPath.endsWith("/") ? "" : "/");

        File dir = new File(deployManifestPath);
        if (!dir.exists() && !dir.mkdirs())
        {
            error("Unable to create " + deployManifestPath + " directory.");
        }
        else
        {
            String fileName = deployManifestPath + getPackageFileName(osp) + ".pmf";
            output("Deploy Manifest File: " + fileName);

            String pkgType = osp.packageType;
            if (osp.depotSuffix != null)
            {
                depotSuffix = osp.depotSuffix;
            }

            Parameters installOptions;
            if (pkgType.equals(FULL_PKG) || pkgType.equals(INSTALL_PKG))
            {
                installOptions = new Parameters();
                installOptions.set("shutdown", osp.agentStop);
                installOptions.set("reboot", osp.installReboot);
            }
            else
            {
                installOptions = null;
            }

            Parameters removalOptions = new Parameters();
            removalOptions.set("shutdown", osp.agentStop);
            removalOptions.set("reboot", osp.removeReboot);

            Parameters upgradeOptions;
            if (pkgType.equals(FULL_PKG) || pkgType.equals(UPGRADE_PKG))
            {
                upgradeOptions = new Parameters();
                upgradeOptions.set("shutdown", osp.agentStop);
                upgradeOptions.set("reboot", osp.upgradeReboot);
            }
            else
            {
                upgradeOptions = null;
            }
            
            long packageSize = getDiskSpace(localScanPath);
            Map packagePortions = getDiskSpacePortions(localScanPath, osp.packagePortions);
            
            String depotLocation = "";
            if (os.equals("HP-UX"))
            {
                depotLocation = DEPOTDIR + "/" + HPUXDIR + "/" + getPackageFileName(osp) + depotSuffix;
            }
            else if (os.equals("SunOS"))
            {
                depotLocation = DEPOTDIR + "/" + SUNDIR + "/" + getPackageFileName(osp) + depotSuffix;
            }
            else if (os.equals("Linux"))
            {
                depotLocation = DEPOTDIR + "/" + LINUXDIR + "/"
                        + getPackageFileName(osp) + depotSuffix;
            }
            else if (os.equals("AIX"))
            {
                depotLocation = DEPOTDIR + "/" + AIXDIR + "/" + getPackageFileName(osp) + depotSuffix;
            }
            else if (os.equals("OSF1"))
            {
            	depotLocation = DEPOTDIR + "/" + TRU64DIR + "/" + getPackageFileName_tru64(osp) + depotSuffix;
            }
            else if (os.equals("Windows_NT"))
            {
                String arch = osp.osArch;
                if (arch != null && arch.equals("IA-64"))
                {
                    if(packageName.equals("HPOVSAMJR"))
                    {
                        depotLocation = "./depots/windows/HPOVSAMJR64.exe";
                    }
                    else
                    {
                        depotLocation = DEPOTDIR + "/" + WINDIR + "/" + packageName + "64" + depotSuffix;
                    }
                }
                else 
                {
                    if(packageName.equals("HPOVSAMJR"))
                    {
                        depotLocation = "./depots/windows/HPOVSAMJR.exe";
                    }
                    else
                    {
                        depotLocation = DEPOTDIR + "/" + WINDIR + "/" + packageName + depotSuffix;
                    }
                }
            }
            else if (os.equals("ovms"))
            {
                depotLocation = DEPOTDIR + "/" + OVMSDIR + "/" + getPackageFileName_ovms(osp) + depotSuffix.toUpperCase();
            }
            else if (os.equals("Netware")) {
            	depotLocation = DEPOTDIR + "/" + NETWAREDIR + "/" + getPackageFileName(osp) + depotSuffix;
            }

            DeployPackage deployPackage = new DeployPackage(packageName, getOperatingSystem(osp), parseVersion(pkgVersion), installOptions,
                                                            removalOptions, upgradeOptions, getDependencies(osp), packageSize, packagePortions, depotLocation);
            try
            {
                DeployXMLWriter out = new DeployXMLWriter(new FileWriter(new File(fileName)));
                out.write("<?xml version=\"1.0\"?>\n");
                out.writeDeployPackage(deployPackage);
                out.close();
            }
            catch (IOException e)
            {
                error("Unable to create deploy manifest file:", e);
            }
        }
    }

    private void generateSpecFiles(OsPackage osp)
    {
        if (localScanPath == null || localScriptPath == null 
        || nativeScanPath == null || nativeScriptPath == null)
        {
            error("Invalid usage: \n" + USAGE);
            System.exit(2);
        }
        
        // Adjust paths to ensure they end with a forward-slash (/) so that file names
        // can be appended directly when generating references to files.
        localScanPath = localScanPath + (localScanPath.endsWith("/") ? "" : "/");
        nativeScanPath = nativeScanPath + (nativeScanPath.endsWith("/") ? "" : "/");
        localScriptPath = localScriptPath + (localScriptPath.endsWith("/") ? "" : "/");
        nativeScriptPath = nativeScriptPath + (nativeScriptPath.endsWith("/") ? "" : "/");

        output("Local Scan Path: " + localScanPath);
        output("Native Scan Path: " + nativeScanPath);
        output("Local Script Path: " + localScriptPath);
        output("Native Script Path: " + nativeScriptPath);

        List files = getNativeFiles(localScanPath, nativeScanPath);
        
        if(osp.osName.equals("Windows_NT"))
        {
            generateWindowsSpecFile(osp);
        }
        else if(osp.osName.equals("SunOS"))
        {
            generateSunOsSpecFile(osp, files);
        }
        else if (osp.osName.equals("HP-UX"))
        {
            generateHPUXSpecFile(osp, files);
        }
        else if (osp.osName.equals("Linux"))
        {
            generateLinuxSpecFile(osp, files);
        }
        else if (osp.osName.equals("AIX"))
        {
            generateAixSpecFile(osp);
        }
        else if (osp.osName.equals("OSF1"))
        {
            generateTru64SpecFile(osp);
        }
        else if (osp.osName.equals("ovms"))
        {
            generateOVMSSpecFile(osp);
        }
        else if (osp.osName.equals("Netware"))
        {
            generateNWSpecFile(osp);
        }
        else
        {
            error("WARNING: Unknown OS " + osp.osName + ".  Skipping...");
        }
    }

    private String getPackageFileName(OsPackage osp)
    {
        String fileName;
        
        if (osp.osName.equals("HP-UX"))
        {
            if (osp.osArch.equals("PA-RISC"))
            {
                fileName = packageName.substring(PKG_PREFIX_LEN)
                                        + "_"
                                        + osp.osName
                                        + "_"
                                        + "PA";
            }
            else 
            {
                fileName = packageName.substring(PKG_PREFIX_LEN)
                                        + "_"
                                        + osp.osName
                                        + "_"
                                        + "IA";
            }
        }
        else // all others
            fileName = packageName + "_" + osp.osName + "_" + osp.osArch;
        
        Iterator it = osp.osVersionList.iterator();
        while (it.hasNext())
        {
            fileName += "_" + (String) it.next();
        }

        return fileName;
    }
    
    private String getPackageFileName_ovms(OsPackage osp)
    {
        String fileName = "HP-AXPVMS-V";
        
        Iterator it = osp.osVersionList.iterator();
        while (it.hasNext())
        {
            fileName +=  (String) it.next();
        }
        if(packageName.equals("HPOVSAMJR"))
        {
            fileName += "_" + packageName + "-V0301--1";
        }
        else
        {
            fileName += "_" + packageName + "-V0302--1";
        }

        return fileName;
    }

    // Tru64 file names carry the release names of the OS versions
    private String getPackageFileName_tru64(OsPackage osp)
    {
    	String fileName = packageName + "_" + osp.osName + "_" + osp.osArch;
        
        Iterator it = osp.osVersionList.iterator();
        String os_tag = "";
      
        while (it.hasNext())
        {
        	os_tag = (String) it.next();
        	
        	if (os_tag.equals("5.1.1"))
        		fileName +=  "_V5.1A";
        	else if (os_tag.equals("4.0.6"))
        		fileName +=  "_V4.0F";
        	else if (os_tag.equals("5.1.2"))
        		fileName +=  "_V5.1B";
        }

        return fileName;
    }

    private void generateWindowsSpecFile(OsPackage osp)
    {
        String fileName = localScriptPath + "package.c";

        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(new File(fileName)));
            out.println("/* generated file -- do NOT edit it */");
            out.println("#include <stdio.h>");
            out.println("char *package_data[] = {");
            
            out.print("\"<" + packageName + "> <" + packageName + "> ");
            String names = "";
            Iterator it = osp.dependList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                names += ("," + d.name);
            }

            if(names.length() > 0)
                out.println("<" + names.substring(1).trim() + ">\",");
            else
                out.println("<>\",");
            
            it = osp.dependentList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                out.println("\"<" + d.name + "> <" + d.name + "> <" + packageName + ">\",");
            }
            out.println("NULL");
            out.println("};");

            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create Windows " + fileName + " file:", e);
        }
    }

    private void generateSunOsSpecFile(OsPackage osp, List files)
    {
        List versions = osp.osVersionList;

        //create a Package directory if not exist
        //this corresponds to the PKGBASE directory commonly referenced in Unix scripts.
        String bundleDir = localScriptPath + packageName + "/";
        String natBundleDir = nativeScriptPath + packageName + "/";

        System.out.println("Solaris Bundle Directory: " + bundleDir);

        File bundle = new File(bundleDir);
        if (!bundle.exists())
        {
            bundle.mkdirs();
        }

        //create all the config file and put it in to the PKGBASE dir.
        generateSunOsDependencyFile(osp, bundle);
        generateSunOsCopyrightFile(bundle);
        generateSunOsPackageInfoFile(osp, bundle);
        generateSunOsVersionFile(bundle);
        generateSunOsAdminFile(bundle);
        generateSunOsProtoFile(osp, bundle, natBundleDir, files);
    }

    private void generateSunOsDependencyFile(OsPackage osp, File bundle)
    {
        List dependencies = osp.dependList;
        if (dependencies.size() == 0)
            return;
        
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(bundle, "depend")));
            out.println("# " + packageName + " depend");

            Iterator it = dependencies.iterator();

            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                if (d.version == null)
                    out.println("P " + d.name + " " + title);
                else
                {
                    out.println("P " + d.name + " " + title);
                    out.println(d.version);
                }
            }
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS dependency file:", e);
        }
    }

    private void generateSunOsCopyrightFile(File bundle)
    {
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(bundle, "copyright")));
            out.println(COPYRIGHT_STR);
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS copyright file:", e);
        }
    }

    private void generateSunOsAdminFile(File bundle)
    {
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(bundle, "admin")));
            out.println("mail=");
            out.println("instance=overwrite");
            out.println("partial=quit");
            out.println("runlevel=nocheck");
            out.println("idepend=quit");
            out.println("rdepend=quit");
            out.println("space=quit");
            out.println("setuid=nocheck");
            out.println("conflict=nocheck");
            out.println("action=nocheck");

            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS admin file:", e);
        }
    }

    private void generateSunOsVersionFile(File bundle)
    {
        try
        {
            PrintWriter out = new PrintWriter(new FileWriter(new File(bundle, "version")));
            out.println(pkgVersion);
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS version file:", e);
        }
    }

    private void generateSunOsPackageInfoFile(OsPackage osp, File bundle)
    {
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(bundle, "pkginfo")));
            out.println("PKG=" + packageName);
            out.println("NAME=" + title);
            out.println("ARCH=" + osp.osArch.toLowerCase());
            out.println("VERSION=" + pkgVersion);
            out.println("CATEGORY=application");
            out.println("BASEDIR=/");
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS version file:", e);
        }
    }

    
    private void generateSunOsProtoFile(OsPackage osp, File bundle, String natBundleDir, List files)
    {
        List dependencies = osp.dependList;
        
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(bundle, "prototype")));
            out.println("i pkginfo=" + natBundleDir + "pkginfo");
            out.println("i copyright=" + natBundleDir + "copyright");
            if (osp.preInstall != null)
            {
                out.println("i preinstall=" + nativeScriptPath + osp.preInstall);
            }

            if (osp.postInstall != null)
            {
                out.println("i postinstall=" + nativeScriptPath + osp.postInstall);
            }

            if (osp.preUninstall != null)
            {
                out.println("i preremove=" + nativeScriptPath + osp.preUninstall);
            }

            if (osp.postUninstall != null)
            {
                out.println("i postremove=" + nativeScriptPath + osp.postUninstall);
            }
            
            if(dependencies.size() != 0)
            {
                out.println("i depend="  + natBundleDir + "depend");
            }

            if(!"TRUE".equals(headerOnlyFlag)) {
                for(int i = 0; i < files.size(); i++)
                {
                    FileAttributes sunFile = (FileAttributes) files.get(i);
                    if (sunFile.type.equals("OVSAMDIR"))
                    {
                        out.println("d none /" + sunFile.name + " " + sunFile.perms + " " + sunFile.owner + " " + sunFile.group);
                    }
                    else if (sunFile.type.equals("FILE"))
                    {
                        out.println("f none /" + sunFile.name + "=" + sunFile.stageName + " " + sunFile.perms + " " + sunFile.owner + " " + sunFile.group);
                    }
                }

                Iterator it = osp.symLinkList.iterator();
                while (it.hasNext())
                {
                    SymLink sl = (SymLink) it.next();
                    out.println("s none " + sl.dest + "=" + sl.src + " " + DEFAULT_PERMS + " " + DEFAULT_OWNER + " " + DEFAULT_GROUP);
                }
            }

            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create SunOS prototype file:", e);
        }
    }

    private void generateHPUXSpecFile(OsPackage osp, List files)
    {
        String fileName = localScriptPath + getPackageFileName(osp) + ".psf";
        
        System.out.println("HP-UX psf filename: " + fileName);

        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));
            out.println("vendor");
            out.println("   tag           HP");
            out.println("   title         Example Vendor Inc");
            out.println("   description   \"" + title + "\"");
            out.println("end");
            out.println();
            
            out.println("product");
            out.println("   tag          " + packageName);
            out.println("   revision     "  + pkgVersion);
            out.println("   title        " + title);
            out.println("   description  " + title);
            out.println("   copyright    " + COPYRIGHT_STR);
            out.println("   vendor_tag   HP");
            out.println("   os_name      HP-UX");
            out.println("   os_release   ?.11.*");
            if (osp.osArch.equals("PA-RISC"))
            {
                out.println("   machine_type 9000/7*|9000/8*");						                                                                      
                // 11.23 on PA-RISC has its own architecture string
                if (osp.osVersionList.get(0).toString().equals("11.23"))
                    out.println("   architecture HP-UX_B.11.23_PA");
                else
                    out.println("   architecture HP-UX_B."
                        + osp.osVersionList.get(0) + "_32/64");
            }
            else
            {
                out.println("   machine_type ia64*");
                out.println("   architecture HP-UX_B." 
                + osp.osVersionList.get(0) + "_64");
            }

            out.println("   is_locatable FALSE");
            out.println();
            
            if (osp.preInstall != null)
            {
                out.println("   preinstall " 
                        + nativeScriptPath + osp.preInstall);
            }
            if (osp.postInstall != null)
            {
                out.println("   postinstall " 
                        + nativeScriptPath + osp.postInstall);
            }
            if (osp.preUninstall != null)
            {
                out.println("   preremove " 
                        + nativeScriptPath + osp.preUninstall);
            }
            if (osp.postUninstall != null)
            {
                out.println("   postremove " 
                        + nativeScriptPath + osp.postUninstall);
            }
            out.println();
            
            out.println("   fileset");
            out.println("      tag           " + packageName);
            out.println("      title         " + title);  
            out.println("      description   " + title);
            out.println("      revision      " + pkgVersion);
            out.println("      is_kernel     FALSE");
            out.println("      is_reboot     FALSE");
            out.println("      is_secure     FALSE");
            out.println();

            Iterator it = osp.dependList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                out.println("      prerequisites "
                            + d.name + "." + d.name
                            + (d.version != null ? (",r>=" + d.version) : ""));
            }
            out.println();
            
            if(!"TRUE".equals(headerOnlyFlag)) {
                for(int i = 0; i < files.size(); i++)
                {
                    FileAttributes hpFile = (FileAttributes) files.get(i);
                    if (hpFile.type.equals("OVSAMDIR"))
                    {
                        out.println("      file -t d -m " + hpFile.perms
                                                    + " -o " + hpFile.owner
                                                    + " -g " + hpFile.group
                                                    + " " + hpFile.stageName 
                                                    + " /" + hpFile.name);
                    }
                    else if (hpFile.type.equals("FILE"))
                    {
                        out.println("      file -t f -m " + hpFile.perms
                                                    + " -o " + hpFile.owner
                                                    + " -g " + hpFile.group
                                                    + " " + hpFile.stageName 
                                                    + " /" + hpFile.name);
                    }
                }
                
                it = osp.symLinkList.iterator();
                while (it.hasNext())
                {
                    SymLink sl = (SymLink) it.next();
                    out.println("      file -t s -m 755 -o bin -g bin "
                                                                 + sl.src + " " + sl.dest);
                }
    
                out.println("   end");
                out.println();
            
                out.println("end");
            }
    			
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create HPUX " + fileName + " file:", e);
        }
    }
    
    private void generateLinuxSpecFile(OsPackage osp, List files)
    {
        String fileName = localScriptPath + getPackageFileName(osp) + ".spec";
        
        System.out.println("Linux Spec filename: " + fileName);

        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));
            out.println("Name: HP_" + packageName);
            out.println("Version: " + pkgVersion);
            out.println("Release: 0");
            out.println("CopyRight: " + COPYRIGHT_STR);
            out.println("Summary: " + title);
            out.println("Group: Applications/Agents");
            
            out.println("%description");
            out.println("More information about Example Vendor Inc is available at http://www.vendor.example");
            out.println();
            
            out.println("BuildRoot: " + nativeScanPath);
            out.println("NoSource: 0");
            out.println("AutoReqProv: 0");
            out.println();
            
            out.println("%package -n " + packageName);
            out.println("Version: " + pkgVersion);
            out.println("Summary: " + title);
            out.println("Group: Applications/Agents");
            Iterator it = osp.dependList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                out.println("Requires: " + d.name
                        + (d.version != null ? " >= " + d.version : ""));
            }
            out.println("%description -n " + packageName);
            out.println(title);
            out.println();
            
            if(!"TRUE".equals(headerOnlyFlag)) {
                out.println("%files -n " + packageName);
                for(int i = 0; i < files.size(); i++)
                {
                    FileAttributes linuxFile = (FileAttributes) files.get(i);
                    if (linuxFile.type.equals("OVSAMDIR"))
                    {
                        out.println("%dir  %attr(" + linuxFile.perms + "," + linuxFile.owner + "," + linuxFile.group + ") " + "/" + linuxFile.name);
                    }
                    else if (linuxFile.type.equals("FILE"))
                    {
                        out.println("%attr(" + linuxFile.perms + "," + linuxFile.owner + "," + linuxFile.group + ") " + "/" + linuxFile.name);
                    }
                }

                it = osp.symLinkList.iterator();
                while (it.hasNext())
                {
                    SymLink sl = (SymLink) it.next();
                    out.println("%attr(550" + "," + "bin" + "," + "bin"
                    		+ ") " + sl.dest);
                }
            }
            out.println();

            if(osp.preInstall != null)
            {
                out.println("%pre -n " + packageName);
                includeFile(localScriptPath + osp.preInstall, out);
                out.println();
            }

            if(osp.postInstall != null)
            {
                out.println("%post -n " + packageName);
                includeFile(localScriptPath + osp.postInstall, out);
                out.println();
            }

            if(osp.preUninstall != null)
            {
                out.println("%preun -n " + packageName);
                includeFile(localScriptPath + osp.preUninstall, out);
                out.println();
            }

            if(osp.postUninstall != null)
            {
                out.println("%postun -n " + packageName);
                includeFile(localScriptPath + osp.postUninstall, out);
                out.println();
            }
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create Linux " + fileName + " file:", e);
        }
    }

    private void generateAixSpecFile(OsPackage osp)
    {
        String fileName = localScriptPath + getPackageFileName(osp) + ".cfg";

        System.out.println("AIX lpp filename: " + fileName);

        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));

            if(osp.preInstall != null)
            {
                out.println("preinstall=" + nativeScriptPath + osp.preInstall);
            }
            
            if(osp.preUninstall != null)
            {
                out.println("preuninstall=" + nativeScriptPath + osp.preUninstall);
            }
			
            if(osp.postInstall != null)
            {
                out.println("postinstall=" + nativeScriptPath + osp.postInstall);
            }

            if(osp.postUninstall != null)
            {
                out.println("postuninstall=" + nativeScriptPath + osp.postUninstall);
            }

            out.close();
        }
        catch (Exception e)
        {
            error("Unable to create AIX " + fileName + " file:", e);
        }

        fileName = localScriptPath + getPackageFileName(osp) + ".lpp_name";
        
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));
            out.print("4 R ");
            out.print(osp.packageType.equals(FULL_PKG) ? "I " : "M "); 
            out.println(packageName + " {");
            out.println(packageName 
                       + " "
                       + pkgVersion
                       + " 01 N B En_US "
                       + title);
            out.println("[");
            Iterator it = osp.dependList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                out.println("*prereq " + d.name + (d.version != null ? " " + d.version : ""));
            }
            out.println("%");
            out.println("/opt/sanmgr/hostagent");
            out.println("/etc/opt/sanmgr/hostagent");
            out.println("/var/opt/sanmgr/hostagent");
            out.println("%");
            out.println("]");
            out.println("}");
            out.close();
        }
        catch (Exception e)
        {
            error("Unable to create AIX " + fileName + " file:", e);
        }
    }

    private void generateTru64SpecFile(OsPackage osp)
    {
        String fileName = localScriptPath + getPackageFileName(osp) + ".k";
        String cfgfileName = localScriptPath + getPackageFileName(osp) + ".cfg";
        try
        {
        	PrintWriter out = new UxPrintWriter(new FileWriter(new File(cfgfileName)));
        	
        	if(osp.preInstall != null)
            {
                out.println("preinstall=" + nativeScriptPath + osp.preInstall);
            }

        	if(osp.preUninstall != null)
            {
                out.println("preuninstall=" + nativeScriptPath + osp.preUninstall);
            }

            if(osp.postInstall != null)
            {
                out.println("postinstall=" + nativeScriptPath + osp.postInstall);
            }

            if(osp.postUninstall != null)
            {
                out.println("postuninstall=" + nativeScriptPath + osp.postUninstall);
            }

            out.close();
        }
        catch (Exception e)
        {
            error("Unable to create Tru64 " + cfgfileName + " file:", e);
        }
        create_scp(osp, osVersion);
        System.out.println("Tru64 .k filename: " + fileName);

        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));

            out.println("#");
            out.println("# Product level attributes");
            out.println("#");

            out.println("NAME='" + title + "'");
            out.println("CODE=" + "HPOVSAM");
            out.println("VERS=" + "310");
            out.println("MI=" + "./"+packageName+".mi");
            out.println("COMPRESS=" + "1");
            out.println();
            out.println("# Subset Definitions");
            out.println();
            out.println("%%");
            out.print(packageName + "\t");

            if(osp.dependList.size() == 0)
            	out.print(".");
            else
            {
            	String names = "";
	            Iterator it = osp.dependList.iterator();
	            while (it.hasNext())
	            {
	                Dependency d = (Dependency) it.next();
	                names += ("|" + d.name);
	            }
	            out.print(names.substring(1));
            }

            out.println("\t0\t'" + title + "'");
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create Tru64 " + fileName + " file:", e);
        }
    }
    
    
    // Create a .scp script file for Tru64
	public void create_scp(OsPackage osp, String os_version)
     {	
		
		String specfilename = localScriptPath + getPackageFileName(osp) + ".scp";
		
		try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(specfilename)));

            if(!os_version.equals("4.0.6"))
            {
            	out.println("SHELL_LIB=${SHELL_LIB:-/usr/share/lib/shell}");
            	out.println(". $SHELL_LIB/libswdb");
            	out.println(". $SHELL_LIB/libscp");
            }
            else
            {
            	out.println("#!/sbin/sh");
            	out.println(" . /usr/share/lib/shell/libscp ");
            }
            out.println();
            
            // The .scp script must set the POSIX search path
            out.println("PATH=/usr/bin:/usr/sbin:../jre/bin:" + "/bin:/sbin:${PATH}");
            out.println();

            out.println("case $ACT in");
            out.println("M)");
            out.println(";;");
            out.println();

            out.println("PRE_L)");
            out.println("STL_ScpInit");              
            if(!osVersion.equals("4.0.6"))
            {
              	out.println("SWDB_IsInstalled ${_SUB}");
            	out.println("if [ $? -eq 0 ]");
            }
            else
            {
            	out.println("if [ -f /usr/.smdb./${_SUB}.lk ]");
            }
            out.println("then");
            out.println("    echo \"${_SUB} already installed\" ");
            out.println("    echo \"exiting...\" ");
            out.println("    exit 1 ");
            out.println("else");
            out.println("    echo \"Installing ${_SUB}....\"   ");
            out.println("fi");
            if (osp.preInstall != null)
            {
                out.println("/opt/sanmgr/hostagent/script/"+osp.preInstall);
            }
            out.println(";;");
            out.println();

            out.println("POST_L)");
            if (osp.postInstall != null)
            {
                out.println("/opt/sanmgr/hostagent/script/" +osp.postInstall);
            }
            out.println(";;");
            out.println();

            out.println("C)");
            out.println(";;");
            out.println();

            out.println("PRE_D)");
            if (osp.preUninstall != null)
            {
                out.println("/opt/sanmgr/hostagent/script/" + osp.preUninstall);
            }
            out.println(";;");
            out.println();

            out.println("POST_D)");
            if (osp.postUninstall != null)
            {
                out.println("/opt/sanmgr/hostagent/script/" + osp.postUninstall);
            }
            out.println(";;");
            out.println();

            out.println("esac");
            out.println();

            out.println("exit 0");
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create Tru64 " + specfilename + " file:", e);
        }
		
    }
    
    
    
    private void generateOVMSSpecFile(OsPackage osp)
    {
        List versions = osp.osVersionList;
        String fileName = localScriptPath + "ovms_" + packageName.toLowerCase() +"_"+ versions.get(0) + ".com";

        System.out.println("OPEN VMS com filename: " + fileName);
        
        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));
            String prefix = "$ define ";
            
            out.println(prefix + "pkg_name " + packageName);	
            out.println(prefix + "pkg_version " + "\"" + pkgVersion + "\"");
            out.println(prefix + "os " + osp.osName);
            out.println(prefix + "os_version " + versions.get(0));
            int i = 1;
            Iterator it = osp.dependList.iterator();
            while (it.hasNext())
            {
                Dependency d = (Dependency) it.next();
                out.println(prefix + "dep_pkg_name" + i + " " + d.name );
                i++;
            }

            out.println(prefix + "dep_pkg_name" + i + " " + "\" \"" );

            if(osp.preInstall != null)
                out.println(prefix + "preinstall " + osp.preInstall);
            else
                out.println(prefix + "preinstall" + " " + "\" \"");

            if(osp.preUninstall != null)
                out.println(prefix + "preuninstall " + osp.preUninstall);
            else
                out.println(prefix + "preuninstall" + " " + "\" \"");

            if(osp.postInstall != null)
                out.println(prefix + "postinstall " + osp.postInstall);
            else
                out.println(prefix + "postinstall" + " " + "\" \"");

            if(osp.postUninstall != null)
                out.println(prefix + "postuninstall " + osp.postUninstall);
            else
                out.println(prefix + "postuninstall" + " " + "\" \"");
            
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create OVMS " + fileName + " file:", e);
        }
    }
    
    private void generateNWSpecFile(OsPackage osp)
    {
        String fileName = localScriptPath + getPackageFileName(osp) + ".info";
        
        System.out.println("Netware info filename: " + fileName);

        try
        {
            PrintWriter out = new UxPrintWriter(new FileWriter(new File(fileName)));
            
			out.print(packageName);
			out.print(":");
			out.print(pkgVersion);
			out.print(":");
            out.print(getDiskSpace(localScanPath + "opt"));			 
			out.print(":");
		
            if (osp.dependList.size() == 0)
                out.print("x");
            else
            {
                String names = "";
                Iterator it = osp.dependList.iterator();
                while (it.hasNext())
                {
                    Dependency d = (Dependency) it.next();
                    names += ("," + d.name + ";" + d.version);
                }
                out.print(names.substring(1));
            }
            
			out.print(":");
			out.println((String) osp.osVersionList.get(0));
            
            out.close();
        }
        catch (IOException e)
        {
            error("Unable to create Netware " + fileName + " file:", e);
        }
	}
    /**
     *  PARSE XML DOCUMENT
     */
    private void parseTemplateFile(String fileName) throws Exception
    {
    	InputSource in = new InputSource(new FileInputStream(fileName));
    	
    	String parserClass = "org.apache.xerces.parsers.SAXParser";
        XMLReader parser = XMLReaderFactory.createXMLReader(parserClass);
    	
    	parser.setContentHandler(this);
    	parser.parse(in);
    }

    protected void processManifest(String name, Attributes attributes)
    {
    	packageName = attributes.getValue("packagename");
    	baseFileName = attributes.getValue("filename");
    	title = attributes.getValue("title");
    }

    protected void processOsGroup(String name, Attributes attributes)
    {
    	groupDepotSuffix = attributes.getValue("suffix");
    	currentPackage = null;
    }

    protected void processPackageOs(String name, Attributes attributes)
    {
    	String osn = attributes.getValue("osname");
    	String osv = attributes.getValue("osversion");
    	String osa = attributes.getValue("platformtype");

    	if (!osn.equals(os)) {
    	    return;
    	}
    	
    	if (depotSuffix == null) {
    		depotSuffix = groupDepotSuffix;
    	}
    	
    	// OS versions with the same architecture and packaging group share one package
    	String ospg = attributes.getValue("packaginggroup");
    	OsPackage osp = (OsPackage) osPackagesByGroup.get(osa+ ":" + ospg);
    	
    	if (osp != null) {
    		osp.osVersionList.add(osv);
    	} else {
    		osp = new OsPackage();
    		osp.osName = osn;
    		osp.osVersionList.add(osv);
    		osp.osArch = osa;
    		osp.preInstall = attributes.getValue("preinstall");
    		osp.postInstall = attributes.getValue("postinstall");
    		osp.preUninstall = attributes.getValue("preuninstall");
    		osp.postUninstall = attributes.getValue("postuninstall");
    		osp.packageType = attributes.getValue("packagetype");
    		osp.depotSuffix = groupDepotSuffix;
    		osp.agentStop = attributes.getValue("hostagentstop");
            osp.installReboot = attributes.getValue("installreboot");
            osp.upgradeReboot = attributes.getValue("upgradereboot");
            osp.removeReboot = attributes.getValue("removereboot");
           
            osPackages.put(osp.osName + ":" + osp.osArch + ":" + osv, osp);
    		osPackages.put(osp.osName + ":" + osp.osArch, osp);
    		osPackagesByGroup.put(osp.osArch + ":" + ospg, osp);

    		currentPackage = osp;
    	}
    }

    protected void processDependency(String name, Attributes attributes)
    {
	if (currentPackage != null) {
	    Dependency dependency = new Dependency(attributes.getValue("dependname"), attributes.getValue("dependversion"));
	    currentPackage.dependList.add(dependency);
	}
    }

    protected void processDependentPackages(String name, Attributes attributes)
    {
	if (currentPackage != null) {
	    Dependency dependency = new Dependency(attributes.getValue("pkgname"), attributes.getValue("pkgversion"));
	    currentPackage.dependentList.add(dependency);
	}
    }

    protected void processPackagePortions(String name, Attributes attributes)
    {
	if (currentPackage != null) {
            for (int x = 0; x < attributes.getLength(); x++)
            {
                String key = attributes.getQName(x);
                String value = attributes.getValue(x);
                currentPackage.packagePortions.put(key, value);
            }
        }
    }
    
    protected void processSymLinks(String name, Attributes attributes)
    {
	if (currentPackage != null) {
        String osn = currentPackage.osName;
                OsPackage osp = this.getOsPackage(os, osArch, osVersion);
        
	        if(!(osp == null) && osn.equals(os))
	        {
	            SymLink symLink = new SymLink(attributes.getValue("src"), attributes.getValue("dest"));
	            currentPackage.symLinkList.add(symLink);
	        }
	    }
	}

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
    {
    	try {
	        if (localName.equals("Manifest"))
	        {
	        	processManifest(localName, attributes);
	        }
	        else if (localName.equals("OsGroup"))
	        {
	        	processOsGroup(localName, attributes);
	        }
	        else if (localName.equals("PackageOs"))
	        {
	        	processPackageOs(localName, attributes);
	        }
	        else if (localName.equals("PackageDepend"))
	        {
	        	processDependency(localName, attributes);
	        }
	        else if (localName.equals("DependentPackage"))
	        {
	        	processDependentPackages(localName, attributes);
	        }
	        else if (localName.equals("SymLink"))
	        {
	        	processSymLinks(localName, attributes);
	        }
	        else if (localName.equals("PackagePortions"))
	        {
	        	processPackagePortions(localName, attributes);
	        }
	    } 
	    catch(NullPointerException e)
	    {
	        e.printStackTrace();
	        throw e;
	    }
    }

    public void endElement(String namespaceURI, String localName, String name) throws SAXException
    {
    	if (name.equals("PackageOs"))
    	{
    		currentPackage = null;
    	}
    }

    public void includeFile(String fileName, PrintWriter out)
    {
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String line;
            while((line = in.readLine()) != null)
            {
                out.println(line);
            }
            in.close();
        }
        catch (IOException e)
        {
            error("Unable to read file " + fileName + ": ", e);
        }
    }
    
    private List getNativeFiles(String local_path, String native_path) {
    	List files = new ArrayList();
    	
    	Iterator it = getFileList(local_path).iterator();
    	
    	// set the default owner/group/perms
    	String owner = DEFAULT_OWNER;
	    String group = DEFAULT_GROUP;
	    String perms = DEFAULT_PERMS;
	    String size = null;
	
	    // get the name of the file in the package
	    while(it.hasNext())
	    {
	    	perms = DEFAULT_PERMS;
	    	File tmpFile = (File)it.next();
	    	String type = null;
	    	
	    	if (tmpFile.isDirectory()) {
	    		// the OVSAM dir is distinguished from the system dirs: /opt, /etc, etc.
	    		if (tmpFile.getAbsolutePath().indexOf("sanmgr") == -1)
                    type = "SYSDIR";
                else
                    type = "OVSAMDIR";
                size = "0";
            }
            else {
                type = "FILE";
                // perms depend on the file location
                if (tmpFile.getAbsolutePath().indexOf("jre") != -1)
                	perms = "0775";
                else if (tmpFile.getAbsolutePath().indexOf("config") != -1)
                    perms = "0640";
                String old_size = size;
                size = String.valueOf(tmpFile.length());
            }
	        String name = tmpFile.getAbsolutePath().substring(local_path.length()); 
	        
	        // replace any slashes with forward slashes
	        name = name.replace('\\', '/');
	        
	        // get name of location on stage
	        String stageName = native_path + name;
	        
	        FileAttributes fa = new FileAttributes(name, stageName, owner, group, perms, size, type);
	        files.add(fa);
	    }
	    return files;
	}
    
    private List getFileList(String path){
    	List files = new ArrayList();
    	if (path != null) {
    	    addFiles(new File(path), files);
    	}
    	return files;
    }
    
    private void addFiles(File dir, List allFiles)
    {
        File[] files = dir.listFiles();
        
        if (files == null) return; // not a directory or not readable
        
        for (int i = 0; i < files.length; i++)
        {
            allFiles.add(files[i]);

            if (files[i].isDirectory())
            {
                addFiles(files[i], allFiles);
            }
        }
    }

    private long getDiskSpace(String path) {
		long bytes = 0;
    	Iterator it = getFileList(path).iterator();
    	
    	while (it.hasNext())
        {
    	    File aFile = (File) it.next();
    	    bytes += aFile.length();
        }
    	return (bytes/1024)+1;
	}
    
    private long getDiskSpace(String path, Pattern pattern) {
    	long bytes = 0;
        Iterator it = getFileList(path).iterator();
        while (it.hasNext())
        {
            File file = (File) it.next();
            String filename = file.getAbsolutePath();
            
            path = SLASH_PATTERN.matcher(path).replaceAll("/");
            filename = SLASH_PATTERN.matcher(filename).replaceAll("/");
            
            if (filename.length() > path.length())
            {
                filename = filename.substring(path.length());
            }
            else
            {
                filename = "/";
            }
            
            if (pattern.matcher(filename).matches())
            {
                bytes += file.length();
            }
        }
        
        return (bytes/1024)+1;
    }
    
    private Map getDiskSpacePortions(String path, Map portionPatterns) {
        Map portions = new HashMap();
        Iterator iteration = portionPatterns.keySet().iterator();
        while (iteration.hasNext())
        {
            String portionName = (String) iteration.next();
            String portionRegx = (String) portionPatterns.get(portionName);
            Pattern pattern = Pattern.compile(portionRegx);
            long portionSize = this.getDiskSpace(path, pattern);
            portions.put(portionName, new Long(portionSize));
         }

        return portions;
    }

	private static void output(Object o)
    {
        System.out.println(o);
    }

	private static void error(Object o)
    {
        System.err.println(o);
    }
    
    private static void error(Object o, Throwable t)
    {
        System.err.println(o);
        t.printStackTrace();
     }
}
