package com.hp.sanmgr.cs.deploy.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * LocalLog defines a simple file based logging mechanism.
 *
 */
public class LocalLog implements Serializable {

  /* log levels */
  // comments are logged with number equal to the log level or less
  // negative values are "special"

  public static final int STOPHEADER = -5;
  /**
   * Negative levels are never filtered by loggingLevel and each picks its own host-log layout.
   */
  public static final int STARTHEADER = -4;
  public static final int STOPACTION = -3;
  public static final int STARTACTION = -2;
  public static final int TEXT = -1;         // text/misc

  public static final int CRITICAL = 0;
  public static final int ERROR = 1;
  public static final int WARNING = 2;
  public static final int NOTE = 3;
  public static final int DEBUG = 4;

  public static final String  ENTRYTAG = "#==> ";  // entry tag for log file
  /**
   * Static, so shared by every LocalLog; each constructor taking a size and level overwrites them
   * for all existing logs too.
   */
  private static long  maxLogSize = 400000; // max default size - 400K
  private static int loggingLevel = LocalLog.DEBUG;
  private static boolean  isVerbose = true;

  private String logHeader;
  private String logFileName;
  private boolean isHostLog;

  private static String m_headerStart = "----------------------------Start Event------------------------------";
  private static String m_headerEnd =   "-----------------------------End Event-------------------------------";


  /**
   * Instantiates a default LocalLog Object  -NOTE this object
   * is primarily for debugging only.  Will use defaults: header =
   * general, file=general.log, max-size=zero (unlimited), log-level=2)
   */
  public LocalLog() {
    // Zero and 2 reset the shared size and level for every log, turning off resizing and dropping
    // NOTE and DEBUG entries everywhere.
    this("general", "general.log", 0, 2);
  } //end Constructor


  /**
   * Instantiates a LocalLog Object
   *
   * @param  hdr  String header to show as top line for each entry in log.
   * @param  filepath  String file path of file (file name) to which log information will be logged.
   * @param  maxs  long max size (in bytes) for the log file; a size of zero
   * indicates that the log will never be reduced.
   * @param  logLevel  int logging level identifier
   * @see #log
   */
  public LocalLog(String hdr, String filepath, long maxs, int logLevel) {
    logHeader = hdr;
    logFileName = filepath;
    maxLogSize = maxs;
    // note: static member variable!
    loggingLevel = logLevel;
    isHostLog = false;
  } //end Constructor

  public LocalLog(String hdr, String filepath, long maxs, int logLevel, boolean isHost) {
    logHeader = hdr;
    logFileName = filepath;
    maxLogSize = maxs;
    // note: static member variable!
    loggingLevel = logLevel;
    isHostLog = isHost;
  } // end Constructor

  /**
   * Instantiates a LocalLog Object; the static max size and log level are left unchanged.
   * @param  hdr  String header to show as top line for each entry in log.
   * @param  filepath  String file path of file (file name) to which log information will be logged.
   * @param  isHost  Boolean identifies if this log is for a particular host so a format ofthe entries is more readable.
   */
  public LocalLog(String hdr, String filepath, boolean isHost) {
    // Leaves the shared size and level as they are.
    logHeader = hdr;
    logFileName = filepath;
    isHostLog = isHost;
  } // end Constructor

  /**
   * Same effect as setDefaultLogLevel; both set the shared level for every log.
   */
  public static void  setLogLevel(int lvl) {
    loggingLevel = lvl;
  }

  public static void  setDefaultLogLevel(int lvl) {
    loggingLevel = lvl;
  }

  public static void  setVerbose(boolean verbose) {
    isVerbose = verbose;
  }

  public static void  setMaxLogSize(long msize) {
    maxLogSize = msize;
  }

  public String getLogFileName() {
    return logFileName;
  }

  ///////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////
  //
  // convenience routines ... a must have for any logging class!
  //
  ///////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////


 /**
  * log an error ... no exception
  * @param  logMsg <b> String </b> main message
  */
  public void error(String logMsg) {
    log(logMsg, "", ERROR, "", "");          // no exception or function
  }

  /**
   * Log an error message with an exception.
   * @param logMsg
   * @param e
   */
  public void error(String logMsg, Exception e) {
    log(logMsg, "", ERROR, "", stackTrace(e));    // no function
  }

