package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This class contains a set of utilities for manipulating information about 
 * the operating system.
 */
public class OperatingSystemUtils {
    /**
     * Cache for getOperatingSystem. It stays null until the first call and is only written inside
     * that synchronized method.
     */
    private static OperatingSystem operatingSystem = null;
    
    // A list of characters that are considered valid when removing non-valid
    // characters from any version of OS that we do not have a specific processing
    // algorithm to parse.
    private static final String VALID_VERSION_CHARS = "1234567890.";

    /**
     * This method will return an {@link OperatingSystem} which defines the current
     * operating system and its associated attributes.
     * The following java.lang.System's properties are used to determine the 
     * attributes of the operating system:
     * <ul>
     * <li>os.name -> OperatingSystem name</li>
     * <li>os.arch -> OperatingSystem architecture</li>
     * <li>os.version -> OperatingSystem version</li>
     * </ul>
     * 
     * @return An {@link OperatingSystem} object containing the operating system
     * name, version, and architecture.
     */
    public static synchronized OperatingSystem getOperatingSystem() {
        // The result is built once per class loader and then reused, so later changes to the
        // system properties are not picked up.
        if (operatingSystem == null) {
            // Java name-spaces are too different on different platforms to
            // do any real parse of the name, with the exception of normalization
            String name = getNormalizedOsName(System.getProperty("os.name"));
            
            // NOTE: Java is too generic when it comes to architecture and some
            //       OS's do not separate 32 bit and 64 bit builds. Therefore
            //       we need to parse this property further for some operating
            //       systems like Linux.
            String arch = getNormalizedOsArch(System.getProperty("os.arch"));
            // The version goes through two steps. The string is first normalized for this
            // platform, then CommonParser turns it into a Version.
            String vers = getNormalizedOsVersion(System.getProperty("os.version"));
            Version version = CommonParser.parseVersion(vers);
            operatingSystem = new OperatingSystem(name, arch, version);
        }

        return operatingSystem;
    }

    /**
     * Translates an 'uknown' operating system name to the 'designed' value.
     * @param nativeOsName The name of the operating system that we are 
     *             trying to discover. Note that we expect the format of
     *             this value to be from the java.lang.System properties
     *             'os.name' or something very similar.
     * @return A formalized/normalized name for this operating system platform.
     */
    public static String getNormalizedOsName(String nativeOsName) {
        // Every name starting with "Windows", such as "Windows XP", maps to "Windows_NT". This
        // test is case-sensitive, while the two below ignore case. The argument must not be null.
        if (nativeOsName.startsWith("Windows")) {
            return "Windows_NT";
        } else if (nativeOsName.equalsIgnoreCase("Netware")) {
            return "Netware";
        } else if (nativeOsName.equalsIgnoreCase("OpenVMS")) {
        	return "ovms";
        } else {
            // Any other name, for example "Linux", is returned unchanged.
            return nativeOsName;
        }
    }

