package com.hp.sanmgr.cs.deploy.common;

import com.hp.sanmgr.cs.deploy.common.util.CommonParser;

import java.io.Serializable;

/**
 * uniquely identifies a system. Not a system Address
 */
public class SystemId implements Serializable
{

   static final long serialVersionUID = 1887606067452204904L;

   private static final int ADDRESS_LENGTH = 4;

   private byte[] ipAddress;
   private String hostName;

   /**
    * Create with an IP Address and a host name
    */
   public SystemId (byte[] ipAddress,
                    String hostName)
   {
      // The array must exist before setIpAddress runs, because that method copies into it rather
      // than keeping the caller's array.
      this.ipAddress = new byte[ADDRESS_LENGTH];
      if (!setIpAddress(ipAddress)) {
         throw new IllegalArgumentException("Invalid IP Address");
      }
      if (!setHostName(hostName)) {
         throw new IllegalArgumentException("Invalid hostname");
      }
   }

   /**
    * Create with just an IP Address
    */
   public SystemId (byte[] ipAddress)
   {
      this.ipAddress = new byte[ADDRESS_LENGTH];
      if (!setIpAddress(ipAddress)) {
         throw new IllegalArgumentException("Invalid IP Address");
      }
   }

   /**
    * Create with just a host name
    */
   public SystemId (String hostName)
   {
      // ipAddress stays null here, so isIpAddressSet() is false. equals then treats this id as
      // matching every other id that has no address.
      if (!setHostName(hostName)) {
         throw new IllegalArgumentException("Invalid hostname");
      }
   }

   /**
    * Check if both have same ip address, or both have none
    */
   public boolean equals (Object otherObject)
   {
      // Host names are never compared: ids with the same four bytes are equal whatever their
      // names.
      if (otherObject instanceof SystemId) {
         SystemId otherSystemId = (SystemId) otherObject;
         // Two SystemId objects are possibly equal only IF BOTH SystemId objects
         //  have IP Address set OR both have IP address not-set.
         // Equality also depends on the IP Address - see below...
         boolean isEqual = false;
         if (otherSystemId.isIpAddressSet() == this.isIpAddressSet()) {
            isEqual = true;
            if (this.isIpAddressSet()) {
               for (int x = 0; x < ipAddress.length; x++) {
                  if (ipAddress[x] != otherSystemId.getIpAddress()[x]) {
                     isEqual = false;
                  }
               }
            }
         }
         return isEqual;
      }
      return false;
   }

   /**
    * Convenience
    * @return hostname or empty String
    */
   public String getHostName ()
   {
      return (this.hostName != null) ? this.hostName : "";
   }

   public byte[] getIpAddress ()
   {
      // Returns the internal array, so writing into it changes this id and its hash code.
      return ipAddress;
   }

   /**
    * @return -blank if ipAddress not set
    *         -string representation of ip address (Ex. 203.0.113.11)
    */
   public String getIpAddressName ()
   {
      return (isIpAddressSet()) ? CommonParser.getIpAddressName(ipAddress) : "";
   }

   /**
    * Exclusive-or of the ip address bytes, or 0 if the ip address is not set
    */
   public int hashCode ()
   {
      // Worked example: bytes {10,0,0,1} give 10^0^0^1 = 11. Bytes are signed, so bytes above 127
      // can give a negative result.
      int result = 0;
      if (this.isIpAddressSet()) {
         for (int x = 0; x < ipAddress.length; x++) {
            result ^= this.ipAddress[x];
         }
      }
      return result;
   }

   /**
    * Convenience
    * @return true if hostname not null
    */
   public boolean isHostNameSet ()
   {
      return (this.hostName != null) ? true : false;
   }

   /**
    * Convenience
    * @return true if ipAddress not null
    */
   public boolean isIpAddressSet ()
   {
      return (this.ipAddress != null) ? true : false;
   }

   /**
    * Specified IpAddress is copied. A complete replacement is performed
    * 
    * @param address
    * @return true if address not null and address length equals 4
    */
   private boolean setIpAddress (byte[] address)
   {
      // Exactly four bytes are accepted; any other length is rejected and the constructor throws.
      if ((address != null) && address.length == ADDRESS_LENGTH) {
         System.arraycopy(address, 0, this.ipAddress, 0, address.length);
         return true;
      }
      return false;
   }

   /**
    * @return true if hostName is not null
    */
   private boolean setHostName (String hostName)
   {
      if (hostName != null) {
         this.hostName = hostName;
         return true;
      }
      return false;
   }

   public String toString ()
   {
      StringBuffer result = new StringBuffer();
      if (this.isHostNameSet()) {
         result.append(this.getHostName());
         if (this.isIpAddressSet()) {
            result.append("(");
            result.append(this.getIpAddressName());
            result.append(")");
         }
      }
      else if (this.isIpAddressSet()) {
         result.append(this.getIpAddressName());
      }
      else {
         result.append("unknown");
      }
      return result.toString();
   }
}
