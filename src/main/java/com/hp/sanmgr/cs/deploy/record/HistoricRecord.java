package com.hp.sanmgr.cs.deploy.record;

import com.hp.jcore.util.AgingHashtable;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLReader;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLWriter;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Keeps the installation records of the managed systems, cached in memory
 * and stored as one XML file per system.
 */
public class HistoricRecord
{

   /**
    * The name of the XML parser class to be used to parse new record entries
    */
   private static final String PARSER_CLASS = "org.apache.xerces.parsers.SAXParser" ;


   /**
    * The map of systemRecords currently stored in main memory
    */
   private Map systemRecords ;


   /**
    * The SAX parser
    */
   private XMLReader parser ;


   /**
    * The content handler for the recod file
    */
   private DeployXMLReader reader ;


   /**
    * The directory to contain records for the various agents
    */
   private File recordDir ;

   private long ageoutTime;
   /**
    * The name of the property that defines the directory for the history
    * records of the managed agents
    */
   public static final String RECORD_DIR = "recordDir" ;

   public static final String AGEOUT_SECONDS = "ageoutTime" ;

   private LoggingService loggingService ;


   /**
    * Constructs an instance of this class with the specified properties
    *
    * @param recordHistoryDir The directory to contain the history records
    * @param recordCacheTime The age-out time of the cached records
    * @param loggingService The logging service to be used
    */
   public HistoricRecord (
         File recordHistoryDir,
         long recordCacheTime,
         LoggingService loggingService)
   {
      // The mkdirs result is ignored. If the directory cannot be created, the failure shows up
      // later as logged I/O errors on read or write.
      recordHistoryDir.mkdirs() ;
      this.loggingService = loggingService ;
      recordDir = recordHistoryDir ;
      ageoutTime = recordCacheTime;
      systemRecords = new AgingHashtable( ageoutTime);

      reader = new DeployXMLReader(loggingService) ;
   }


   /**
    * Gets the file corresponding to the particular system within the directory
    * for the records of the managed systems
    *
    * @param systemId The id of the system corresponding to the record
    *
    * @return The file containing the list of records for the specified system
    */
   private File getRecordFile (SystemId systemId)
   {
      // The file name comes only from the address name, so two ids with the same address name
      // share one file.
      return new File(
            recordDir,
            systemId.getIpAddressName() + ".xml") ;
   }


   /**
    * Reads the records of the specified system from its record file
    *
    * @param systemId The id of the system of interest
    *
    * @return The parsed records, an empty list if the file is missing, or
    * <code>null</code> if it cannot be read
    */
   private List readRecords (SystemId systemId)
   {
      // The parser field and the shared content handler hold per-parse state, so every parse runs
      // under the same lock that guards the cache.
      synchronized (systemRecords)
      {
         try
         {
            // create parser
            parser = XMLReaderFactory.createXMLReader(PARSER_CLASS) ;
            // Both external-entity features are turned off so parsing a record file never fetches
            // or expands entities from outside that file.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
            parser.setContentHandler(reader) ;

            // parse the record file
            InputStream is = new FileInputStream(getRecordFile(systemId)) ;
            try
            {
               InputSource source = new InputSource(is) ;

               //  reset the content handler before parsing
               reader.clear() ;

               parser.parse(source) ;

               return reader.getParsedResult() ;
            }
            finally
            {
               is.close() ;
            }
         }
         catch (FileNotFoundException exception)
         {
            // not really error condition, don't bother reporting it

         }
         catch (SAXException exception)
         {
            loggingService.log(
                  1,
                  "Failure to parse historical record database for system '"
                  + systemId + "'.") ;
            loggingService.log(
                  3,
                  "Related exception:",
                  exception) ;
            return null ;
         }
         catch (IOException exception)
         {
            loggingService.log(
                  1,
                  "I/O error while reading record database for system '"
                  + systemId + "'.") ;
            loggingService.log(
                  3,
                  "Related exception:",
                  exception) ;
            return null ;
         }

         // A missing file yields an empty list, which getRecords caches like any
         // read result; records added afterwards start from it.
         return new ArrayList() ;
      }
   }


   /**
    * Writes the records of the specified system to its record file
    *
    * @param systemId The id of the system of interest
    * @param records The records to be written
    *
    * @return <code>true</code> if the records were written, <code>false</code>
    * otherwise
    */
   private boolean writeRecords (SystemId systemId, List records)
   {
      synchronized (systemRecords)
      {
         try
         {
            // write records out as XML
            OutputStream fStream = new FileOutputStream(getRecordFile(systemId)) ;
            try
            {
               // The encoding is set explicitly so the file does not depend on the platform default
               // charset.
               OutputStreamWriter bStream = new OutputStreamWriter(fStream, "UTF-8") ;
               DeployXMLWriter writer = new DeployXMLWriter(bStream, 1) ;
               // Every record sits under a single history root. An empty list still produces a file
               // holding just that root.
               writer.write("<history>\n") ;

               for (Iterator it = records.iterator() ; it.hasNext() ; )
               {
                  Record record = (Record)it.next() ;
                  writer.writeInstallationRecord(record) ;
               }

               writer.write("</history>\n") ;
               // The writer is closed only when every record was written; on an IOException the
               // method returns false instead, and the file stream is closed in either case.
               writer.close() ;

               return true ;
            }
            finally
            {
               fStream.close() ;
            }
         }
         catch (IOException exception)
         {
            loggingService.log(
                  1,
                  "I/O error while writing record database for system '"
                  + systemId + "'.") ;
            loggingService.log(
                  3,
                  "Related exception:",
                  exception) ;

            return false ;
         }
      }
   }


