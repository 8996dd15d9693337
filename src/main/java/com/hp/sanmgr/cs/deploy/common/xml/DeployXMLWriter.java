/*
 * Serializes deployment model objects (action results, actions, packages, installations, system
 * environments and warnings) as indented XML onto the wrapped Writer. Each element method builds
 * its start tag in a shared StringBuffer through XMLUtility, raises the indent depth, calls the
 * write methods for its children, then lowers the depth, adds the end tag and flushes the buffer
 * into this BufferedWriter. Because the attribute map and buffer are shared per instance, each
 * method fills the map and hands it to XMLUtility before recursing, since the child's call clears
 * it. Two static helpers turn a message argument array into a Parameters set with fieldcount and
 * argN keys, and back.
 */
package com.hp.sanmgr.cs.deploy.common.xml;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.util.XMLUtility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DeployXMLWriter extends BufferedWriter
{
    /**
     * The depth is kept per writer, so each instance has its own nesting level. Setting it on one
     * instance does not change it for the others.
     */
    private int indent = 0;
    /**
     * Holds XML text built by XMLUtility until clearBuffer writes it out; anything left here is
     * emitted ahead of the next element, so output order matches call order.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Reused by setAttributes for every element; a nested write call clears it, so a method must
     * pass it to XMLUtility before writing children.
     */
    private Map attributes = new HashMap();
    /**
     * Created on first use by formatTime and then reused for every timestamp this writer formats.
     */
    private SimpleDateFormat dateFormat;

    public DeployXMLWriter(Writer out)
    {
        super(out);
    }
    public DeployXMLWriter(Writer out, int sz)
    {
        super(out,sz);
    }
    /**
     * The third argument sets the starting depth, so output can continue the nesting of an
     * enclosing document.
     */
    public DeployXMLWriter(Writer out, int sz, int indent)
    {
        super(out,sz);
        this.indent = indent;
    }

    public int getIndent()
    {
        return indent;
    }
    public void setIndent(int indent)
    {
        this.indent = indent;
    }

    /**
     * Writes into this BufferedWriter, not directly to the wrapped Writer, so text reaches the
     * target only after a flush or close by the caller.
     */
    private void clearBuffer() throws IOException
    {
        write(buffer.toString());
        buffer.setLength(0);
    }
    /**
     * Takes alternating key and value entries; an odd length throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private void setAttributes(Object attributeList[])
    {
        attributes.clear();
        for (int ii=0; ii < attributeList.length; ii+=2)
            attributes.put(attributeList[ii], attributeList[ii+1]);
    }
    private String formatTime(Date time)
    {
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SS z", Locale.US);
        return dateFormat.format(time);
    }

    /**
     * Emits an actionresult element with its warnings and the deploy action as children.
     */
    public void writeActionResult(ActionResult result) throws IOException
    {
        setAttributes(new Object[]{
                                  "inprogress", (result.inProgress()? "true" : "false"),
                                  "successful", (result.isSuccessful()? "true" : "false")
                              });
        String tag = "actionresult";

        // Added after setAttributes because that call clears the map.
        attributes.put("starttime", formatTime(result.getStartTime()));
        // An in-progress result gets only a starttime; for example inProgress true and successful
        // false yields inprogress="true", successful="false" and starttime, with no stoptime.
        if (!result.inProgress())
            attributes.put("stoptime", formatTime(result.getStopTime()));

        XMLUtility.beginElement(indent, tag, attributes, buffer, true);
        indent++;
        clearBuffer();

        for (Iterator ii=result.getWarnings().iterator(); ii.hasNext();)
            writeWarning((Warning)ii.next());

        writeDeployAction(result.getAction());

        indent--;
        XMLUtility.endElement(indent, tag, buffer, true);
        clearBuffer();
    }
    /**
     * The start tag is not flushed here; writeSystemId's clearBuffer writes it out together with
     * the systemid element, which keeps the order correct.
     */
    public void writeDeployAction(DeployAction action) throws IOException
    {
        //  we'll have to write:
        //
        //      systemid
        //      sequences

        setAttributes(new Object[]{
                                  "name", action.getName(),
                                  "current", Integer.toString(action.getCurrentSequenceIndex())
                              });
        XMLUtility.beginElement(indent, "deployaction", attributes, buffer, true);
        indent++;

        writeSystemId(action.getSystemId());

        Iterator iteration = action.getAllSequences().iterator();
        while (iteration.hasNext()) {
            Sequence sequence = (Sequence) iteration.next();
            writeSequence(sequence);
        }

        indent--;
        XMLUtility.endElement(indent, "deployaction", buffer, true);
        clearBuffer();
    }
    public void writeInstallPackage(InstallPackage installPackage) throws IOException
    {
        // Only a DeployPackage carries a depot and install or upgrade parameters, so dp is null
        // for any other InstallPackage.
        DeployPackage dp = ((installPackage instanceof DeployPackage)? (DeployPackage)installPackage : null);

        if (dp != null) {
            setAttributes(new Object[]{
                                        "id", installPackage.getId(),
                                        "size", Long.toString(installPackage.getSize()),
                                        "depot", dp.getDepot().getPath()
                                    });
        } else {
            setAttributes(new Object[]{
                                        "id", installPackage.getId(),
                                        "size", Long.toString(installPackage.getSize())
                                    });
        }
        XMLUtility.beginElement(indent, "package", attributes, buffer, true);
        indent++;
        clearBuffer();


        //  we'll have to write:
        //
        //      version
        //      operatingsystem
        //      dependencies
        //      removal

        writeVersion(installPackage.getVersion());
        writeOperatingSystem(installPackage.getOperatingSystem());

        Iterator ii = installPackage.getDependencies().iterator();
        while (ii.hasNext())
            writePackageDependency((PackageDependency)ii.next());

        // Removal parameters are written for every package, labelled through a name entry set to
        // remove.
        Parameters removeParam = new Parameters(installPackage.getRemovalParameters());
        removeParam.set("name", "remove");
        writeParameters(removeParam);


        //  we'll have to write:
        //
        //      installation
        //      upgrade
        //      packageportions

        if (dp != null) {
            // Install and upgrade parameter sets are each written only when present, so either
            // element may be absent from a package.
            if (dp.getInstallParameters() != null) {
                Parameters installParam = new Parameters(dp.getInstallParameters());
                installParam.set("name", "install");
                writeParameters(installParam);
            }

            if (dp.getUpgradeParameters() != null) {
                Parameters upgradeParam = new Parameters(dp.getUpgradeParameters());
                upgradeParam.set("name", "upgrade");
                writeParameters(upgradeParam);
            }
        }

        //  write the "packageportions"
        writeParameters(getPackagePortions(installPackage));

        indent--;
        XMLUtility.endElement(indent, "package", buffer, true);
        clearBuffer();
    }
    /**
     * Builds one parameters element where the key parameters is set to portion and each portion
     * name maps to its size. For portions core of 100 and docs of 20 this gives
     * parameters=portion, core=100, docs=20; a portion named parameters would replace that marker.
     */
    private Parameters getPackagePortions(InstallPackage iPackage)
    {
        Parameters param = new Parameters();
        param.set("parameters", "portion");

        Iterator iteration = iPackage.getPackagePortions().iterator();
        while (iteration.hasNext()) {
            String portion = (String) iteration.next();
            long size = iPackage.getSize(portion);
            param.setNumber(portion, size);
        }
        return param;
    }

    /**
     * Delegates to writeInstallPackage, whose instanceof check adds the depot and the install and
     * upgrade parameters.
     */
    public void writeDeployPackage(DeployPackage deployPackage) throws IOException
    {
        writeInstallPackage(deployPackage);
    }
    /**
     * Emits an installation element with the type attribute, each package in iteration order, then
     * the installation's parameters.
     */
    public void writeInstallation(Update installation) throws IOException
    {
        //  we'll have to write:
        //
        //      packages
        //      parameters

        setAttributes(new Object[]{
                                  "type", installation.getType(),
                              });
        XMLUtility.beginElement(indent, "installation", attributes, buffer, true);
        indent++;
        clearBuffer();

        // write packages
        Iterator iteration = installation.getPackages().iterator();

        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage) iteration.next();
            writeInstallPackage(iPackage);
        }

        // write parameters
        writeParameters(installation.getParameters());

        indent--;
        XMLUtility.endElement(indent, "installation", buffer, true);
        clearBuffer();
    }
    /**
     * The record element has no attributes; its installation child is optional, but the action
     * result from getState is always written.
     */
    public void writeInstallationRecord(Record record) throws IOException
    {
        XMLUtility.beginElement(indent, "installationrecord", null, buffer, true);
        indent++;
        clearBuffer();

        //  we'll have to write:
        //
        //      installation
        //      actionresult

        if (record.getInstallation() != null)
            writeInstallation(record.getInstallation());
        writeActionResult(record.getState());

        indent--;
        XMLUtility.endElement(indent, "installationrecord", buffer, true);
        clearBuffer();
    }
    /**
     * Writes a single empty login element; both the user name and the password are placed as
     * attributes.
     */
    public void writeLogin(Login login) throws IOException
    {
        setAttributes(new Object[]{
                                  "name", login.getUserName(),
                                  "password", login.getPassword()
                              });
        XMLUtility.writeElement(indent, "login", attributes, buffer, true);
        clearBuffer();
    }
    /**
     * Emits the OS id and platform as attributes with each listed version as a child version
     * element.
     */
    public void writeOperatingSystem(OperatingSystem operatingSystem)
    throws IOException
    {
        setAttributes(new Object[]{
                                  "id", operatingSystem.getId(),
                                  "platform", operatingSystem.getPlatform(),
                              });
        XMLUtility.beginElement(indent, "operatingsystem", attributes, buffer, true);
        indent++;
        clearBuffer();

        for (Iterator ii=operatingSystem.getVersions().iterator(); ii.hasNext();)
            writeVersion((Version)ii.next());

        indent--;
        XMLUtility.endElement(indent, "operatingsystem", buffer, true);
        clearBuffer();
    }
    /**
     * A dependency is written as its id attribute wrapping exactly one version element.
     */
    public void writePackageDependency(PackageDependency packageDependency)
    throws IOException
    {
        setAttributes(new Object[]{
                                  "id", packageDependency.getId()
                              });
        XMLUtility.beginElement(indent, "packagedependency", attributes, buffer, true);
        indent++;
        clearBuffer();
        writeVersion(packageDependency.getVersion());
        indent--;
        XMLUtility.endElement(indent, "packagedependency", buffer, true);
        clearBuffer();
    }
    public void writePackageSet(PackageSet packageSet)
    throws IOException
    {
        setAttributes(new Object[]{
                                  "id", packageSet.getId()
                              });
        XMLUtility.beginElement(indent, "packageset", attributes, buffer, true);
        indent++;
        clearBuffer();

        for (Iterator ii=packageSet.getPackages().iterator(); ii.hasNext();)
            writeInstallPackage((InstallPackage)ii.next());

        indent--;
        XMLUtility.endElement(indent, "packageset", buffer, true);
        clearBuffer();
    }
    /**
     * Uses the Parameters' own map, shadowing the field, so the shared attribute map is left
     * untouched.
     */
    public void writeParameters(Parameters parameters) throws IOException
    {
        Map attributes = parameters.toMap();
        XMLUtility.writeElement(indent, "parameters", attributes, buffer, true);
        clearBuffer();
    }
    /**
     * Uses a local map, so stage names stay out of the shared attributes. Each stage name becomes
     * an attribute with an empty value, then stage and type are put last and replace any stage
     * entry named stage or type.
     */
    public void writeSequence(Sequence sequence) throws IOException
    {
        Map seqAttributes = new HashMap();
        // add the stages as boolean attributes
        Iterator iteration = sequence.getStages().iterator();
        while (iteration.hasNext()) {
            String name = (String) iteration.next();
            seqAttributes.put(name, "");	//booleans require no string
        }
        seqAttributes.put("stage", Integer.toString(sequence.getStage()));
        seqAttributes.put("type", sequence.getType());
        XMLUtility.writeElement(indent, "sequence", seqAttributes, buffer, true);
        clearBuffer();
    }

    /**
     * Children are written in a fixed order: login, operating system, system id, properties, then
     * each installed package.
     */
    public void writeSystemEnvironment(SystemEnvironment systemEnvironment)
    throws IOException
    {
        //  we'll have to write:
        //
        //      login
        //      operatingsystem
        //      systemid
        //      properties (parameters)
        //      packages

        XMLUtility.beginElement(indent, "systemenvironment", null, buffer, true);
        indent++;
        clearBuffer();

        writeLogin(systemEnvironment.getLogin());
        writeOperatingSystem(systemEnvironment.getOperatingSystem());
        writeSystemId(systemEnvironment.getId());
        writeParameters(systemEnvironment.getProperties());

        Iterator iteration = systemEnvironment.getPackages().iterator();
        while (iteration.hasNext()) {
            InstallPackage aPackage = (InstallPackage) iteration.next();
            writeInstallPackage(aPackage);
        }

        indent--;
        XMLUtility.endElement(indent, "systemenvironment", buffer, true);
        clearBuffer();
    }

    /**
     * Host name and IP address name become the name and ipaddress attributes of an empty systemid
     * element.
     */
    public void writeSystemId(SystemId systemId) throws IOException
    {
        setAttributes(new Object[]{
                                  "name", systemId.getHostName(),
                                  "ipaddress", systemId.getIpAddressName()
                              });
        XMLUtility.writeElement(indent, "systemid", attributes, buffer, true);
        clearBuffer();
    }
    public void writeVersion(Version version) throws IOException
    {
        // The version is written through its toString form as the value attribute.
        setAttributes(new Object[]{"value", version.toString()});
        XMLUtility.writeElement(indent, "version", attributes, buffer, true);
        clearBuffer();
    }
    public void writeWarning(Warning warning) throws IOException
    {
        // severity levels: 2 = critical, 1 = warning, 0 = info
        String severityString = null;
        if (warning.getSeverity() == 2) {
            severityString = "critical";
        } else if (warning.getSeverity() == 1) {
            severityString = "warning";
        } else if (warning.getSeverity() == 0) {
            severityString = "info";
        }

        // A null bundle name is written as an empty resourcebundle attribute.
        String bundle = warning.getBundleName();
        // A severity other than 0, 1 or 2 leaves severityString null, and that null is what goes
        // into the map.
        setAttributes(new Object[]{
                                  "type", warning.getType(),
                                  "severity", severityString,
                                  "resourcebundle", (bundle == null? "" : bundle)
                              });
        XMLUtility.beginElement(indent, "warning", attributes, buffer, true);
        indent++;

        // The description's start tag is built with false and its end tag with depth 0, so the
        // encoded text and closing tag are placed without the usual indentation.
        XMLUtility.beginElement(indent, "description", (Map)null, buffer, false);
        // The description text is escaped by encodeXML before it goes into the buffer.
        XMLUtility.encodeXML(warning.getDescription(), buffer);
        XMLUtility.endElement(0, "description", buffer, true);
        clearBuffer();

        // Message fields are stored as a parameters element that getParameterFields can turn back
        // into an array.
        writeParameters(getFieldParameters(warning.getMessageFields()));

        indent--;
        XMLUtility.endElement(indent, "warning", buffer, true);
        clearBuffer();
    }
    /**
     * A null array yields an empty Parameters with no fieldcount. Otherwise fields {"a", 5} give
     * fieldcount=2, arg0=a, arg1=5. Each element is converted with toString, so a null element
     * throws NullPointerException.
     */
    public static Parameters getFieldParameters(Object fields[])
    {
        Parameters parameters = new Parameters();
        if (fields != null) {
            parameters.set("fieldcount", Integer.toString(fields.length));
            for (int ii=0; ii < fields.length; ii++)
                parameters.set("arg" + ii, fields[ii].toString());
        }
        return parameters;
    }
    /**
     * Reverses getFieldParameters, but every value comes back as a String; fieldcount=2, arg0=a,
     * arg1=5 gives {"a", "5"}. A missing or non-numeric fieldcount makes parseInt throw
     * NumberFormatException, which returns an empty array.
     */
    public static Object[] getParameterFields(Parameters parameters)
    {
        try {
            String sfc = parameters.get("fieldcount");
            int fieldCount = Integer.parseInt(sfc);
            Object fields[] = new Object[fieldCount];
            // An argN key that is absent leaves whatever parameters.get returns for it at that
            // index.
            for (int ii=0; ii < fieldCount; ii++)
                fields[ii] = parameters.get("arg" + ii);
            return fields;
        } catch (NumberFormatException e) {
            return new Object[0];
        }
    }
}
