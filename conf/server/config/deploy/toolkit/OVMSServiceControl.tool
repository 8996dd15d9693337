# Starts, stops and configures the host agent of OpenVMS hosts through rexec (port 512) and FTP (port 21) at the host's address; the host's
# agent control command is hostagent. Each command prints true or false.
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.ServiceServiceControl
NAME = ServiceControl
PRIORITY = 6
TIMEOUT = 60000
OS {
  ID = ovms
  PLATFORM = ANY
  VERSION.0 = -1
}
CONFIG {
  VALIDATE_CMD = cat os
  VALIDATE_REGEX = ^ovms\s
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