   /**
    * Deletes the record file of the specified system
    *
    * @param systemId The id of the system of interest
    *
    * @return <code>true</code> if the file was deleted, <code>false</code>
    * otherwise
    */
   private boolean deleteRecords (SystemId systemId)
   {
      // delete the file on the disk
      return getRecordFile(systemId).delete() ;
   }


   /**
    * Gets a list of records corresponding to the specified system
    *
    * @param systemId The id of the system of interest
    *
    * @return The record corresponding to the specified system
    */
   private List getRecords (SystemId systemId)
   {
      // Callers already hold the systemRecords lock. On a cache miss the file is read once and,
      // unless it could not be read, the list is stored, so later additions go into this cached list.
      List records = (List)systemRecords.get(systemId) ;

      if (records == null)
      {
         records = readRecords(systemId) ;
         if (records == null)
         {
            return new ArrayList() ;
         }
         systemRecords.put(systemId, records) ;
      }

      return records ;
   }


   /**
    * Flush the cache
    *
    * @return <code>true</code> if the cached data is successfully flushed to
    * the disk, <code>false</code> otherwise
    */
   public boolean flush ()
   {
      synchronized (systemRecords)
      {
         // flush any pending data to the disk

         // iterate through each one of the systems
         boolean success = true ;
         Iterator it = systemRecords.keySet().iterator() ;
         SystemId systemId = null ;
         List records = null ;

         while (it.hasNext())
         {
            systemId = (SystemId)it.next() ;
            records = (List)systemRecords.get(systemId) ;

            // write out the list of records for the specified system
            if ( ! writeRecords(systemId, records))
            {
               // Writing continues for the remaining systems; the result is false if any single
               // write failed.
               success = false ;
            }
         }

         // The cache is cleared even when a write failed, so the next access rereads whatever the
         // file then holds.
         systemRecords.clear() ;
         return success ;
      }
   }


   /**
    * Get a list containing all installation records for the specified system and
    * package
    *
    * @param systemId The id of the system for which to obtain the list of
    * records
    * @param packageId The id of the package of interest
    *
    * @return A list containing all installation records for the specified system
    * and package
    */
   public List getRecords (SystemId systemId, String packageId)
   {
      synchronized (systemRecords)
      {
         List records = new ArrayList() ;
         Iterator it = getRecords(systemId).iterator() ;
         Record record = null ;

         while (it.hasNext())
         {
            record = (Record)it.next() ;
            // A null packageId matches no record, since String.equals(null) is false.
            if (record.getInstallation().getPackage().getId().equals(packageId))
            {
               records.add(record) ;
            }
         }

         return records ;
      }
   }


   /**
    * Get a list containing all installation records for the specified system
    *
    * @param systemId The id of the system for which to obtain the list of records
    *
    * @return A list containing all installation records for the specified system
    */
   public List getAllRecords (SystemId systemId)
         throws IllegalArgumentException
   {
      synchronized (systemRecords)
      {
         // Only this public method checks for a null id.
         if (systemId == null)
         {
            throw new IllegalArgumentException("Invalid system id") ;
         }

         // return a new instance of the list back so it can be manipulated
         // freely on the caller end without affecting the record database
         return new ArrayList(getRecords(systemId)) ;
      }
   }


   /**
    * Remove all the records of the specified system
    *
    * @param systemId The id of the system for which to remove all records
    */
   public boolean removeAllRecords (SystemId systemId)
   {
      synchronized (systemRecords)
      {
         // If the list is not cached, it is read from disk first and then emptied. The return
         // value is the file deletion result, so it is false when no file existed.
         getRecords(systemId).clear() ;
         systemRecords.remove(systemId) ;
         return deleteRecords(systemId) ;
      }

   }


   /**
    * Add <code>Record</code> for the specified system
    *
    * @param systemId The id of the system to add the specified record for
    * @param record The record for the specified system
    */
   public boolean addRecord (SystemId systemId, Record record)
   {
      synchronized (systemRecords)
      {
         // This only adds to the cached list; the file is written by flush, not here.
         return  getRecords(systemId).add(record) ;
      }

   }


   /**
    * Gets the latest record for the specified system
    *
    * @param systemId The id of the system to get the latest record for
    * @param packageId The id of the package of interest
    *
    * @return The latest record for the specified system
    */
   public Record getLatestRecord (SystemId systemId, String packageId)
   {
      synchronized (systemRecords)
      {
         List records = getRecords(systemId, packageId) ;

         // get the latest
         int last = records.size() - 1 ;

         // "Latest" means last in list order, which is file order followed by later additions. An
         // empty match gives null.
         return last >= 0 ? (Record)records.get(last) : null ;
      }

   }
}
