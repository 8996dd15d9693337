package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Warning implements Comparable, Serializable
{

   static final long serialVersionUID = -683467573201430333L;

   public static final int INFO = 0;

   public static final int WARNING = 1;

   public static final int CRITICAL = 2;

   public static final String UNKNOWN = "UNKNOWN";

   /**
    * These are shared instances with an empty description and no bundle name, so getMessage falls
    * back to the description.
    */
   public static final Warning ACTION_CANCELED = new Warning("CANCELED", WARNING);

   public static final Warning ACTION_ABORTED = new Warning("ABORTED", CRITICAL);

   /**
    * Created with the object so that setDescription and addDescription can lock on it from the
    * constructor onward.
    */
   private StringBuffer description = new StringBuffer();
   private String type;
   private int severity;
   private Object[] messageFields;
   private String bundleName;

   /**
    * Calls Warning(type, "", severity)
    * since no description.
    */
   public Warning (String type,
                   int severity)
   {
      this(type, "", severity);
   }

   /**
    * Creates a warning with no message bundle.
    */
   public Warning (String type,
                   String description,
                   int severity)
   {
      // setType must run before setIsSeverity, which locks on this.type. With type still null,
      // that synchronized block would throw NullPointerException.
      if (!setType(type)) {
         throw new IllegalArgumentException("Invalid type.");
      }
      if (!setDescription(description)) {
         throw new IllegalArgumentException("Invalid description.");
      }
      if (!setIsSeverity(severity)) {
         throw new IllegalArgumentException("Invalid severity");
      }
   }

   /**
    * Creates a warning whose message is looked up by type in the given resource bundle
    * and formatted with the message fields.
    */
   public Warning (String type,
                   Object[] messageFields,
                   String bundleName,
                   String description,
                   int severity)
   {
      if (!setType(type)) {
         throw new IllegalArgumentException("Invalid type.");
      }
      if (!setBundleName(bundleName)) {
         throw new IllegalArgumentException("Invalid bundle name");
      }
      if (!setMessageFields(messageFields)) {
         throw new IllegalArgumentException("Invalid message fields");
      }
      if (!setDescription(description)) {
         throw new IllegalArgumentException("Invalid description.");
      }
      if (!setIsSeverity(severity)) {
         throw new IllegalArgumentException("Invalid severity");
      }
   }

   /**
    * Append aDescription to the description StringBuffer
    * 
    * @param aDescription to append
    * @return true if param not null
    */
   public boolean addDescription (String aDescription)
   {
      // Locks on the buffer, so appends from several threads do not interleave within one call.
      synchronized (this.description) {
         if (aDescription != null) {
            this.description.append(aDescription);
            return true;
         }
         return false;
      }
   }

   /**
    * inform if other Warning represents same warning.
    *  Warnings dependant on type and severity.
    * 
    * @see Comparable#compareTo(Object)
    * @return 0 if equal, difference of severities if they differ, else comparison of types.
    */
   public int compareTo (Object otherWarning)
   {
      // Orders by severity first, then by type; description, bundle and message fields play no
      // part. For example, CRITICAL against INFO gives 2 - 0 = 2. A non-Warning argument throws
      // ClassCastException.
      Warning other = (Warning) otherWarning;
      int compareValue = 0;
      // check severity equality...
      if (this.getSeverity() != other.getSeverity()) {
         // diff severity!!
         return this.getSeverity() - other.getSeverity();
      }
      compareValue = this.getType().compareTo(other.getType());
      return compareValue;
   }

   /**
    * @see Object#equals(Object)
    */
   public boolean equals (Object otherObject)
   {
      boolean equal = false;
      // instanceof is checked first, so compareTo never sees a non-Warning. Two warnings with the
      // same type and severity are equal whatever their descriptions.
      if ((otherObject instanceof Warning) && (this.compareTo(otherObject) == 0)) {
         equal = true;
      }
      return equal;
   }

   /**
    * Can be used to localize the message. If this value is null
    * then the localization can just fallback to getDescription();
    * 
    * @return Resource Bundle Name
    */
   public String getBundleName ()
   {
      return this.bundleName;
   }

   /**
    * Returns The Description of the warning.
    * 
    * @return The description.
    */
   public String getDescription ()
   {
      synchronized (this.description) {
         return description.toString();
      }
   }

   /**
    * Returns the localized message of the warning.
    * 
    * @return The formatted bundle message, or the description if it cannot be built.
    */
   public String getMessage ()
   {
      // Each catch falls back to the plain description. MissingResourceException covers a missing
      // bundle or a missing key named by type. NullPointerException covers a null bundleName, as
      // with the first two constructors. IllegalArgumentException covers bundle text that is not a
      // valid MessageFormat pattern.
      try {
         ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
         String key = bundle.getString(type);
         return MessageFormat.format(key, messageFields);
      }
      catch (MissingResourceException exception) {
         return getDescription();
      }
      catch (NullPointerException exception) {
         return getDescription();
      }
      catch (IllegalArgumentException exception) {
         return getDescription();
      }
   }

   /**
    * Fields used to populate formatted message bundle string.
    * 
    * @return array or null.
    */
   public Object[] getMessageFields ()
   {
      return messageFields;
   }

   /**
    * @see Warning#INFO
    * @see Warning#WARNING
    * @see Warning#CRITICAL
    */
   public int getSeverity ()
   {
      synchronized (this.type) {
         return this.severity;
      }
   }

   public String getType ()
   {
      synchronized (this.type) {
         return this.type;
      }
   }

   public int hashCode ()
   {
      return getType().hashCode() ^ getSeverity();
   }

   /**
    * convenience
    * 
    * @return true if severity is CRITICAL
    */
   public boolean isCritical ()
   {
      return (this.getSeverity() == CRITICAL);
   }

   /**
    * convenience
    * 
    * @return true if severity is INFO
    */
   public boolean isInformational ()
   {
      return (this.getSeverity() == INFO);
   }

   /**
    * convenience
    * 
    * @return true if severity is WARNING
    */
   public boolean isWarning ()
   {
      return (this.getSeverity() == WARNING);
   }

   /**
    * Bundle name, must not be NULL
    * 
    * @see #getBundleName()
    */
   private boolean setBundleName (String bundleName)
   {
      if (bundleName != null) {
         this.bundleName = bundleName;
         return true;
      }
      return false;
   }

   /**
    * Fields for populating formatted message bundle string.
    * 
    * @see #getMessageFields()
    */
   private boolean setMessageFields (Object[] messageFields)
   {
      boolean success = true;
      if (messageFields != null) {
         for (int x = 0; x < messageFields.length; x++) {
            // Rewrites the caller's own array: null becomes an empty string and anything else
            // becomes its toString(), so afterwards every field is a String. The array is then
            // kept by reference.
            messageFields[x] = (messageFields[x] == null) ? "" : messageFields[x].toString();
         }
         if (success) {
            this.messageFields = messageFields;
         }
      }
      else { // allow setting fields to null.
         this.messageFields = null;
      }
      return success;
   }

   /**
    * @see #getType()
    */
   private boolean setType (String type)
   {
      if (type != null) {
         this.type = type;
         return true;
      }
      return false;
   }

   /**
    * Replace this.description with description
    * 
    * @see #addDescription(String)
    */
   private boolean setDescription (String description)
   {
      if (description != null) {
         synchronized (this.description) {
            this.description.setLength(0);
            this.description.append(description);
         }
         return true;
      }
      return false;
   }

   /**
    * @see #getSeverity()
    */
   private boolean setIsSeverity (int isSeverity)
   {
      synchronized (this.type) {
         if (isSeverity >= INFO && isSeverity <= CRITICAL) {
            this.severity = isSeverity;
            return true;
         }
         else {
            return false;
         }
      }
   }

   /**
    * Format:
    * INFO:<TYPE>: '<description_string>'
    * WARNING:<TYPE>: '<description_string>'
    * CRITICAL:<TYPE>: '<description_string>'
    * UNKNOWN:<TYPE>: '<description_string>'
    */
   public String toString ()
   {
      StringBuffer buffer = new StringBuffer();
      // Any severity other than the three constants prints as UNKNOWN.
      switch (this.getSeverity()) {
         case INFO:
            buffer.append("INFO");
            break;
         case WARNING:
            buffer.append("WARNING");
            break;
         case CRITICAL:
            buffer.append("CRITICAL");
            break;
         default:
            buffer.append(UNKNOWN);
      }
      buffer.append(":");
      buffer.append(this.getType()).append(": '");
      buffer.append(this.getDescription()).append("'");
      return buffer.toString();
   }
}
