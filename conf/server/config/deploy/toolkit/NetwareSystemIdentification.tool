# Identifies Netware hosts through the remote shell (EXEC_SHELL, relative to the working folder).
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.ShellSystemIdentification
NAME = SystemIdentification
PRIORITY = 8
TIMEOUT = 30000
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
  OS_ID_CMD = cat os
  OS_ID_REGEX = ^(\S+)
  OS_PLATFORM_CMD = cat os
  OS_PLATFORM_REGEX = ^\S+\s+(\S+)
  OS_VERSION_CMD = cat os
  OS_VERSION_REGEX = ^\S+\s+\S+\s+(\d+(?:\.\d+){0,3})
  OS_PKG_CMD = echo packages; cat packages
  OS_PKG_REGEX = (?m)^(\S+) (\d[\d.]*)$
}
