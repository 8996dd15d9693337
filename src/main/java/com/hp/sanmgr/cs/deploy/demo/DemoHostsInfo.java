/*
 * Answers host questions from a host list property file that is loaded once into a shared static
 * database and looked up by host name. Every public method first loads the file if that has not
 * yet happened, then reads one host's entry through getHostPropertyDB and returns a field, a
 * parsed address, a SystemId or a full SystemEnvironment. All methods are static synchronized, so
 * loading and lookups share one class lock. An unknown host, or a file that failed to load, gives
 * null or false rather than an exception.
 */
package com.hp.sanmgr.cs.deploy.demo;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class DemoHostsInfo {

			
		/**
		 * Stays null until a load succeeds; the public methods test it to decide whether to load.
		 */
		private static PropertyDB demoHostDB = null;
		
		private static String OSTYPE_NAME = "OSTYPE";
		private static String OSID_NAME = "OSID";
		private static String OSIDMIN_NAME = "OSIDMIN";
		private static String IP_NAME = "IP";
		private static String USER_NAME = "USER";
		private static String PASSWORD_NAME = "PASSWORD";
		
		private static String PLATFORM_NAME = "PLATFORM";
		
		// lazily loads the demo host list
		private static synchronized void initDemoHostsInfo()
		{
			
			String dbPath = ".\\config\\hostlist.prp";
			
			// Guards against reloading, since callers may race to this point before taking the
			// lock.
			if(demoHostDB != null)
				return;
			
			// If reading fails, demoHostDB stays null, so the next public call tries to load
			// again.
			try {
                // The path is relative to the process working directory.
                demoHostDB = new PropertyDB(new File("./config/hostlist.prp"));
            } 
			catch (IOException e) 
            {
                e.printStackTrace();
                return;
            }
            
            Vector v = demoHostDB.getSubkeys(null);
            
            String host;
            Iterator itr = v.iterator();
            while(itr.hasNext())
            {
            	host = (String) itr.next();
            	
            }
		}
		
		
		/**
		 * When the host is unknown or has no IP entry, the id is built from a zero-filled
		 * four-byte address.
		 */
		public static synchronized SystemId getSystemId(String name)
		{
			byte[] ip = getHostIP(name);
			if(ip == null){
				ip = new byte[4];
				ip[0] = 0;
				ip[1] = 0;
				ip[2] = 0;
				ip[3] = 0;
			}
			return new SystemId(ip,name); 		
		}
		
		/*returns a system ID corresponding to the host with the  
		* given name
		*/
		public static synchronized SystemId getSystemId(HostStatus host)
		{
			return getSystemId(host.getHostName());
		}

		private static synchronized PropertyDB getHostPropertyDB(String host)
		{
			// The name is upper-cased before lookup, so "server1" and "SERVER1" find the same
			// entry.
			String hostAdjusted = host.toUpperCase();
			
			if(demoHostDB != null && demoHostDB.existsKey(hostAdjusted))
			{
				return  demoHostDB.getSubkeyDB(hostAdjusted);
			}
			
			return null;
		}
		
		public static synchronized boolean authenticateHost(String user, String password, String host)
		{
	
			if(demoHostDB == null)
				initDemoHostsInfo();
	
			PropertyDB hostDB = getHostPropertyDB(host);
			
			if(hostDB == null)
				return false;

			
			String hostUsr = hostDB.getString( null, USER_NAME);
			String hostPass = hostDB.getString(null, PASSWORD_NAME);
			
			// The user name is matched ignoring case but the password must match exactly; a
			// missing stored user makes the check false.
			if(user.equalsIgnoreCase(hostUsr)
			&& password.equals(hostPass))
				return true;
			else
				return false;
											
		}
		
		
		public static synchronized String getHostOSType(String host)
		{
		
			if(demoHostDB == null)
				initDemoHostsInfo();
	
			PropertyDB hostDB = getHostPropertyDB(host);
			
			if(hostDB == null)
				return null;

			
			return hostDB.getString(null,OSTYPE_NAME);
			
		}
		
		
		public static synchronized String getHostOSID(String host)
		{
		
			if(demoHostDB == null)
				initDemoHostsInfo();
	
			PropertyDB hostDB = getHostPropertyDB(host);
			
			if(hostDB == null)
				return null;

			
			return hostDB.getString(null,OSID_NAME);	
		}
		

		public static synchronized byte[] getHostIP(String host)
		{
			
			byte[] ip = new byte[4];
			
			if(demoHostDB == null)
				initDemoHostsInfo();
	
			PropertyDB hostDB = getHostPropertyDB(host);
			
			if(hostDB == null)
				return null;
			
			String ipStr = hostDB.getString(null,IP_NAME);
			String[] ipHolder = new String[4];


			if(ipStr == null)
				return null;
			
			int ipPos = 0;
			int ipStart = 0;
			
			// parse the dotted address; octets above 127 wrap into signed bytes
			for(int i = 0; i < ipStr.length(); i++)
			{
				if (ipStr.charAt(i)=='.')
				{
					ip[ipPos] = (byte) Integer.parseInt(ipStr.substring(ipStart,i));
					ipStart = i+1;
					ipPos++;
					if(ipPos == 3)
					{
						ip[ipPos] = (byte) Integer.parseInt(ipStr.substring(ipStart,ipStr.length()));
						break;
					}
					else
						continue;
				}
			}
		
			
			return ip;
			
		}
		
		/* Returns the SystemEnvironment information of the 
		* host with name equivalent to 'host'.
		*
		* This is a dummy function that emulates builder functionality
		* for testing purposes.
		*/
		public static synchronized SystemEnvironment getHostSystemEnvironment(String host)
		{
			if(demoHostDB == null)
				initDemoHostsInfo();
	
			PropertyDB hostDB = getHostPropertyDB(host);
			
			if(hostDB == null)
				return null;
			String IP = hostDB.getString(null, IP_NAME);
			String OS_Type = hostDB.getString(null, OSTYPE_NAME);
			String OS_v_major = hostDB.getString(null, OSID_NAME);
			String OS_v_minor = hostDB.getString(null, OSIDMIN_NAME);
			String platform = hostDB.getString(null, PLATFORM_NAME);
			String user = hostDB.getString(null, USER_NAME);
			String password = hostDB.getString(null, PASSWORD_NAME);

			Login aLogin = new Login(user,password);
	
			SystemId sysId = null;
			
			// If the SystemId constructor rejects the address, sysId stays null and the
			// environment is built without an id.
			try{
				sysId = new SystemId(getHostIP(host),host);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			// Both OS id fields must be present and numeric, or parseInt throws
			// NumberFormatException.
			Version ver = new Version(
								Integer.parseInt(OS_v_major),
								Integer.parseInt(OS_v_minor),
								-1,
								-1);
			OperatingSystem anOS = new OperatingSystem(OS_Type,platform,ver);
			return 	new SystemEnvironment(sysId, aLogin, anOS);
		}
}
