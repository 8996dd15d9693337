# Identifies OpenVMS hosts through rexec (port 512) and FTP (port 21) at the host's address.
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.ServiceSystemIdentification
NAME = SystemIdentification
PRIORITY = 6
TIMEOUT = 30000
OS {
  ID = ovms
  PLATFORM = ANY
  VERSION.0 = -1
}
CONFIG {
  VALIDATE_CMD = cat os
  VALIDATE_REGEX = ^ovms\s
  OS_ID_CMD = cat os
  OS_ID_REGEX = ^(\S+)
  OS_PLATFORM_CMD = cat os
  OS_PLATFORM_REGEX = ^\S+\s+(\S+)
  OS_VERSION_CMD = cat os
  OS_VERSION_REGEX = ^\S+\s+\S+\s+(\d+(?:\.\d+){0,3})
  OS_PKG_CMD = echo packages; cat packages
  OS_PKG_REGEX = (?m)^(\S+) (\d[\d.]*)$
}