  /**
   * Log an error message with details, but no exception.
   */
  public void error(String logMsg, String logDetails) {
    log(logMsg, logDetails, ERROR, "", "");  // no function
  }
  public void error(String logMsg, String logDetails, Exception e) {
    log(logMsg, logDetails, ERROR, "", stackTrace(e));  // no function
  }

 /**
  * log a warning
  * @param  logMsg <b> String </b> main message
  */
  public void warn(String logMsg) {
    log(logMsg, "", WARNING, "", "");          // no exception or function
  }

 /**
  * log a warning with some details
  * @param  logMsg <b> String </b> main message
  * @param logDetails: details as to the reason for the warning.
  */
  public void warn(String logMsg, String logDetails) {
    log(logMsg, logDetails, WARNING, "", "");          // no exception or function
  }



  /**
   * log a note
   *   a note should be something that is informative to the user,
   *   but it does not indicate a problem with the operation
   *
   * the msglevel param will be passed for formatting
   */
  public void note(String logMsg) {
    log(logMsg, "", NOTE, "", "");          // no exception or function
  }

  /**
   * log a note
   *   a note should be something that is informative to the user,
   *   but it does not indicate a problem with the operation
   *
   * the msglevel param will be passed for formatting
   */
  public void note(String logMsg, String logDetails) {
    log(logMsg, logDetails, NOTE, "", "");          // no exception or function
  }


  public void debug(String logMsg) {
    log(logMsg, "", DEBUG, "", "");         // no exception or function
  }

  public void debug(String logMsg, String func) {
    log(logMsg, "", DEBUG, func, "");  // no exception
  }

  /**
   * Log a debug message with some details, and the name of the function calling this one.
   * @param logMsg
   * @param logDetails
   * @param func
   */
  public void debug(String logMsg, String logDetails, String func) {
    log(logMsg, logDetails, DEBUG, func, "");  // no exception
  }

  public void debug(String logMsg, String logDetails, String func, Exception e) {
    log(logMsg, logDetails, DEBUG, func, stackTrace(e));  // with exception
  }


  /**
   * Log a debug message with an exception.
   * @param logMsg
   * @param e
   */
  public void debug(String logMsg, String func, Exception e) {
    log(logMsg, "", DEBUG, func, stackTrace(e));    // with exception
  }

  // "raw" methods for Host entries, to improve readability
  // because the debug() is too verbose, but the log() is not
  // readable
  public void  text(String logMsg) {
    log(logMsg, "", TEXT, "", "");
  }


  public void  startAction(String action) {
    log(action, "", STARTACTION, "", "");
  }

  public void  stopAction(String action) {
    log(action, "", STOPACTION, "", "");
  }


  public void  startHeader(String action) {
    log(action, "", STARTHEADER, "", "");
  }

  public void  stopHeader(String action) {
    log(action, "", STOPHEADER, "", "");
  }



  /**
   * Shorthand method for log entry of informative msg with no details, exception, or function)
   * with an ERROR level.
   * INFORMATIONAL INFO ONLY - DOES NOT THROW/HANDLE AN EXCEPTION
   * @param  logMsg String msg; String, message
   */
  public void log(String logMsg) {
    log(logMsg, "", ERROR, "", "");
  }


