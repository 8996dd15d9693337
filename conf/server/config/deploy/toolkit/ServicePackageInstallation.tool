# Installs, upgrades and removes packages on Tru64 (OSF1) hosts through rexec (port 512) and FTP (port 21) at the host's address; the host's
# package manager is pkgtool. Package commands print an ActionResult report.
CLASSNAME = com.hp.sanmgr.cs.deploy.toolkit.tools.ServicePackageInstallation
NAME = PackageInstallation
PRIORITY = 6
TIMEOUT = 60000
OS {
  ID = OSF1
  PLATFORM = ANY
  VERSION.0 = -1
}
CONFIG {
  VALIDATE_CMD = cat os
  VALIDATE_REGEX = ^OSF1\s
  CHECK_FREE_SPACE_CMD = pkgtool check PACKAGE_NAME DEPOT_SIZE
  DEPOT_DIR = depots/
  DELETE_DEPOT_CMD = rm -f depots/FILENAME && echo true || echo false
  DELETE_DEPOT_REGEX = ^(true|false)
  INSTALL_PKG_CMD = pkgtool install PACKAGE_NAME depots/FILENAME
  UPDATE_PKG_CMD = pkgtool upgrade PACKAGE_NAME depots/FILENAME
  REMOVE_PKG_CMD = pkgtool remove PACKAGE_NAME
  LOCK_SYSTEM_CMD = if [ -f .lock ]; then echo false; else echo MS_ID > .lock; echo true; fi
  LOCK_SYSTEM_REGEX = ^(true|false)
  GET_LOCK_ID_CMD = cat .lock 2>/dev/null || echo none
  GET_LOCK_ID_REGEX = ^(\S+)
  UNLOCK_SYSTEM_CMD = rm -f .lock; echo true
  UNLOCK_SYSTEM_REGEX = ^(true|false)
  MIGRATE_PKG_SCRIPT = migrate.sh
  MIGRATE_PKG_DIR = scripts/FILENAME
  MIGRATE_PKG_CMD = sh scripts/migrate.sh
  DEFAULT_SCRIPT_DIR = scripts/FILENAME
  REMOVE_CMD = rm -f scripts/FILENAME; echo removed
}
