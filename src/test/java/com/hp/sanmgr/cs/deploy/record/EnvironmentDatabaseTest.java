/*
 * Exercises EnvironmentDatabase over a temporary file and a passphrase, gathering each message it
 * passes to its listener. The first part checks that getSystem hands out copies and that adding,
 * re-adding and removing send the ADD, MODIFY and REMOVE topics in that order. The second part
 * checks that flush stores the login so that only the same passphrase reads it back. It also
 * checks that a database opened with another passphrase finds no systems and will not overwrite
 * the file.
 */
package com.hp.sanmgr.cs.deploy.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployTopics;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.test.StandIns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The environment database: its events, the copies it hands out, and its protected file. */
class EnvironmentDatabaseTest {

    /**
     * Messages sent by the database, in order. It is an instance field, and JUnit creates a new
     * instance per test method, so each test starts with an empty list.
     */
    private final List<SystemMessage> events = new ArrayList<>();

    /**
     * Opens a database on the file and routes each listener message into events, cast to
     * SystemMessage.
     */
    private EnvironmentDatabase open(File file, String passphrase) {
        return new EnvironmentDatabase(file, passphrase, message -> events.add((SystemMessage) message), StandIns.LOG);
    }

    @Test
    void changesAreSentAndKeptInTheProtectedFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "environment.db");
        EnvironmentDatabase database = open(file, "passphrase");
        SystemId id = new SystemId(new byte[] {127, 0, 0, 2});
        SystemEnvironment system = new SystemEnvironment(id, new Login("root", "secret"),
                new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6.9")));
        // The first add sends ADD. A property set on the returned object is not seen by the next
        // getSystem. Adding the same id again still returns true and sends MODIFY.
        assertTrue(database.addSystem(system));
        database.getSystem(id).getProperties().set("AGENT_AVAILABLE", "true");
        assertNull(database.getSystem(id).getProperties().get("AGENT_AVAILABLE"), "handed out a copy");
        assertTrue(database.addSystem(system));
        // A fresh SystemId with the same address bytes removes the system, so ids compare by
        // address. The second removal returns false and sends nothing, leaving exactly three
        // events.
        assertTrue(database.removeSystem(new SystemId(new byte[] {127, 0, 0, 2})));
        assertFalse(database.removeSystem(id));
        assertEquals(List.of(DeployTopics.ADD_ENVIRONMENT, DeployTopics.MODIFY_ENVIRONMENT, DeployTopics.REMOVE_ENVIRONMENT),
                events.stream().map(SystemMessage::getTopic).toList());

        // Re-added so the flushed file holds one system whose password is "secret".
        database.addSystem(system);
        assertTrue(database.flush());
        assertEquals("secret", open(file, "passphrase").getSystem(id).getLogin().getPassword());
        // A wrong passphrase yields an empty database rather than a failure.
        EnvironmentDatabase otherPassphrase = open(file, "other");
        assertTrue(otherPassphrase.getSystems().isEmpty());
        otherPassphrase.addSystem(new SystemEnvironment(new SystemId(new byte[] {127, 0, 0, 3}), new Login("root", "other"),
                new OperatingSystem("Linux", "IA-32", CommonParser.parseVersion("2.6.9"))));
        // flush returns false, and the file still opens under the first passphrase with the
        // original password.
        assertFalse(otherPassphrase.flush(), "a file it could not read is not overwritten");
        assertEquals("secret", open(file, "passphrase").getSystem(id).getLogin().getPassword());
    }
}
