package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.util.ActionResultReader;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * AgentModule provides access to common functionality of the DeployAgent used
 * in deriving both the providers and the installation modules. The functionality
 * described could be appropriate for the other providers such as harvesting if
 * used within the same agent.
 * <p>
 * Note: One item of importance is that for the current modules an instance can
 * be reused by the same agent and must therefore return to a stable initial
 * state to ensure that the method <code>setStatus</code> works
 * correctly.
 */
public abstract class AgentModule{

	/**
	 * DESCRIPTOR_FILE represents the configuration name of the file used to
	 * store the descriptor information of the local agent.
	 */
	public static final String DESCRIPTOR_FILE = "descriptorFile";

	/**
	 * RESULT_FILE represents the configuration entry of the filename for the
	 * result file used to communicate with the script
	 */
	public static final String RESULT_FILE = "resultFile";
	
	/** TIMEOUT configuration entry for the timeout for communicating to server */
	public static final String TIMEOUT = "timeOut";

	/** DEFAULT_TIMEOUT default communication timout for the server */
	public static final long DEFAULT_TIMEOUT = 60000;

	/** Time interval for Agent wait */
	private static final int NW_SLEEP_INTERVAL = 1000;
	private static final int NW_SLEEP_DURATION = 180; 	

	/**
	 * TYPE represents the service descriptor tag used to match service
	 * descriptors
	 */
	protected static final String TYPE = "AGENT_STATUS_TYPE";

	/** Tool used to log information. */
	protected LoggingService loggingService;

	/** Tool used to connect to the network. */
	protected ConnectionService connectionService;

	private String resultFile;

	private String descriptorFile;

	private SystemId systemId;
	
	private long timeOut;

	private boolean configured;

	/**
	 * Constructor for an unconfigured module. A module created this way fails
	 * {@link #validState()}.
	 * 
	 * @param aSystem
	 * @param aConnectionService
	 * @param aLoggingService
	 */
	protected AgentModule(SystemId aSystem, ConnectionService aConnectionService, LoggingService aLoggingService){
		systemId = aSystem;
		loggingService = aLoggingService;
		connectionService = aConnectionService;
		configured = false;
		timeOut = DEFAULT_TIMEOUT;
	}

	/**
	 * Constructor for a configured AgentModule object
	 * 
	 * @param aSystem
	 * @param resultFilename
	 *            filename of the result file used to communicate with the
	 *            script
	 * @param descriptorFilename
	 *            the name of the service descriptor file for the local agent
	 * @param serverTimeout
	 *            the timeout for communicating with the server
	 * @param aConnectionService
	 * @param aLoggingService
	 */
	public AgentModule(SystemId aSystem, String resultFilename, String descriptorFilename,
            long serverTimeout, ConnectionService aConnectionService, LoggingService aLoggingService) {
        systemId = aSystem;
        resultFile = resultFilename;
        descriptorFile = descriptorFilename;
        loggingService = aLoggingService;
        connectionService = aConnectionService;
        timeOut = serverTimeout;
        configured = true;
    }

	/**
	 * Combines the arguments to form a command usable in the system exec
	 * method.
	 * 
	 * @param baseCommand
	 *            the standard command without certain specifics provided
	 * @param options
	 *            the additional arguments to the standard command
	 * @return the combined command
	 */
	protected String[] createCommand(String[] baseCommand, String[] options){
		String[] fullCommand = new String[baseCommand.length + options.length];
		System.arraycopy(baseCommand, 0, fullCommand, 0, baseCommand.length);
		System.arraycopy(options, 0, fullCommand, baseCommand.length, options.length);

		return fullCommand;
	}

	/**
	 * Delete the file with the name given.
	 * 
	 * @precondition fileName is not <code>null</code>
	 * @postcondition the file indicated should no longer exist.
	 * @param fileName
	 *            the name of the file to delete.
	 */
	protected void deleteFile(String fileName){
		File file = new File(fileName);
		if (file.delete()){
			loggingService.log(5, "Successfully deleted file '" + file + "'.");
		} else{
			loggingService.log(3, "Failed to delete file '" + file + "'.");
		}
	}

