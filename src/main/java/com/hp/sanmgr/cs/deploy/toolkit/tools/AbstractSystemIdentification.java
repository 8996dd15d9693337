/*
 * Identifies a target system by running configured commands for its OS id, version, platform and
 * installed agent packages, then extracting values from their output with configured patterns.
 * Commands and patterns are read once when the object is built. The id and platform are returned
 * as raw group 1 text. The OS version and each package version go through
 * CommonParser.parseVersion. Package listings are matched with two groups each and gathered into a
 * map from package name to Version.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.toolkit.SystemIdentification;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Base clas for SystemIdentification tools.
 *
 * @see SystemIdentification
 */
public abstract class AbstractSystemIdentification extends DefaultTool 
                                                       implements SystemIdentification {

    /**
     * Configuration keys used to fetch each command and its output pattern.
     */
    public static final String OS_ID       = "OS_ID";
    public static final String OS_PKG      = "OS_PKG";
    public static final String OS_PLATFORM = "OS_PLATFORM";
    public static final String OS_VERSION  = "OS_VERSION";

    /**
     * These initializers run after the superclass constructor and before the constructor body, so
     * they use the same configuration as the assignments there.
     */
    protected String osIdCommand = getCommand(OS_ID, false);
    protected String osVersionCommand;
    protected String osPlatformCommand;
    protected String osPackagesCommand;

    protected Pattern osIdPattern = getCommandPattern(OS_ID);
    protected Pattern osVersionPattern;
    protected Pattern osPlatformPattern;
    protected Pattern osPackagesPattern;

    /**
     * Constructor.
     *
     * @param aToolDescription
     * @param aPriority
     * @param aTimeout
     */
    public AbstractSystemIdentification(ToolDescription aToolDescription, int aPriority,
                                    long aTimeout,ConnectionService aConnectionService,
                                    EventService anEventService,
                                    LoggingService aLoggingService,
                                    PropertyDB aConfig) {
        // The superclass must exist before any lookup, since every lookup goes through it.
        super(aToolDescription, aPriority, aTimeout,aConnectionService,anEventService,
              aLoggingService,aConfig);

        osVersionCommand = getCommand(OS_VERSION, false);
        osVersionPattern = getCommandPattern(OS_VERSION);

        osPlatformCommand = getCommand(OS_PLATFORM, false);
        osPlatformPattern = getCommandPattern(OS_PLATFORM);

        osPackagesCommand = getCommand(OS_PKG, false);
        osPackagesPattern = getCommandPattern(OS_PKG);

    }

    public String getOperatingSystemId(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                         InvalidAuthenticationException,
                                                                         ServiceFailureException,
                                                                         ServiceNotAvailableException,
                                                                         TimeOutExpiredException {

        // Returns group 1 of osIdPattern as it is, with no further parsing.
        return parseCommandResult(aSystem.getId(),aSystem.getLogin(),osIdCommand,osIdPattern,1);

    }

    public Version getOperatingSystemVersion(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                               InvalidAuthenticationException,
                                                                               ServiceFailureException,
                                                                               ServiceNotAvailableException,
                                                                               TimeOutExpiredException {


        // The version text is group 1 of the match, and converting it may fail with
        // NumberFormatException.
        String osVersion = parseCommandResult(aSystem.getId(),aSystem.getLogin(),osVersionCommand,osVersionPattern,1);

        try {
            return CommonParser.parseVersion(osVersion);
        }
        catch(NumberFormatException exception) {
            // An unparseable version is logged at level 6 with the raw string and reported as
            // ServiceFailureException, so callers never see NumberFormatException from this
            // method.
            loggingService.log(6,
                               "Failed to parse result into valid version. Returned string was '"+osVersion+"'.");
            throw new ServiceFailureException("Invalid version string");
        }

    }

    public String getOperatingSystemPlatform(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                               InvalidAuthenticationException,
                                                                               ServiceFailureException,
                                                                               ServiceNotAvailableException,
                                                                               TimeOutExpiredException {

        return parseCommandResult(aSystem.getId(),aSystem.getLogin(),osPlatformCommand,osPlatformPattern,1);

    }

    public Map getAgentPackages(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                  InvalidAuthenticationException,
                                                                  ServiceFailureException,
                                                                  ServiceNotAvailableException,
                                                                  TimeOutExpiredException {

        // Group 1 of each match is taken as the package name and group 2 as its version. Each list
        // element is a String array in that order.
        int[] subGroups = { 1 ,2};

        List parsedResult = parseCommandResult(aSystem.getId(),aSystem.getLogin(),osPackagesCommand,osPackagesPattern,subGroups);

        // A name listed twice keeps the version from its last match, and no matches give an empty
        // map.
        Map    packageMap  = new HashMap();
        Iterator it         = parsedResult.iterator();
        while (it.hasNext()) {

            String [] parsedLine = (String[]) it.next();
            // Unlike in getOperatingSystemVersion, a NumberFormatException here is not caught. It
            // leaves the method unchecked and drops the packages gathered so far.
            Version    version   = CommonParser.parseVersion(parsedLine[1]);

            packageMap.put(parsedLine[0],version);
        }
        return packageMap;

    }
}
