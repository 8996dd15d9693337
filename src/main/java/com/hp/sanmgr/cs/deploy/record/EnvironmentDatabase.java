/*
 * Keeps the managed systems in a map by SystemId, loaded once from an encrypted file when the
 * object is built and written back only by flush. load decrypts and parses the file into the map.
 * addSystem and removeSystem change the map under the object's lock, mark it dirty and then send
 * an add, modify or remove SystemMessage. flush turns the map into XML, encrypts it with a fresh
 * salt and IV and replaces the file. If an existing file could not be read, flush refuses to
 * write, so such a file is never overwritten by a partial map.
 */
package com.hp.sanmgr.cs.deploy.record;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLReader;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLWriter;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

/**
 * The managed systems with their logins, kept by id in one file. The file holds the
 * systems as an XML document of systemenvironment elements, encrypted with a key
 * made from the passphrase (salt, IV, then the AES-GCM cipher text). Changes stay in
 * memory until flush(). Each change is sent as a SystemMessage.
 */
public class EnvironmentDatabase {

    /**
     * File layout: 16 bytes of salt, then a 12-byte GCM IV, then the cipher text; a 100-byte file
     * leaves 72 bytes for doFinal, the last 16 of them the 128-bit GCM tag.
     */
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private final File file;
    private final char[] passphrase;
    private final EventService eventService;
    private final LoggingService loggingService;
    /**
     * Insertion order is kept, so flush writes the systems in the order they were loaded or first
     * added; replacing a system keeps its place.
     */
    private final Map systems = new LinkedHashMap();
    private boolean dirty;
    /**
     * Set when an existing file failed to load; it blocks every later flush.
     */
    private boolean unreadable;

    public EnvironmentDatabase(File aFile, String aPassphrase, EventService anEventService,
                               LoggingService aLoggingService) {
        file = aFile;
        passphrase = aPassphrase.toCharArray();
        eventService = anEventService;
        loggingService = aLoggingService;
        // A missing file leaves the map empty and readable, so the first flush creates the file.
        if (file.exists()) {
            load();
        }
    }

    private void load() {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, data);
            byte[] xml = cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
            DeployXMLReader reader = new DeployXMLReader(loggingService);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(xml), reader);
            Iterator iteration = reader.getParsedResult().iterator();
            while (iteration.hasNext()) {
                // Every top-level element must be a SystemEnvironment; any other element throws
                // here, and the systems put before it stay in the map while the database is marked
                // unreadable.
                SystemEnvironment system = (SystemEnvironment) iteration.next();
                systems.put(system.getId(), system);
            }
            loggingService.log(5, "Environment database holds " + systems.size() + " systems.");
        } catch (Exception exception) {
            loggingService.log(1, "Unable to read environment database '" + file + "'.", exception);
            unreadable = true;
        }
    }

    /** A cipher for the file: its salt and IV are taken from the data, or made anew when encrypting. */
    private Cipher cipher(int mode, byte[] data) throws GeneralSecurityException {
        if (mode == Cipher.ENCRYPT_MODE) {
            // In encrypt mode the caller's array is filled with random bytes in place, so flush's
            // header ends up holding the salt and IV this cipher uses.
            new SecureRandom().nextBytes(data);
        }
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
        // The AES key is derived from the passphrase and salt with PBKDF2, 65536 iterations and
        // 128 bits long; the same salt read back from the file gives the same key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(passphrase, salt, 65536, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, SALT_LENGTH, IV_LENGTH));
        return cipher;
    }

    /** Copies of all systems. */
    public synchronized Collection getSystems() {
        Collection result = new ArrayList();
        Iterator iteration = systems.values().iterator();
        while (iteration.hasNext()) {
            result.add(new SystemEnvironment((SystemEnvironment) iteration.next()));
        }
        return result;
    }

    /** A copy of the system with the id; null if it is unknown. */
    public synchronized SystemEnvironment getSystem(SystemId id) {
        SystemEnvironment system = (SystemEnvironment) systems.get(id);
        return system == null ? null : new SystemEnvironment(system);
    }

    /** Adds the system, or replaces the one with its id. */
    public boolean addSystem(SystemEnvironment system) {
        boolean added;
        synchronized (this) {
            // put returns null only for a new id, which picks ADD_ENVIRONMENT over
            // MODIFY_ENVIRONMENT.
            added = systems.put(system.getId(), new SystemEnvironment(system)) == null;
            dirty = true;
        }
        // The message is sent after the lock is released and carries the caller's object rather
        // than the stored one.
        send(added ? DeployTopics.ADD_ENVIRONMENT : DeployTopics.MODIFY_ENVIRONMENT, system);
        return true;
    }

    /** Removes the system with the id; false if it is unknown. */
    public boolean removeSystem(SystemId id) {
        SystemEnvironment removed;
        synchronized (this) {
            removed = (SystemEnvironment) systems.remove(id);
            // Removing an unknown id leaves dirty as it was.
            dirty |= removed != null;
        }
        if (removed == null) {
            return false;
        }
        send(DeployTopics.REMOVE_ENVIRONMENT, removed);
        return true;
    }

    private void send(long topic, SystemEnvironment system) {
        eventService.sendMessage(new SystemMessage(topic, DeployTopics.ENVIRONMENT_MSG, system));
    }

    /** Writes the systems to the file if they changed; false if that failed. */
    public synchronized boolean flush() {
        if (!dirty) {
            return true;
        }
        if (unreadable) {
            loggingService.log(1, "Environment database '" + file + "' could not be read; it is not overwritten.");
            return false;
        }
        try {
            StringWriter text = new StringWriter();
            DeployXMLWriter writer = new DeployXMLWriter(text);
            writer.write("<environment>\n");
            Iterator iteration = systems.values().iterator();
            while (iteration.hasNext()) {
                writer.writeSystemEnvironment((SystemEnvironment) iteration.next());
            }
            writer.write("</environment>\n");
            writer.flush();
            byte[] xml = text.toString().getBytes(StandardCharsets.UTF_8);
            byte[] header = new byte[SALT_LENGTH + IV_LENGTH];
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, header).doFinal(xml);
            File parent = file.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            // The data go to a temporary file in the same directory and are then moved over the
            // target, so a failed write leaves the old file as it was; the finally removes a
            // temporary file left by a failure, and after the move there is nothing to delete.
            File temp = File.createTempFile("environment", ".tmp", parent);
            try {
                byte[] data = new byte[header.length + encrypted.length];
                System.arraycopy(header, 0, data, 0, header.length);
                System.arraycopy(encrypted, 0, data, header.length, encrypted.length);
                Files.write(temp.toPath(), data);
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                temp.delete();
            }
            // dirty is cleared only after the file was replaced, so a failed flush is retried by
            // the next one.
            dirty = false;
            return true;
        } catch (Exception exception) {
            loggingService.log(1, "Unable to write environment database '" + file + "'.", exception);
            return false;
        }
    }
}
