package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.security.JcoreInputStream;
import com.hp.jcore.security.JcoreOutputStream;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * DeployHostStatusHistory manages permanent storage of all hosts that have
 * been added. It is intended to remember all hosts between server instances.
 */
public class DeployHostStatusHistory{

	private volatile HashMap hosts = null;
    private static String hostfile = "config/host.dat";
    private LoggerIF log = null;

	/**
	 * Constructor reads in the list of hosts from the hosts database file.
	 */
	public DeployHostStatusHistory() {

        log = DeployClientFactory.getLog();

		// readHostsFromFile returns null on any read failure, including a missing file, so a null
		// here means there is no usable history and an empty one is started.
		hosts = readHostsFromFile();

        // Error: return empty dataset and create new hosts file
        if( hosts==null ) {
            hosts = new HashMap();
            // Writes the empty map at once, so the host file exists before the first host is
            // added.
            saveHostsToFile();
        }

	}

	/**
	 * Read the hosts database from the hosts database file.
	 * @return a HashMap containing each host's state information
	 */
    public synchronized HashMap readHostsFromFile() {

        HashMap map = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream( hostfile );
            // These stream layers and the key must match saveHostsToFile, or readObject fails and
            // the history starts empty.
            JcoreInputStream jin = new JcoreInputStream( in, key );
            ObjectInputStream objIn = new ObjectInputStream( jin );
            map = (HashMap)objIn.readObject();
        }
        catch( FileNotFoundException fe ) {
            log.heavy( "hosts.dat file not found: creating new empty file", fe );
        }
        catch( IOException ioe ) {
            log.heavy( "hosts.dat IO error. note: may be due to new file created", ioe );
        }
        catch( ClassNotFoundException ce ) {
            log.always( "hosts.dat read error: incompatible class version", ce );
        }
        catch( Exception e ) {
            log.always( "hosts.dat unknown read error", e );
        }
        finally {
            if( in != null ) try { in.close(); } catch( IOException ce ) {}
        }

        // Null on every failure path; a map only when the whole file was read.
        return( map );
    }

	/**
	 * Write the hosts database to the hosts database file.
	 * @return boolean success or failure.
	 */
    private synchronized boolean saveHostsToFile() {

        boolean status = true;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream( hostfile );
            JcoreOutputStream jout = new JcoreOutputStream( out, key );
            ObjectOutputStream objOut = new ObjectOutputStream( jout );
            // The whole map is rewritten on every save, so the file always holds the complete
            // current set of hosts.
            objOut.writeObject( hosts );
            objOut.close();
        }
        catch( IOException ioe ) {
            log.always( "hosts.dat error writing file", ioe );
            status = false;
        }
        catch( Exception e ) {
            log.always( "hosts.dat error writing file", e );
            status = false;
        }
        finally {
            if( out != null ) try { out.close(); } catch( IOException ce ) {}
        }

        return( status );
    }

	/**
	 * Returns a HostStatus array, one status per host in the history file.
	 * @return a HostStatus[] array containing each host's state information.
	 */
	public HostStatus[] getHostList() {
		if(hosts.size() == 0) return new HostStatus[0];
		HostStatus hostArray[] =new HostStatus[ hosts.size() ];
		hostArray=(HostStatus[]) hosts.values().toArray( hostArray );
		return hostArray;
	}

	/**
	 * Return the number of hosts in the history collection.
	 * @return integer size the number of hosts in the history collection.
	 */
	public int size(){
		return hosts.size();
	}

	/**
	 * Returns the HashMap object. This is handy for determining if a host 
	 * has been added or not.
	 * @return HashMap collection containing all hosts ever added.
	 */
	public HashMap getHostMap(){
		// An empty history gives a fresh map, so changes to it do not reach the stored hosts;
		// otherwise the live map is returned.
		if(hosts.size() == 0) return new HashMap();
		return hosts;	
	}

	/**
	 * Retrieves hostStatus for a single Hostname
	 * @return HostStatus requested by hostname
	 */
	public HostStatus getHostStatus(String hostname){

		HostStatus host = null;

		if( (hosts==null) || (hosts.size()==0) )
			return null;

		// "localhost" is looked up by key only and is never resolved to an address.
		if( hostname.compareTo("localhost") == 0 ) {
			host = (HostStatus)hosts.get("localhost");
			return( host );
		}

		// For simulation only -- look the host up by its name directly.
		if( DeployClientFactory.getConfig().isSimulate() ) {
			if( hosts.containsKey(hostname) ) {
				host = (HostStatus)hosts.get(hostname);
				return( host );
			}
		}

		// Outside simulation, hosts are matched by resolved IP, so another name for the same
		// address finds the same entry. An empty result means the name did not resolve, and the
		// lookup falls back to the key.
		String ip = IPUtil.getIp( hostname );

		if( ip.length() < 1 ) {
			host = (HostStatus)hosts.get( hostname );
			return( host );
		}

		// host still holds the last value visited when no IP matches, so hasIP is needed to tell a
		// match from the end of the loop.
		boolean hasIP= false;
		for (Iterator hostIter = this.hosts.values().iterator(); 
					hostIter.hasNext(); ) {

			host = (HostStatus)hostIter.next();
			if( host.getIP().equals(ip) ) {
				hasIP = true;
				break;
			}
		}

		if(hasIP)
			return host;
		else
			return null;
	}

	/**
	 * Remove a host from the historized collection, if it exists.
	 * Does nothing if the host is not in the collection.
	 * @param hostname the hostname to remove from the collection.
	 */
	public synchronized void remove(String hostname){
		if((hosts.size() > 0) && hosts.containsKey(hostname)) {
			hosts.remove(hostname);
			saveHostsToFile();
		}
	}

	/**
	 * Add a new host to the collection. Will update existing host
	 * @param host contains host status and information.
	 */
	public synchronized void setHostStatus(HostStatus host){
		// Keyed by host name, so adding a host whose name is already stored replaces its entry.
		hosts.put(host.getHostName(), host);
		saveHostsToFile();
	}


    // Placeholder key for the hosts database stream.
    private byte key [] = new byte [] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
}
