package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;

public class Version implements Comparable, Serializable
{

   static final long serialVersionUID = -5091471898052306319L;

   /**
    * -1 marks a missing part, and every part must be -1 or greater.
    */
   public static final int NOT_SPECIFIED = -1;

   public static final Version ANY_VERSION = new Version(NOT_SPECIFIED,
                                                         NOT_SPECIFIED,
                                                         NOT_SPECIFIED,
                                                         NOT_SPECIFIED);

   private int major;
   private int minor;
   private int patch;
   private int build;

   public Version (int major,
                   int minor,
                   int patch,
                   int build)
   {
      // Parts are set from build up to major on purpose. A NOT_SPECIFIED part overwrites every
      // part to its right, and setting the rightmost parts first lets that overwrite win. For
      // example, new Version(2, -1, 5, 7) ends as 2.-1.-1.-1 and prints as 2.
      if (!setBuild(build)) {
         throw new IllegalArgumentException("Invalid build version.");
      }
      if (!setPatch(patch)) {
         throw new IllegalArgumentException("Invalid patch version.");
      }
      if (!setMinor(minor)) {
         throw new IllegalArgumentException("Invalid minor version.");
      }
      if (!setMajor(major)) {
         throw new IllegalArgumentException("Invalid major version.");
      }
   }

   /**
    * @see Comparable#compareTo(Object)
    */
   public int compareTo (Object object)
   {
      Version version = (Version) object;
      // Orders by major, then minor, then patch, then build. NOT_SPECIFIED (-1) sorts below 0, so
      // ANY_VERSION is lower than any fully given version. A non-Version argument throws
      // ClassCastException.
      int result = this.getMajor() - version.getMajor();
      if (result == 0) {
         result = this.getMinor() - version.getMinor();
         if (result == 0) {
            result = this.getPatch() - version.getPatch();
            if (result == 0) {
               result = this.getBuild() - version.getBuild();
            }
         }
      }
      return result;
   }

   /**
    * @see Object#equals(Object)
    */
   public boolean equals (Object object)
   {
      if (object instanceof Version) {
         Version version = (Version) object;
         return ((version.getMajor() == this.getMajor()) && (version.getMinor() == this.getMinor())
            && (version.getPatch() == this.getPatch()) && (version.getBuild() == this.getBuild()));
      }
      return false;
   }

   /**
    * @return the build
    */
   public int getBuild ()
   {
      return build;
   }

   /**
    * @return the major
    */
   public int getMajor ()
   {
      return major;
   }

   /**
    * @return the minor
    */
   public int getMinor ()
   {
      return minor;
   }

   /**
    * @return the patch
    */
   public int getPatch ()
   {
      return patch;
   }

   /**
    * @return BitWise ^ of fields
    */
   public int hashCode ()
   {
      return this.major ^ this.minor ^ this.patch ^ this.build;
   }

   /**
    * @param version
    * @return true if possible to compare
    */
   public boolean isComparable (Version version)
   {
      boolean isComparable = false;
      // check major of both have version-info, else return true
      if (this.getMajor() != NOT_SPECIFIED && version.getMajor() != NOT_SPECIFIED) {
         // major numbers both present, check for equality
         if (this.getMajor() == version.getMajor()) {
            // major numbers equal -> check if any minor number not present
            if (this.getMinor() == NOT_SPECIFIED || version.getMinor() == NOT_SPECIFIED) {
               isComparable = true;
            }
            else {
               // minor numbers present, check for equality
               if (this.getMinor() == version.getMinor()) {
                  // minor numbers equal -> check if any patch number not present
                  if (this.getPatch() == NOT_SPECIFIED || version.getPatch() == NOT_SPECIFIED) {
                     isComparable = true;
                  }
                  else {
                     // patch numbers present, check for equality
                     if (this.getPatch() == version.getPatch()) {
                        // patch numbers equal -> check if any build number not present
                        if (this.getBuild() == NOT_SPECIFIED || version.getBuild() == NOT_SPECIFIED) {
                           isComparable = true;
                        }
                        else {
                           // build numbers present, check for equality
                           if (this.getBuild() == version.getBuild()) {
                              isComparable = true;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      else {
         isComparable = true;
      }
      return isComparable;
   }

   /**
    * A value of NOT_SPECIFIED represents any version.
    * @param build number
    * @return true if build is not less than NOT_SPECIFIED
    */
   private boolean setBuild (int build)
   {
      boolean isValid = false;
      if (build >= NOT_SPECIFIED) {
         this.build = build;
         isValid = true;
      }
      return isValid;
   }

   /**
    * A value of NOT_SPECIFIED represents any version and also
    * sets all numbers to its right to NOT_SPECIFIED.
    * @param major
    * @return true if major is not less than NOT_SPECIFIED
    */
   private boolean setMajor (int major)
   {
      boolean isValid = false;
      if (major >= NOT_SPECIFIED) {
         this.major = major;
         isValid = true;
      }
      // Clears minor, and through setMinor and setPatch also patch and build, so no given part
      // ever follows an unspecified one.
      if (major == NOT_SPECIFIED) {
         setMinor(major);
      }
      return isValid;
   }

   /**
    * A value of NOT_SPECIFIED represents any version and also
    * sets all numbers to its right to NOT_SPECIFIED.
    * @param minor
    * @return true if minor is not less than NOT_SPECIFIED
    */
   private boolean setMinor (int minor)
   {
      boolean isValid = false;
      if (minor >= NOT_SPECIFIED) {
         this.minor = minor;
         isValid = true;
      }
      if (minor == NOT_SPECIFIED) {
         setPatch(minor);
      }
      return isValid;
   }

   /**
    * A value of NOT_SPECIFIED represents any version and also
    * sets the build number to NOT_SPECIFIED.
    * @param patch
    * @return true if patch is not less than NOT_SPECIFIED
    */
   private boolean setPatch (int patch)
   {
      boolean isValid = false;
      if (patch >= NOT_SPECIFIED) {
         this.patch = patch;
         isValid = true;
      }
      if (patch == NOT_SPECIFIED) {
         setBuild(patch);
      }
      return isValid;
   }

   public String toString ()
   {
      StringBuffer buffer = new StringBuffer();
      if (this.getMajor() != NOT_SPECIFIED) {
         buffer.append(this.getMajor());
         if (this.getMinor() != NOT_SPECIFIED) {
            buffer.append(".").append(this.getMinor());
            if (this.getPatch() != NOT_SPECIFIED) {
               buffer.append(".").append(this.getPatch());
               if (this.getBuild() != NOT_SPECIFIED) {
                  buffer.append(".").append(this.getBuild());
               }
            }
         }
      }
      else {
         // An unspecified major prints as -1. Parts after the first unspecified one are never
         // printed, so 3.0.-1.-1 prints as 3.0.
         buffer.append(NOT_SPECIFIED);
      }
      return buffer.toString();
   }
}