    /**
     * Translates an 'uknown' operating system architecture to the 'designed' value.
     * @param nativeOsArch The architecture of the operating system that we are 
     *             trying to discover. Note that we expect the format of this 
     *             value to be from the java.lang.System properties 'os.arch' or 
     *             something very similar.
     * @return A formalized/normalized name for this operating system architecture.
     */
    public static String getNormalizedOsArch(String nativeOsArch) {
    	// The branch depends on this JVM's own os.name, not on anything passed in. The argument is
    	// therefore read as an arch of the running system.
    	String osname = System.getProperty("os.name");
	    String osversion = System.getProperty("os.version");
	    boolean smpFlag = false;
	    boolean arch32 = false;
	
	    // JAVA is too generic for us to determine if the underlying OS
	    // supports 32 bit/64 bit OS and applications. Therefore, we will
	    // obtain this information from the OS.
	
	    if (osname.equalsIgnoreCase("Linux")) {
	    	// Need to check if we are running SMP for Linux OS
	    	if (osversion.startsWith("2.4.9") || osversion.startsWith("2.4.19")) {
	    		// The SMP probe runs only for kernel versions starting with 2.4.9 or 2.4.19. For
	    		// any other Linux version, smpFlag stays false.
	    		if (osversion.toLowerCase().indexOf("smp") >= 0 || linuxSMPCheck()) {
	    			// osVersion indicates SMP
	    			smpFlag = true;
	    		} else {
	    			//osVersion does not indicate SMP
	    			smpFlag = false;
	    		}
	    	} 
	    	// Now check if we are running 32-bit Linux
	    	if (nativeOsArch.indexOf("86") >= 0) {
	    		arch32 = true; 
	        } else {
	    		arch32 = false; 
	        }
	    	// Linux yields one of four labels built from the two flags. For example, "i386" with
	    	// SMP gives "IA-32SMP". Any arch without "86" counts as the 64-bit case here.
	    	if (!smpFlag && arch32) {
	    		return "IA-32";
	    	} else if (smpFlag && arch32) {
	    		return "IA-32SMP";
	    	} else if (!smpFlag && !arch32) {
	    		return "IA-64";
	    	} else {
	    		return "IA-64SMP";
	    	}
	    } else { 
	        // The order of these tests matters. The "86" test runs first, so any arch containing
	        // it is IA-32 before the later tests are tried.
	        if ( nativeOsArch.indexOf("86") >= 0 ) {
	        	// NOTE: The "86" check is for (generically) all Intel based
	        	//       32-bit architectures, like "x86" and "i386"
	        	return "IA-32";
	        } else if ( 
	            ( nativeOsArch.toLowerCase().indexOf("ia64") >= 0 ) ||
	            ( nativeOsArch.toLowerCase().indexOf("ia-64") >= 0 ) ) {
	            return "IA-64";
	        } else if ( nativeOsArch.equalsIgnoreCase("SPARC") ) {
	            return "SPARC";
	        } else if ( nativeOsArch.startsWith("PA-RISC") ) {
	            return "PA-RISC";
	        } else if (nativeOsArch.startsWith("PA_RISC") ) {
		            // The "PA-RISC" and "PA_RISC" prefixes both give the same label.
		            return "PA-RISC";
	        } else if (osname.toLowerCase().indexOf("osf1") >= 0) {
	            //check for Tru64   
	        	return "ALPHA";
	        } else if (osname.toLowerCase().indexOf("aix") >= 0) {
	           // check for AIX
	        	return "POWER";
	        } else {
	            // We can only hope that the non-Intel or other IA64 architectures
	        	// will use the native string names.
	            return nativeOsArch;
	        }
	    }
    }
    