  /**
   * Method log
   * @param  logMsg <b> String </b> message for this particular log entry
   * - e.g. informational msg to user about what in the file is of interest
   *      (e.g. "Error parsing line(s) of config file"), or error thrown.
   * @param  logDetails <b> String </b> details for this particular log entry
   * @param  msglevel <b> int </b> DEBUG, ERROR, etc - allows differentiation of
   * log messages by level; negative (special) levels are always written.
   * @param  functionName <b> String</b>
   * @param  exception <b> String </b> a highly formatted String containing
   * the message arising from a caught exception.
   */
  public void log(String logMsg, String logDetails, int msglevel, String functionName, String exception) {
    // Negative special levels always pass; at level 2, CRITICAL, ERROR and WARNING are written
    // while NOTE and DEBUG are dropped.
    if (msglevel >= 0 && loggingLevel < msglevel) return;
    // logDetails, exception and, for host DEBUG entries, functionName are read with length(), so
    // pass "" rather than null; a null ends in the catch below and the entry is not completed.
    String errLevel = errorLevel(msglevel);
    FileWriter fw = null;
    PrintWriter out = null;
    boolean append = true;

    try {
      // The file is opened in append mode and closed on every call; its directory must already
      // exist, or the catch prints the error and nothing is written.
      fw = new FileWriter(logFileName, append);
      out = new PrintWriter(fw);
      DateFormat fmt = null;
      long now = System.currentTimeMillis();
      // One timestamp in two forms: full date and time for headers and non-host entries, time only
      // for start and stop actions.
      fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,  DateFormat.MEDIUM);
      String sNow = fmt.format(new Date(now));
      fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
      String sTime = fmt.format(new Date(now));
      String headLine = "";
      String textLine = "";
      String exceptionText = "";
      if (isHostLog) {
        if (msglevel == STARTHEADER) {
          headLine = "\n******** Start Action: " + logMsg + " at: " + sNow + " ********";
        }
        else if (msglevel == STOPHEADER) {
          headLine = "******** Finish Action: " + logMsg + " at: " + sNow + " ********\n";
        }
        else if (msglevel == STARTACTION) {
          headLine = "        ***** Start: " + logMsg + " (at " + sTime + ")";
        }
        else if (msglevel == STOPACTION) {
          headLine = "        ***** Stop: " + logMsg + " (at " + sTime + ")";
        }
        else if (msglevel == TEXT) {
          headLine = "           **" + logMsg;
        }
        else if (msglevel == CRITICAL) {
          headLine = "CRITICAL:  **" + logMsg;
        }
        else if (msglevel == ERROR) {
          headLine = "ERROR:     **" + logMsg;
          // In host mode only ERROR and DEBUG entries print the exception string.
          if (exception.length() > 0) {
            exceptionText += exception + " \n";
          }
        }
        else if (msglevel == WARNING) {
          headLine = "WARNING:   **" + logMsg;
        }
        else if (msglevel == NOTE) {
          headLine = "           **" + logMsg;
        }
        else if (msglevel == DEBUG) {
          if (functionName.length() > 0) {
            headLine = "DEBUG:     ** (in method '" + functionName +"')\n" + logMsg;
          }
          else {
            headLine = "DEBUG:     **" + logMsg;
          }
          if (exception.length() > 0) {
            exceptionText += exception + "  \n";
          }
        }
        // fixNewlines indents continuation lines by 13 spaces, the width of prefixes such as
        // "ERROR:     **", so wrapped text lines up under the message.
        out.println(fixNewlines(headLine));
        // Details appear only when verbose; exceptions are written either way.
        if (isVerbose && logDetails.length() > 0) {
          textLine = "             " +  logDetails;
          out.println(fixNewlines(textLine));
        }
        if (exceptionText.length() > 0) {
          out.println(fixNewlines(exceptionText));
        }
      } // end if hostLog
      else {
        // Only these three levels carry the level name, header and function; errLevel is used
        // nowhere else.
        if (msglevel == ERROR || msglevel == WARNING || msglevel == CRITICAL) {
          headLine = ENTRYTAG + errLevel + ":\t" + sNow + "\t" + logHeader + "\t" + functionName;
          textLine = "\t" +  logMsg;
        }
        else {
          headLine = ENTRYTAG + "\t" + sNow;
          textLine = "\t" + logMsg;
        }
        out.println(headLine);
        out.println(textLine);
        if (isVerbose && logDetails.length() > 0) {
          textLine = "\n" + logDetails;
          out.println(textLine);
        }
        if (exception.length() > 0) {
           out.println(exception);
        }
      } // end else not hostlog
      out.flush();
      out.close();
    } // end try
    catch(Exception e) {
      System.out.println("\n\nERROR Writing to Log File: " + logFileName );
      System.out.println(e.getMessage());
      return;
    }
    // Size is checked after the write and only when it succeeded, so the file can pass the limit
    // by one entry before it is rotated.
    if (maxLogSize != 0 && sizelog() >= maxLogSize) {
      resizelog();
    }
  }


  /**
   * Clear the current logfile, leaving an empty file in its place.
   */
  public void  clearLog() {
     try {
      File f = new File(logFileName);
      // The results of delete and createNewFile are not checked, so a failure here is silent.
      f.delete();
      f.createNewFile();
     } catch (Exception e) {
      System.out.println("\n\nERROR Clearing Log File: " + logFileName );
      System.out.println(e.getMessage());
     }
  }

   /**
   * Determine level of error by msglevel for numeric to string conversion
   *
   * @param  level  int msg level
   * @return  String  translated string representation
   */
  protected String errorLevel(int level) {
    String eLevel;

    switch (level) {
      case TEXT: {
        eLevel = "Text";
        break;
      }
      case CRITICAL: {
        eLevel = "Critical";
        break;
      }
      case ERROR: {
        eLevel = "Error";
        break;
      }
      case WARNING: {
        eLevel = "Warning";
        break;
      }
      case NOTE: {
        eLevel = "Note";
        break;
      }
      case DEBUG: {
        eLevel = "Debug";
        break;
      }
      default: {
        // Special levels other than TEXT fall here; they never reach the level-name output, which
        // only ERROR, WARNING and CRITICAL use.
        eLevel = "Error";
      }
    } //end switch

    return eLevel;
  } //end errorLevel


  /**
   * Method sizelog
   *
   * @return  long filesize in bytes
   */
  protected long sizelog() {
     long fileSize = 0;
     try {
       File f = new File(logFileName);
       // File.length returns 0 for a missing file, so a log not yet written never triggers a
       // resize.
       fileSize = f.length();
     } catch (Exception e) {
       System.out.println("\n\nERROR Finding Size of Log File: " + logFileName );
       System.out.println(e.getMessage());
       return 0;
     }
    return fileSize;
  } //end sizelog


  /**
   * Method resizelog
   */
  protected void resizelog() {
    try {
      String oldLog =  new String(logFileName + "_old");
      // delete any existing old log, then rename the current one to it
      File fold = new File(oldLog);
      // Only one older generation is kept: "logs/a.log" moves to "logs/a.log_old", replacing any
      // earlier one.
      if (fold.exists()) fold.delete();
      File f = new File(logFileName);
      f.renameTo(fold);

      try {
        // host logs get no resize notice
        if (!isHostLog) {
          boolean append = true;
          PrintWriter out = null;
          out = new PrintWriter(new FileWriter(logFileName, append));
          out.println (" ");
          out.println (m_headerStart);
          out.println ("**** Log File Exceeded Max Size ****");
          out.println ("Previous Log Entries are available in: " + oldLog);
          out.println ("Date: " + new Date());
          out.println ("Log File Max Size: " + maxLogSize);
          out.println (m_headerEnd);
          out.flush();
          out.close();
        }
      } catch (Exception e) {
        System.out.println("\n\nError Creating log while Resizing Log file");
        System.out.println(e.getMessage());
        return;
      }
    } catch (Exception e) {
       System.out.println("\n\nError Resizing Log file");
       System.out.println(e.getMessage());
    }
  } //end resizelog


  /**
   * Size, level and verbosity shown are the shared static values, possibly last set by another
   * instance.
   */
  public String toString() {
    String tmp = new String("\n*************************************************\n LocalLog Class:" +
                      "\n logHeader: \"" + logHeader + "\"" +
                      "\n logFileName: \"" + logFileName + "\"" +
                      "\n maxLogSize: \"" + maxLogSize + "\"" +
                      "\n loggingLevel: \"" + loggingLevel + "\"" +
                      "\n isVerbose: \"" + isVerbose + "\"" +
                      "\n isHostLog: \"" + isHostLog + "\"" +
                      "\n*************************************************");
    return tmp;
  }  // end toString()

  /**
   * Utility function to parse/snag an exception's stacktrace, for logging.
   */
  public static String stackTrace(Exception e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    // format a bit to match with our other messages
    String sStackTrace = sw.toString() + "\n";
    // StringWriter.close does nothing but declares IOException, hence the empty catch.
    try {     // paranoia
      sw.close();
      pw.close();
    } catch (IOException ioe) {
    }
    return sStackTrace;
  }

  /**
   * Utility function to format any newlines correctly,  for the log file,
   * so that the following error messages is logged correctly:
   * "\n\n\n\n This is really stupid".
   *
   * Handles the case in which the input string has leading/trailing '\n'
   */
  public static String fixNewlines(String s) {
    // count the number of tokens separated by a newline
    StringTokenizer st =  new StringTokenizer(s, "\n");
    // check for when the token count is less than 2, but there are leading/trailing newlines
    if (st.countTokens() <= 1 && (s.startsWith("\n") || s.endsWith("\n"))) {
      return s;
    }
    String out = "";
    // Empty input has no tokens and comes back as "".
    if (st.hasMoreTokens()) {
      // start construction with first token
      out = st.nextToken();
    }
    // Runs of newlines collapse and outer newlines drop: "\n\na\nb\n" becomes "a", a newline, 13
    // spaces, then "b".
    while (st.hasMoreTokens()) {
      // tack on a newline, and spaces, and then the next token
      out += "\n             " + st.nextToken();
    }
    return out;
  }


  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  ///                                                                   ////
  ///                Testing Code Only                                  ////
  //                                                                     ////
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  public static void main(String[] args) {

    int pgmloglevel = 4;
    try {

      System.out.println("\n\nTesting LocalLog Program - program mode");      
      // The 4000-byte limit is small so rotation happens during the test; the logs directory must
      // exist.
      LocalLog stdlog = new LocalLog("LocalLog version 1.0", "logs/locallog.log", 4000, pgmloglevel);
      setVerbose(true);
      stdlog.log("Log with only Message and Static Reference");
      stdlog.log("Log with all arguments and object Reference", "", LocalLog.ERROR, "main", "");
      stdlog.log("Log with all arguments and Static Reference", "", LocalLog.CRITICAL, "main", "");
      stdlog.log("Log with all arguments, Static Reference, pgml=3, msg=4", "", LocalLog.DEBUG, "main", "");
      stdlog.log("Log with all arguments, Static Reference, pgml=3, msg=3", "", LocalLog.NOTE, "main", "");
      stdlog.log("Log with all arguments, Static Reference, pgml=3, msg=2", "", LocalLog.WARNING, "main", "");
      // check shortcut convenience methods
      stdlog.debug("Log using debug() method", "main()");
      stdlog.debug("Log using debug() method with details", "These are some random details\ntypical for a native util failure...","main()");
      NullPointerException e = new NullPointerException("a dummy test exception");  // test exceptions
      stdlog.debug("Log using debug() method with details and exception", "These are some random details\ntypical for a native util failure...","main()", e);
      stdlog.note("Log using note() method");
      stdlog.warn("Log using warn() method");
      stdlog.error("Log using error() method");
      stdlog.error("Log using error() method with details", "These are some random details\ntypical for a native util failure...");
      stdlog.error("Log using error() method with details and exception", "These are some random details\ntypical for a native util failure...", e);

      // test verbose
      setVerbose(false);
      stdlog.error("Log using error() method with details, but verbose=false", "These are some random details\ntypical for a native util failure...");

      // test locallog's toString
      System.out.println(stdlog);

      System.out.println("\n\nTesting LocalLog Program - hostlog mode");
      // This constructor resets the shared level and size again for both logs.
      LocalLog hostlog = new LocalLog("host log file for: 'myhost'", "logs/myhost.log", 4000, pgmloglevel, true);
      setVerbose(true);
      // first test convenience methods with a few details
      // simulate some actions and some log msgs
      hostlog.startHeader("install");
      hostlog.startAction("ping hostname");
      hostlog.debug("HostLog using debug() method with details","ping returned a bad,bad thing \nadios amoebos", "main()");
      hostlog.note("Log using note() method");
      hostlog.warn("Log using warn() method");
      hostlog.error("Log using error() method");
      hostlog.stopAction("ping hostname");
      hostlog.startAction("install stuff");
      hostlog.debug("Log using debug() method", "main()");
      hostlog.debug("Log using debug() method with details","These are some random details\ntypical for a native util failure...", "main()");
      NullPointerException he = new NullPointerException("a dummy test exception"); // test exceptions
      hostlog.debug("Log using debug() method with details and exception", "These are some random details\ntypical for a native util failure...","main()", he);
      hostlog.stopAction("install stuff");
      hostlog.stopHeader("install");

      hostlog.text(" ");  // a couple of raw "msgs"
      hostlog.text(" ");
      hostlog.startHeader("update");

      // now test miscellaneous log formats
      hostlog.text("Test Misc Log Formats.... ");
      hostlog.error("Log using error() method with details", "These are some random details\ntypical for a native util failure...");
      hostlog.error("Log using error() method with details and exception", "These are some random details\ntypical for a native util failure...", e);
      hostlog.text("Log several lines using 'raw' text() method:");
      hostlog.text("******\t testing \t*******");
      hostlog.text("update step#1");
      hostlog.text("update step#2");
      hostlog.text("update step#3");
      hostlog.stopHeader("update");
      System.out.println(hostlog);

    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }
}
