# Starts, stops and configures the host agent of Netware hosts through the remote shell; the host's
# agent control command is hostagent. Each command prints true or false.
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.ShellServiceControl
NAME = ServiceControl
PRIORITY = 8
TIMEOUT = 60000
OS {
  ID = Netware
  PLATFORM = ANY
  VERSION.0 = -1
}
CONFIG {
  EXEC_SHELL = stubs/bin/remote-shell
  TRANSFER_SHELL = stubs/bin/remote-shell
  VALIDATE_CMD = cat os
  VALIDATE_REGEX = ^Netware\s
  AUTHENTICATE_CMD = hostagent trust IP
  IS_ACTIVE_CMD = hostagent status
  RESTART_AGENT_CMD = hostagent restart
  STOP_AGENT_CMD = hostagent stop
  START_AGENT_CMD = hostagent start
  SET_COMM_IP_CMD = hostagent commip IP
  AUTHENTICATE_REGEX = (true|false)$
  IS_ACTIVE_REGEX = (true|false)$
  RESTART_AGENT_REGEX = (true|false)$
  STOP_AGENT_REGEX = (true|false)$
  START_AGENT_REGEX = (true|false)$
  SET_COMM_IP_REGEX = (true|false)$
}
