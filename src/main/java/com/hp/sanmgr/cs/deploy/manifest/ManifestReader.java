/*
 * Collects the top-level elements parsed from every manifest file of one directory into one list,
 * in the order listFiles returns the files.
 */
package com.hp.sanmgr.cs.deploy.manifest;

import com.hp.sanmgr.cs.deploy.common.util.SimpleFileFilter;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLReader;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads the manifest files of a directory.
 */
class ManifestReader {

    /** The top-level elements of every file in the directory ending with the extension. */
    static List read(LoggingService loggingService, String saxDriver, File directory, String extension) {
        List elements = new ArrayList();
        File[] files = directory.listFiles(new SimpleFileFilter(extension));
        // listFiles returns null when the directory is missing or cannot be read; that is logged
        // and yields an empty list.
        if (files == null) {
            loggingService.log(3, "No manifest directory '" + directory + "'.");
            return elements;
        }
        DeployXMLReader handler = new DeployXMLReader(loggingService);
        for (int x = 0; x < files.length; x++) {
            try {
                // The one handler is cleared before each file, so each file adds only its own
                // elements; they are added only after the whole file parsed, so a bad file
                // contributes none and is logged and skipped.
                handler.clear();
                XMLReader reader = XMLReaderFactory.createXMLReader(saxDriver);
                reader.setContentHandler(handler);
                reader.parse(new InputSource(files[x].toURI().toString()));
                elements.addAll(handler.getParsedResult());
            } catch (Exception exception) {
                loggingService.log(3, "Invalid manifest file '" + files[x] + "'.", exception);
            }
        }
        return elements;
    }
}
