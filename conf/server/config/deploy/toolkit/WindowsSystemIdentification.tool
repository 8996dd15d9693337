# Identifies Windows hosts through the remote shell, trying the login as given and with the
# host's name as its domain; OS and packages are read from the validate command's output.
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.WindowsSystemIdentification
NAME = SystemIdentification
PRIORITY = 8
TIMEOUT = 30000
OS {
  ID = Windows_NT
  PLATFORM = ANY
  VERSION.0 = -1
}
CONFIG {
  EXEC_SHELL = stubs/bin/remote-shell
  TRANSFER_SHELL = stubs/bin/remote-shell
  VALIDATE_CMD = cat os packages
  VALIDATE_REGEX = (?m)^Windows_NT\s
  OS_ID_REGEX = (?m)^(Windows_NT)\s
  OS_PLATFORM_REGEX = (?m)^Windows_NT\s+(\S+)
  OS_VERSION_REGEX = (?m)^Windows_NT\s+\S+\s+(\d+(?:\.\d+){0,3})
  OS_PKG_REGEX = (?m)^(\S+) (\d[\d.]*)$
}
