/*
 * Holds the connection details of one simulated host as plain strings and turns them into the
 * deploy types when asked. The IP and hostname become a SystemId, the credentials a Login, and the
 * OS name and version an OperatingSystem; a SystemEnvironment combines all three. Parsing is
 * lenient, so a malformed IP or version yields zero parts instead of an exception. The static
 * getOSType and getOSVersion apply the same OS mapping to strings that no instance holds.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.util.IPUtil;

import java.util.StringTokenizer;

// This class contains all the info needed for IDT
// to be able to talk to the HostAgent
public class SimHostInfo {
    /**
     * The fields are public and can be changed; isWin is computed only in the constructors, so
     * changing os later does not update it.
     */
    public String hostname;
    public String ip;
    public String haver;
    public String user;
    public String password;
    public String os;
    public String osVer;
    public boolean isWin;
    public String failaction;
    public String failstep;
    public String warning;


	/**
	 * The OS name must not be null, since it is lowercased here. isWin is set when the name
	 * contains "win" in any case, e.g. "Windows 2000" gives true. The warning starts empty.
	 */
	public SimHostInfo (String host, String ip, String haver,
						String user, String pass, String os, String osVer, 
						String failaction, String failstep) {
		this.hostname=host;
		this.ip=ip;
		this.haver=haver;
		this.user=user;
		this.password=pass;
		this.os=os;	
		this.osVer=osVer;
		this.failaction=failaction;
		this.failstep=failstep;	
		warning="";	
		
		boolean isWin=false;
		if ( os.toLowerCase().indexOf("win") != -1 ) {
  			isWin=true;
  		} else {
  			isWin=false;
  		}
  		
		this.isWin=isWin;										
	}


	/**
	 * Same as the nine-argument constructor, but keeps the given warning.
	 */
	public SimHostInfo (String host, String ip, String haver,
						String user, String pass, String os, String osVer, 
						String failaction, String failstep, String warning) {
		this.hostname=host;
		this.ip=ip;
		this.haver=haver;
		this.user=user;
		this.password=pass;
		this.os=os;	
		this.osVer=osVer;
		this.failaction=failaction;
		this.failstep=failstep;				
		this.warning=warning;
		
		boolean isWin=false;
		if ( os.toLowerCase().indexOf("win") != -1 ) {
  			isWin=true;
  		} else {
  			isWin=false;
  		}
  		
		this.isWin=isWin;										
	}
								
	public String getHostname() {
		return hostname;
	} 
	public String getIP() {
		return ip;
	}
	public byte [] getIPByte() {
		// Four zero bytes are returned for a null or empty IP, and also when parsing throws, since
		// the catch leaves this default in place.
		byte [] ipbyte = {0x0,0x0,0x0,0x0};
		if ( ip == null || ip.length()<1 )
							return ipbyte;
					
		try {
			ipbyte = IPUtil.parseIpAddress(ip);
		} catch (Exception e) {						
		}
					
		return ipbyte;
	}

	
	public String getHostagentVersion() {
		return haver;
	}

	public String getUsername() {
		return user;
	}

	public String getPassword() {
		return password;
	}	
	public String getOS() {
		return os;
	}
	public String getOSVersionString() {
		return osVer;
	}
	public boolean isWindows() {
		return isWin;
	}
	
	public String getFailAction() {
		return failaction;
	}
	public String getFailStep() {
		return failstep;
	}
	public String getWarning() {
		return warning;
	}

	public SystemId getSystemId() {		
		SystemId sys=new SystemId(getIPByte(), hostname);
		return sys;
	}

	public Login getLogin() {
		Login log = new Login(user, password);
		return log;
	}

	public Version getHAVersion() {
		int ver0=0, ver1=0, ver2=0, ver3=0;
		Version ver = new Version(ver0, ver1, ver2, ver3);
		if ( haver==null || haver.length()<1 )
						return ver;
						
		try {

			StringTokenizer st = new StringTokenizer(haver, ".");			
			ver0=(Integer.valueOf(st.nextToken())).intValue();	
			ver1=(Integer.valueOf(st.nextToken())).intValue();	
			ver2=(Integer.valueOf(st.nextToken())).intValue();	
			ver3=(Integer.valueOf(st.nextToken())).intValue();						
		} catch (Exception e) {
			
		}
		
		ver = new Version(ver0, ver1, ver2, ver3);
				
		return ver;
	}

   	public Version getOSVersion() {
		int ver0=0, ver1=0, ver2=0, ver3=0;
		Version ver = new Version(ver0, ver1, ver2, ver3);
		if ( osVer==null || osVer.length()<1 )
						return ver;
						
		StringTokenizer st = new StringTokenizer(osVer, ".");			
		String cur="";
		
		// Unlike getHAVersion, each token is parsed on its own, so a bad part only zeroes itself,
		// e.g. "5.x.2" gives 5.0.2.0.
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver0=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}	
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver1=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver2=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver3=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}				
		
					
		ver = new Version(ver0, ver1, ver2, ver3);				
		return ver;
	}	


	public OperatingSystem getOperatingSystem() {		
		String ostype = "UNKNOWN";
		String osplat = "UNKNOWN";		
		
		// The first match wins, so the order matters. "linux" is tested before the broader "ux"
		// because "linux" also contains "ux". A name that matches none of the tests stays UNKNOWN,
		// with the platform UNKNOWN.
		if ( os.toLowerCase().indexOf("win") != -1 ) {
			ostype="Windows_NT";
		} else if ( os.toLowerCase().indexOf("unix") != -1 ) {
			ostype="HP-UX";
			osplat="PA-RISC";
		} else if ( os.toLowerCase().indexOf("linux") != -1 ) {
			ostype="Linux";		
		} else if ( os.toLowerCase().indexOf("ux") != -1 ) {
			ostype="HP-UX";
			osplat="PA-RISC";
		} else if ( os.toLowerCase().indexOf("sol") != -1 ) {
			ostype="SunOS";
			osplat="SPARC";
		} else if ( os.toLowerCase().indexOf("aix") != -1 ) {
			ostype="AIX";
		} else if ( os.toLowerCase().indexOf("net") != -1 ) {
			ostype="Netware";
			osplat="IA-64";
		} else if ( os.toLowerCase().indexOf("tru") != -1 ) {
			ostype="OSF1";
			osplat="IA-64";
		}
		
		OperatingSystem sys = new OperatingSystem(ostype, osplat, getOSVersion());
		
		return sys;
	}

	public SystemEnvironment getSystemEnvironment()	{	
		// Builds a new SystemId, Login and OperatingSystem on each call from the current field
		// values.
		SystemEnvironment env = new SystemEnvironment(getSystemId(), getLogin(), getOperatingSystem());
		return env;
	}
	
	
	/**
	 * Static form of getOperatingSystem for a given name and version string; osname must not be
	 * null.
	 */
	public static OperatingSystem getOSType(String osname, String osver ) {		
		String ostype = "UNKNOWN";
		String osplat = "UNKNOWN";		
		
		if ( osname.toLowerCase().indexOf("win") != -1 ) {
			ostype="Windows_NT";
		} else if ( osname.toLowerCase().indexOf("unix") != -1 ) {
			ostype="HP-UX";
			osplat="PA-RISC";
		} else if ( osname.toLowerCase().indexOf("linux") != -1 ) {
			ostype="Linux";		
		} else if ( osname.toLowerCase().indexOf("ux") != -1 ) {
			ostype="HP-UX";
			osplat="PA-RISC";
		} else if ( osname.toLowerCase().indexOf("sol") != -1 ) {
			ostype="SunOS";
			osplat="SPARC";
		} else if ( osname.toLowerCase().indexOf("aix") != -1 ) {
			ostype="AIX";
		} else if ( osname.toLowerCase().indexOf("net") != -1 ) {
			ostype="Netware";
			osplat="IA-64";
		} else if ( osname.toLowerCase().indexOf("tru") != -1 ) {
			ostype="OSF1";
			osplat="IA-64";
		}
		
		OperatingSystem sys = new OperatingSystem(ostype, osplat, getOSVersion(osver));
		
		return sys;
	}

	
  	/**
  	 * Same per-token parsing as the instance getOSVersion, applied to the argument; a null or
  	 * empty string gives 0.0.0.0.
  	 */
  	public static Version getOSVersion(String osVer) {
		int ver0=0, ver1=0, ver2=0, ver3=0;
		Version ver = new Version(ver0, ver1, ver2, ver3);
		if ( osVer==null || osVer.length()<1 )
						return ver;
						
		StringTokenizer st = new StringTokenizer(osVer, ".");			
		String cur="";
		
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver0=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}	
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver1=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver2=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}
		if ( st.hasMoreTokens() ) {
				cur=st.nextToken();
				try {
					ver3=(Integer.valueOf(cur)).intValue();	
				} catch (Exception e) {
					
				}
		}				
		
					
		ver = new Version(ver0, ver1, ver2, ver3);				
		return ver;
	}
	

}
