/*
 * Builds an ActionResult from a line-based text result for one system. Each "KEY: value" line sets
 * the task name, the start or end time, or the completion status, or it opens a pending ERROR,
 * WARNING or INFO entry. A pending entry is only collected once a BEGIN_MESSAGE … END_MESSAGE
 * block follows it. The file overload opens the named file, hands it to the Reader overload and
 * closes it afterwards.
 */
package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Warning;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActionResultReader {
    /**
     * Expects a date, a 24-hour time with a fractional-seconds field, and a time zone name. US
     * locale keeps month and zone parsing independent of the host default.
     */
    private static SimpleDateFormat dateFormat =
        new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss.SS z", Locale.US );

    /**
     * Reads an action result from the given source.
     * 
     * @param systemId
     * @param rawSource
     * @return
     * @throws IOException
     */
    public static ActionResult getActionResult(
            SystemId systemId, Reader rawSource ) throws IOException {
        BufferedReader reader = new BufferedReader( rawSource );

        String action = "";
        Date    started = null;
        Date    finished = null;
        // With no COMPLETE line, the result is reported as still in progress and successful.
        boolean inProgress = true;
        boolean success = true;
        
        boolean inMessage = false;
        List    warnings = new ArrayList();
        // Holds the most recent ERROR, WARNING or INFO entry until its message block ends. A later
        // entry line replaces it, so an entry with no message block is never added to warnings.
        Warning warning = null;
        
        String  line;

        while (( line = reader.readLine()) != null) {
            // END_MESSAGE is only recognised inside a block. Outside one it has no colon and is
            // skipped like any other colon-free line.
            if (inMessage && line.equals( "END_MESSAGE" )) {
                inMessage = false;

                warnings.add( warning );
                warning = null;
            }
            else if (inMessage && warning != null) {
                // Each message line keeps its text and gains a newline, so a two-line message
                // becomes "a\nb\n".
                warning.addDescription( line + "\n" );
            }
            else if (line.equals( "BEGIN_MESSAGE" ) && warning != null) {
                inMessage = true;
            }
            else {
                // Blank lines and other colon-free lines are skipped.
                int i = line.indexOf( ":" );
                if (i < 0)
                    continue; // Ignore
                
                // The key is the untrimmed text before the first colon, so "TASK : x" yields key
                // "TASK " and ends in the IOException below. The value is everything after that
                // colon, trimmed.
                String key = line.substring( 0, i );
                String value = line.substring( i+1 ).trim();

                if (key.equals( "TASK" )) {
                    action = value;
                }
                else if (key.equals( "START" )) {
                    started = parseDate( value );
                }
                else if (key.equals( "END" )) {
                    finished = parseDate( value );
                }
                else if (key.equals( "ERROR" )) {
                    // The second Warning argument ranks severity: ERROR is 2, WARNING is 1 and
                    // INFO is 0.
                    warning = new Warning( value, 2 );
                }
                else if (key.equals( "WARNING" )) {
                    warning = new Warning( value, 1 );
                }
                else if (key.equals( "INFO" )) {
                    warning = new Warning( value, 0 );
                }
                else if (key.equals( "COMPLETE" )) {
                    // Only the exact value "SUCCESS" counts as success; "FAILED" or "success" mark
                    // failure.
                    success = "SUCCESS".equals( value );
                    inProgress = false;
                }
                else
                    throw new IOException( "Unexpected result format <" + line + ">" );
            }
        }

        // Missing times default to the current time
        if (started == null)
        	started = new Date();
        if (finished == null)
        	finished = new Date();
	
        // Closing the BufferedReader also closes the Reader passed in.
        reader.close();

        return new ActionResult( systemId, action, success, inProgress, warnings, started, finished );
    }


    /**
     * Parses a date field from the action script; falls back to the current time
     * @param date
     * @return
     */
    private static Date parseDate( String date ) {
        // Starts from the current time, so an empty value, a null value or a value that fails to
        // parse all yield "now".
        Date result = new Date();

        try {
            if (date != null && date.length() > 0)
                result = dateFormat.parse( date );
        } catch (ParseException e) {
            // Ignore
        } catch (NumberFormatException e) {
            // Ignore
        }

        return result;
    }

    
    
    // Convenience methods

    public static ActionResult getActionResult(
            SystemId systemId, String resultFile ) throws IOException {

        // Only a missing file is caught: its stack trace is printed and null is returned. Other
        // IOExceptions, including a bad line format, reach the caller.
        try {
            FileReader fileReader = new FileReader( resultFile );
            try {
                return getActionResult( systemId, fileReader );
            } finally {
                // The Reader overload already closed this reader. A second close has no effect,
                // and the finally block still closes it if reading fails early.
                fileReader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
