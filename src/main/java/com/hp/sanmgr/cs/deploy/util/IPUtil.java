package com.hp.sanmgr.cs.deploy.util;

import com.hp.jcore.framework.JCoreFramework;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 *  Class Encapsulating IP Utilities
 */
public class IPUtil {

  private static char m_DNS_Delimitter = '.';
  private static String m_UnixResolvConf = "/etc/resolv.conf";

  public static String getLocalIp() {
    // A failed name lookup yields "", and InetAddress.getByName("") resolves to the loopback
    // address.
    return getIp(getLocalSysname());
  }

  /**
   * Returns the local host name, or "" on failure.
   */
  public static String getLocalSysname() {
    String system = "";
    try {
      system = JCoreFramework.getLocalHostName();
    }
    catch (SecurityException e) {
      System.err.println("ERROR in IPUtil.getLocalIp(): " + e.getMessage());
    }
    catch (Exception e) {
      System.err.println("ERROR in IPUtil.getLocalIp(): " + e.getMessage());
    }
    return system;
  }

  /****************************************************************
   *  getIp()
   */
  public static String getIp(String sysName) {
    String sysNameIp = "";
    try {

      sysNameIp = InetAddress.getByName(sysName).getHostAddress();

    } catch (UnknownHostException e) {
      // Falls back to the input, so an unresolvable name comes back unchanged instead of as an
      // address.
      sysNameIp = sysName;
      String errorMsg = new String(e.getMessage());
    } catch (Exception e) {
      sysNameIp = sysName;
      System.err.println("ERROR in IPUtil.getIp(): " + e.getMessage());
    }

    return sysNameIp;
  }

  /****************************************************************
   *  getSysName()
   */
  public static String getSysName(String IpName) {
    String sysName = "";
    try {
      sysName = InetAddress.getByName(IpName).getHostName();
    } catch (UnknownHostException e) {
      sysName = IpName;
      System.err.println("ERROR in IPUtil.getSysName(): " + e.getMessage());
    }
    catch (Exception e) {
      sysName = IpName;
      System.err.println("ERROR in IPUtil.getSysName(): " + e.getMessage());
    }

    return sysName;
  }

  /****************************************************************
   *  isIpNumber()
   */
  public static boolean isIpNumber(String name) {

    boolean isIpNumber = false;

    // Starts true so that an exception in the parenthesis check leaves the result false.
    boolean illegalChars = true;  // default to true so we'll bypass if parsing fails
    try {
      if (name == null || name.length() <= 0)
      {
        return isIpNumber;
      }
      try {
        if (name.indexOf("(")==-1 && name.indexOf(")")==-1) {
          illegalChars = false;  // only legal
        }
        else {
          isIpNumber = false;
          illegalChars = true;  // force exit above
        }
      } catch (Exception e) {
        String errorMsg = new String("\n Error parsing " + name + ": " + e.getMessage());
        System.err.println(errorMsg + " Authenticate.isIpNumber().illegalChars");
      }

      if (!illegalChars)
      {
        StringTokenizer subName = new StringTokenizer(name, ".");
        // StringTokenizer skips empty fields, so "1..2.3" counts 3 tokens and "1.2.3.4." counts 4
        // and passes.
        int numFields = subName.countTokens();
        if (numFields == 4) {
          try {
            String field = "";
            for (int kk=0; kk<4; kk++) {
              field = (String)subName.nextElement();
              // Each field must parse as an integer from 0 to 255.
              int value = Integer.parseInt(field);
              if (value < 0 || value > 255) {
                isIpNumber = false;
                break;
              }
              isIpNumber = true;
            }
           } catch (NumberFormatException ie) {
             isIpNumber = false;
           }
        }
        else {
          isIpNumber = false;
        }
      } // end if ! illegalChars
    } // end try
    catch (Exception e) {
      isIpNumber = false;
      System.err.println("\n Error in IPUtil.isIpNumber() parsing "  + name + ": " + e.getMessage());
    }
    return isIpNumber;

  }


  public static byte[] ipToBytes(String IP) {
    // Returned unchanged, as all zeros, for null, empty or non-numeric input.
    byte ipbyte[] = {0, 0, 0, 0};

    if (null == IP || IP.length() < 1) {
      return ipbyte;
    }

    if (!isIpNumber(IP)) {
      return ipbyte;
    }

    try {
      StringTokenizer st = new StringTokenizer(IP, ".");
      ipbyte[0] = (byte) Integer.parseInt(st.nextToken());
      ipbyte[1] = (byte) Integer.parseInt(st.nextToken());
      ipbyte[2] = (byte) Integer.parseInt(st.nextToken());
      ipbyte[3] = (byte) Integer.parseInt(st.nextToken());
    }
    catch (Exception e) {}

    return ipbyte;
  }

  /**
   * Parse an IP address of the form nnn.nnn.nnn.nnn, and return
   * a byte array for it (each field cast to a byte, as SystemId stores it).
   */
  public static byte[] parseIpAddress(String ipString)
    throws IllegalArgumentException
  {
    StringTokenizer tokenizer = new StringTokenizer(ipString, ".");
    if (tokenizer.countTokens() != 4) {
      throw new IllegalArgumentException("Wrong number of fields in IP address");
    }
    byte[] ipAddress = new byte[4];
    try {
      // loop over the 4 dot-separated fields
      for (int x = 0; x < 4; x++ ) {
        String numberField = tokenizer.nextToken();
        int number = Integer.parseInt(numberField);
        ipAddress[x] = (byte) number;
      }

      return ipAddress;
    }
    catch (NumberFormatException exception) {
      throw new IllegalArgumentException("Non-number field in IP address");
    }
  }

  /****************************************************************
   *  extractDomain()
   *  Returns the domain of the given string.
   *  If the param string is null or empty or "", returns the string
   *  without performing a search for "."
   *
   *  Assumes the given string has at least one period "."; if it doesn't,
   *  it can simply be returned.
   *
   */
  public static String extractDomain(String sysName) {

    // If param string is blank, nothing to do, just return
    if ((sysName == null) || sysName.length()==0 || sysName.indexOf(".")==-1 ) {
      return sysName;
    }
    String domain = sysName;
    try {
      int indx = sysName.indexOf(".");
      if (indx >= 0) {
        // The leading dot is kept: "host.example.com" gives ".example.com".
        domain = new String(sysName.substring(indx,  sysName.length()).trim());
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid name string");
    }
    return domain;
  }


  /****************************************************************
   *  trimDomainOff()
   *  Returns the system name w/o the domain of the given string.
   *  If the param string is null or empty or "", returns the string
   *  without performing a search for "."
   *
   *  Assumes the given string has at least one period "."; if it doesn't,
   *  it can simply be returned.
   *
   */
  public static String trimDomainOff(String sysName) {

    // If param string is blank, nothing to do, just return
    if ((sysName == null) || sysName.length()==0 || sysName.indexOf(".")==-1 ) {
      return sysName;
    }
    String system = sysName;
    try {
      int indx = sysName.indexOf(".");
      if (indx >= 0) {
        // "host.example.com" gives "host"; the guard above ensures a dot is present.
        system = new String(sysName.substring(0,indx).trim());
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid name string");
    }
    return system;
  }

} //end class IPUtil