    /**
     * Check if its SMP 
     * @return true or false based on check
     */
    private static boolean linuxSMPCheck() {
 
        // Counts the lines of /proc/stat that start with "cpu", ignoring case. Any IOException
        // leaves the result false.
        boolean smpCheck = false;
        int cpuCount=0;
        FileInputStream fStream = null;
      
        try {
            File statFile = new File("/proc/stat");
            fStream = new FileInputStream(statFile);
            InputStreamReader sReader = new InputStreamReader(fStream);
            BufferedReader bReader = new BufferedReader(sReader);
            String line = bReader.readLine();

            // Searching linux OS to determine if it is SMP
            // Looking for cpu0 & cpu1
                while(line != null){
                	line = line.toLowerCase();
                    if(line.startsWith("cpu")) cpuCount++;
                    line = bReader.readLine();
                }
            // /proc/stat has one aggregate "cpu" line plus one "cpuN" line per processor. One CPU
            // gives a count of 2 and two CPUs give 3, which is the SMP threshold.
            if (cpuCount>= 3) smpCheck=true;
            
        } catch (IOException e) {
            // Error in reading the /proc/stat file, or file does not exist. Will return FALSE
        } finally {
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    // Nothing more can be done if closing fails
                }
            }
        }
        return smpCheck;
    }

    /**
     * Translates an 'uknown' operating system version to the 'designed' value.
     * @param nativeOsVersion The version of the operating system that we are 
     *             trying to discover. Note that we expect the format of this 
     *             value to be from the java.lang.System properties 'os.version' 
     *             or something very similar.
     * @return A formalized/normalized version for this operating system platform.
     */
    public static String getNormalizedOsVersion(String nativeOsVersion) {
    	// As in the arch method, the branch follows this JVM's os.name, not the argument.
    	String osname = System.getProperty("os.name");
	    if(osname.equalsIgnoreCase("OpenVMS")){
	    	// Only these three OpenVMS strings are mapped, e.g. "V7.3-1" to "731". Any other
	    	// OpenVMS version falls through to the generic stripping below, so "V7.2" becomes
	    	// "7.2".
	    	if (nativeOsVersion.equalsIgnoreCase("V7.3-1")) {
	    	    return new String("731");
	    	}
	    	else if (nativeOsVersion.equalsIgnoreCase("V7.3")) {
	    		return new String("73");
	    	}
	    	else if (nativeOsVersion.equalsIgnoreCase("V7.3-2")) {
	    	    return new String("732");
	    	}
	    }
	    // For AIX the command '/usr/bin/oslevel -q' is used to obtain the version
	    if (osname.equalsIgnoreCase("AIX")) {
	        try {
	            // Only the first output line is read. If the command cannot be run or prints
	            // nothing, the native version is kept.
	            Process p = Runtime.getRuntime().exec("/usr/bin/oslevel -q");
	            BufferedReader br =
	                new BufferedReader( new InputStreamReader(p.getInputStream()));
	            StringBuffer sb = new StringBuffer();
	            String os_ver = br.readLine();
	  
	            br.close();
	            if (os_ver == null) {
	                return nativeOsVersion;
	            }
	            // Keep only the first three dot-separated fields
	            StringTokenizer st = new StringTokenizer(os_ver, ".");
	            if (st.countTokens() < 3) {
	                return nativeOsVersion;	            	
	            }
	            else {
	                sb = sb.append(st.nextToken());
	                for (int i = 0; i < 2; ++i) {
	                    sb = sb.append("." + st.nextToken());
	                }
	            }
	            return sb.toString();
	        }
	        catch(Exception ex) {
	        	return nativeOsVersion;
	        }	                    
	    } else if(osname.equalsIgnoreCase("OSF1")) {
	        try {
	            // Only the first line of output is read. A missing line or any exception returns
	            // the native version.
	            Process p = Runtime.getRuntime().exec("/usr/sbin/sizer -v");
	            BufferedReader br =
	                new BufferedReader( new InputStreamReader(p.getInputStream()));
	            String os_ver = br.readLine();
	  
	            String match = " ";
	            br.close();
	            if (os_ver == null) {
	                return nativeOsVersion;
	            }
	            // The version is the fourth space-separated field
	            StringTokenizer st = new StringTokenizer(os_ver, " ");
	            // Five or more space-separated tokens are required, even though only the fourth
	            // one is used.
	            if (st.countTokens() < 5) {
	                return nativeOsVersion;	            	
	            }
	            else {
	                  for (int i = 0; i < 4; ++i) {
	                	  match = st.nextToken();
	                	  }
	                  // Only V5.1A and V5.1B are rewritten, to "5.1.1" and "5.1.2". Any other
	                  // fourth token is returned as read, including its leading "V".
	                  if (match.equals("V5.1A"))
	                	  {match = "5.1.1";}
	                  else if (match.equals("V5.1B"))
	                	  {match = "5.1.2";}
	                  }
	            return match;
	        	}
	        catch(Exception ex) {
	        	return nativeOsVersion;
	        		}
	    	}else{
		    // NOTE: Strip off anything after a dash, and just return the
		    //       numeric portion. Any non-valid character (i.e., not 0-9
		    //       or '.') is removed as well.
		    int idx = nativeOsVersion.indexOf("-");
		    // With idx > 0, a dash in the first position is not treated as a separator. For
		    // example, "2.6.9-42.ELsmp" keeps "2.6.9".
		    String version = ( idx > 0 ) ? nativeOsVersion.substring(0, idx) : nativeOsVersion;
		    // Find and remove any invalid characters from version.
		    for (int i = 0; i < version.length(); ++i) {
		      if (VALID_VERSION_CHARS.indexOf(version.charAt(i) + "") < 0) {
		        // An invalid character was found! Remove it.
		        version = version.substring(0, i) + version.substring(i + 1);
		        // Step back so the character shifted into position i is checked too. Without this,
		        // the second of two adjacent invalid characters would survive. For example,
		        // "V5.2a" becomes "5.2".
		        i--;
		      }
		    }
		    
		    // Clean up version string.
			if (version.startsWith(".")) {
			  // Only one leading dot and one trailing dot are removed, so "..5" becomes ".5".
			  version = version.substring(1);
			}
			if (version.endsWith(".")) {
			  version = version.substring(0, version.length() - 1);
			}
			return version;
	    }
	  }
}