	/**********************************************************************************
	* Excutes a command string with necessary arguments. 
	* If requested, the method waits till the results are ready
	**********************************************************************************/
	protected int executeCommand(String[] command, boolean wait) {
		
		if ((command == null) || (command.length == 0)){
			loggingService.log(3, "Invalid command was attempted. Execution failed.");
			return -1;
		}
		
		try {
		    //If the OS is NetWare, then perform string operations differently
	        // i.e the result file is added to the arguments
	        String os = System.getProperty("os.name");
	        if (os.equals("NetWare")) {
	            /**
	             * Invoke the command on the Operating System with the result file as last argument
	             */ 
	            String[] options = {this.resultFile};
	            String[] nwCommand = new String[command.length + options.length];
	            System.arraycopy(command, 0, nwCommand, 0, command.length);
	            System.arraycopy(options, 0, nwCommand, command.length, options.length);
	            StringBuffer nwBuffer = new StringBuffer();
	            for (int x = 0; x < nwCommand.length; x++) {
	                nwBuffer.append(nwCommand[x] + " ");
	            }
	            loggingService.log(7, "Executing command '"
	                    + nwBuffer.toString() + "'" + (wait ? ", with wait." : "."));
	            // execute the command
	            Runtime.getRuntime().exec(nwCommand);
	            // if we shouldn't wait for the command to finish
	            if (!wait) {
	                return 0;
	            }
	            
	            /** 
	             * Check if the result file exists, wait for 3 minutes for the file
	             */            
	            int duration = 0;
	            File file = new File(resultFile);	            
	            while (true) {
	                if (file.exists())
	                    break;
	                
	                try {
	                    Thread.sleep(1000);
	                }
	                catch (InterruptedException ex) {
	                    loggingService.log(6,
	                            "Couldn't wait for the executed command to finish [" + Arrays.asList(command) + "]");
	                    return -1;
	                }
	                duration++;
	                if (duration == NW_SLEEP_DURATION) {
	                    loggingService.log(6,
	                            "Unable to get the result of the executed command [" + Arrays.asList(command) + "]");
	                    return -1;
	                }
	            } 
	            return 0;
	        } 
		    //If the OS is other than NetWare, then
		    else {            
			    StringBuffer buffer = new StringBuffer();
				for (int x = 0; x < command.length; x++){
					buffer.append(command[x] + " ");
				}
	
				loggingService.log(7, "Executing command '" + buffer.toString() + "'" + (wait ? ", with wait." : "."));
				Process process = Runtime.getRuntime().exec(command);
				
				//Get this command output into the result file.
				FileOutputStream outstream = new FileOutputStream (resultFile);
				OutputConsumer consumer = new OutputConsumer(this,process,outstream);
	
				int exitValue = wait ? waitForCommand(process) : 0;
				//The result is read after this returns, so wait until the output is all written.
				while (wait && consumer.isAlive()) {
					try {
						consumer.join();
					}
					catch (InterruptedException ignore) {
					}
				}
				if (wait && consumer.failed) {
					loggingService.log(3, "Failed to write the command output to the result file.");
					deleteFile(resultFile);
					return -1;
				}
				return exitValue;
		    }
		} catch (IOException e) {
			loggingService.log(6, "Unable to execute command [" + Arrays.asList(command) + "]", e);
		}
		return -1;
	}

	/**
	 * Gets the descriptorFile.
	 * 
	 * @precondition : none
	 * @postcondition : none
	 * @return the descriptorFile (the registration file for the part)
	 */
	public File getDescriptorFile(){
		return new File(descriptorFile);
	}

	/**
	 * Gets the filename of the descriptor file used to register parts
	 * 
	 * @precondition : none
	 * @postcondition : none
	 * @return the descriptorFileName
	 */
	public String getDescriptorFilename(){
		return descriptorFile;
	}

	/**
	 * Gets the resultFile.
	 * 
	 * @precondition : none
	 * @postcondition : none
	 * @return the resultFile
	 */
	public File getResultFile(){
		return new File(resultFile);
	}

	/**
	 * Gets the result filename.
	 * 
	 * @precondition : none
	 * @postcondition : none
	 * @return the filename of the file used in communicating with the system
	 *         modules
	 */
	public String getResultFilename(){
		return resultFile;
	}

	/**
	 * Gets the system.
	 * 
	 * @precondition : none
	 * @postcondition : none
	 * @return the system
	 */
	public SystemId getSystemId(){
		return systemId;
	}

	/**
	 * Gets the server timeout value
	 * 
	 * @return the timeout value
	 */
	public long getServerTimeout(){
		return timeOut;
	}
	
	/**
	 * Loads the configuration value indicated by the configName using the
	 * configuration database and key. Verifies that the value was actually
	 * loaded otherwise an exception is thrown.
	 * 
	 * @param config
	 *            the configuration file
	 * @param keyName
	 *            the configuration key
	 * @param configName
	 *            the configuration entry to load
	 * @return the value in the configuration file for the configName
	 */
	protected static String loadConfig(PropertyDB config, String keyName, String configName,
            LoggingService loggingService) throws IllegalStateException{
		String configValue = config.getString(keyName, configName);

		if ((configValue == null) || (configValue.length() == 0)){
			loggingService.log(3, "Failed to resolve configuration needed by DeployAgent for standard operation.");
			loggingService.log(4, "Configuration '" + configName + "' could not be loaded using config key '" + keyName + "'.");
			throw new IllegalStateException("Failed to resolve '" + configName + "'");
		}

		return configValue.trim();
	}

	/**
	 * Parses a command to usable form in the system exec method.
	 * 
	 * @param configValue
	 *            the command to parse
	 * @return the tokens for the string
	 */
	protected static String[] parseCommand(String configValue){
		StringTokenizer tokenizer = new StringTokenizer(configValue);
		int total = tokenizer.countTokens();
		String[] parsedString = new String[total];
		for (int x = 0; x < total; x++){
			parsedString[x] = tokenizer.nextToken();
		}

		return parsedString;
	}

