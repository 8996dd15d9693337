# Moves a stand-in managed host off a legacy host agent: removes its packages (LEGACYAGENT*).
# Run in the host folder by the PackageInstallation tool; prints an ActionResult report.
echo "TASK: migrate"
for id in $(awk '$1 ~ /^LEGACYAGENT/ { print $1 }' packages 2>/dev/null); do
  pkgtool remove "$id" | grep -q 'COMPLETE: SUCCESS' || { echo "COMPLETE: FAILURE"; exit 0; }
done
echo "COMPLETE: SUCCESS"
