package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The WindowsToolUtil class is an utility class that contains certain
 * helper methods used by the Windows tools.
 */
public abstract class WindowsToolUtil {

    /**
     * Private constructor to prevent instantiation.
     */
    private WindowsToolUtil() {}

    /**
     * Finds and returns the full hostname of the given system. If no
     * fully qualified hostname exists, the input will be returned.
     * @param hostName Name of the host to check for.
     * @return Full host name if found.
     */
    private static String getFullHostName(String hostName) {
        try{
            // Only the first resolved address is used. On UnknownHostException, or if nothing
            // resolves, the input name is returned unchanged. getCanonicalHostName may give back
            // the textual address when no name can be found.
            InetAddress[] inets =InetAddress.getAllByName(hostName);
		    if(inets.length>0){
			    String fullHostName = inets[0].getCanonicalHostName();
			    if(fullHostName!=null) return fullHostName;
		    }
        }catch (UnknownHostException ex){}
	    return hostName;
    }

    /**
     * Generates a list of login pairs for a SystemEnvironment
     * that will be used for windows services: the given login, then,
     * unless it already names a domain, the login prefixed with the
     * short host name and with the full host name.
     * @param system SystemEnvironment with login to parse.
     * @return List of logins to try.
     */
    public static Login[] getLogins(SystemEnvironment system){
        SystemId systemId = system.getId();
        Login userLogon = system.getLogin();
        String hostName  =systemId.getHostName();
	    String shortName = getShortHandHostName(hostName);
	    // A backslash in the user name marks a domain login. Only that exact login is then tried.
	    boolean domainUser = userLogon.getUserName().indexOf("\\")>=0;
	    // Size is 1 for a domain login, else 3. For example, user "admin" on host
	    // "blade2.lab.example" gives "admin", "blade2\admin" and the canonical name followed by
	    // "\admin". All three share one password.
	    Login[] logins = new Login[domainUser?1:3];
	    logins[0]=userLogon;
	    if(!domainUser){
		    logins[1] = new Login(new StringBuffer(
            shortName).append("\\").append(
            userLogon.getUserName()).toString(), userLogon.getPassword());
		    logins[2]=new Login(
            new StringBuffer(getFullHostName(hostName)).append("\\").append(
            userLogon.getUserName()).toString(), userLogon.getPassword());
        }
	    return logins;
    }

    /**
     * Reduces long hostname to the short hostname variation,
     * which is typically the first part of the hostname.
     * Ex: blade.domain becomes blade.
     * If no '.' is present, the original string is returned.
     * @param hostName Name of host to parse (ex: blade2.lab.example)
     * @return Short-handed host name (ex: blade2)
     */
    private static String getShortHandHostName(String hostName) {
        // Only have shorthand if a '.' is present.
        if(hostName.indexOf(".")<0) return hostName;

        return hostName.substring(0,hostName.indexOf("."));
    }

}