	/**
	 * Reads a single action result file and if no data is returned it creates a
	 * result. The file is then deleted regardless of contents/success in
	 * reading.
	 * <p>
	 * 
	 * <b>note: </b> This assumes only one action result for the result file.
	 * This means that the intentions of passed back action results expecting
	 * {@link com.hp.sanmgr.cs.deploy.common.ActionResult#getAction() }
	 * matching will fail if a result file contains more than one result for the
	 * system.
	 * <p>
	 * 
	 * @param type
	 *            the type of type used to generate result if no result is found
	 * @return the action result or, if an exception occurs, a result indicating
	 *         this
	 */
	public ActionResult readActionResultFile(String type){
		ActionResult result = null;

		try{
			result = ActionResultReader.getActionResult(systemId, resultFile);
		} catch (IllegalArgumentException exception){
			loggingService.log(3, "Failed to read action result. Invalid format.");
			loggingService.log(5, "Related exception:", exception);
		} catch (IOException exception){
			loggingService.log(3, "Failed to read action result due to an I/O error.");
			loggingService.log(5, "Related exception:", exception);
		} finally{
			loggingService.log(6, "Removing result file.");
			// clean up result file
			deleteFile(resultFile);
		}

		loggingService.log(5, "Read action result of '" + result + "'.");

		// if we have no result
		if (result == null){
			result = new ActionResult(systemId, type);
			result.completed(false);
			loggingService.log(5, "Failed to read action result from file '" + resultFile
					+ "' using generated.");
		}

		return result;
	}

	/**
	 * Modifies the service descriptor in the descriptor file. Overwrites the
	 * <code>AGENT_STATUS_TYPE</code> tag in the descriptor file if it exists,
	 * otherwise adds it.
	 * <p>
	 * 
	 * @param status
	 *            the status of the providers associated with the descriptor
	 * @param serverId
	 *            the tag for the server to which this descriptor refers
	 * @return <code>true</code> if the method was successfule, otherwise
	 *         <code>false</code>
	 */
	public boolean setStatus(String status, ServiceDescriptor serverId){
		boolean success = false;
		try{
			serverId.setStringValue(TYPE, status);
			serverId.store(descriptorFile);
			loggingService.log(5, "Stored descriptor '" + serverId + "' to file '"
                    + descriptorFile + "'.");
			success = true;
		} catch (IOException exception){
			loggingService.log(3, "Failed to  store service descriptor '" + serverId
                    + "' due to an I/O error.");
			loggingService.log(5, "Related exception:", exception);
		}
		return success;
	}
	
	/**
	 * Wait for the results of the command executed. 
	 * @param process
	 * @return the exit value of the process, or -1 if there is no process
	 */
	public int waitForCommand (Process process) {
	    if (process == null)  return -1;
	    boolean finished = false;
	    while (!finished) {
	        try {
	            process.waitFor();
	            finished = true;
	        }
	        catch (InterruptedException ignore) {
	        }
	    }
	    return process.exitValue();
	    
	}

	/**
	 * Throws an {@link IllegalStateException} if the object is not in a valid,
	 * usable state. This class initially may not be in such a state after
	 * construction takes place. This is to handle mean initialization cases in
	 * especially erronous environments. In such a case no other member functions
	 * will perform correctly. This throws into doubt whether throwing an
	 * exception is an acceptable method to do this, particularly since is makes
	 * it less simple to the use the module.
	 * 
	 * @precondition : none
	 * @postcondition : none
	 */
	public void validState() throws IllegalStateException{
		if (!configured){
			throw new IllegalStateException("Agent module not correctly configured.");
		}
	}

	/*********************************************************************************
	 * Consume everything available from the out and error buffers of a single process
	 * and writes it to the given output stream.
	 *********************************************************************************/
	private static class OutputConsumer extends Thread {
		private InputStream input;

		private InputStream error;

		private OutputStream output;

		private final AgentModule agentModule;

		private volatile boolean failed;

		OutputConsumer(AgentModule agentModule, Process process, OutputStream output){
		    this.agentModule = agentModule;
			input = process.getInputStream();
			error = process.getErrorStream();
			this.output = output;
			start();
		}

		public void run() {
			try {
				final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
				Thread errorReader = new Thread() {
					public void run() {
						try {
							int errorLength;
							byte[] errorBuffer = new byte[4096];
							while ((errorLength = error.read(errorBuffer, 0, errorBuffer.length)) >= 0) {
								if (errorLength > 0) {
									errorBytes.write(errorBuffer, 0, errorLength);
								}
							}
							error.close();
						} catch (IOException e) {
							e.printStackTrace();
							failed = true;
						}
					}
				};
				errorReader.start();
				int length;
				byte[] buffer = new byte[4096];
				while ((length = input.read(buffer, 0, buffer.length)) >= 0) {
					if (output != null && length > 0) {
						output.write(buffer, 0, length);
					}
				}
				input.close();
				output.flush();
				errorReader.join();
				if (output != null) {
					errorBytes.writeTo(output);
				}
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
	}
}
