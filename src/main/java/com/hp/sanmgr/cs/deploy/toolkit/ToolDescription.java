package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.util.OperatingSystemComparator;

/**
 * Description of a {@link Tool}. The description consists of the described 
 * functionality and an operating system the tool supports.
 * <p>
 * Decription are immutable.
 * </p>
 * 
 */
public class ToolDescription 
{
    /**
     * Both fields are set only in the constructor and there are no setters.
     */
    private String          name;
    private OperatingSystem operatingSystem;
    
    /**
     * Default constructor with functionality and operating system.
     * 
     * @param aName             name of the functionality a tool provides
     * @param anOperatingSystem description of the operating system supported 
     *                          by the tool
     */
    public ToolDescription(String aName, OperatingSystem anOperatingSystem) 
    {
        // Both values are required, so isCompatible and toString use them without null checks.
        if (aName == null)            
            throw new IllegalArgumentException("Invalid name");
        
        if (anOperatingSystem == null)
            throw new IllegalArgumentException("Invalid operating system");
        
        this.name            = aName;
        this.operatingSystem = anOperatingSystem;
    }
    
    /**
     * Returns the name of functionality a tool provides. 
     * @return  the name of the functionality
     */
    public String getName() 
    {
        return name;
    }
    
    /**
     * Returns the operating system description.
     * @return the operating system
     */
    public OperatingSystem getOperatingSystem() 
    {
        return operatingSystem;
    }
    
    /**
     * Check if the tool described by the parameter has the same functionality 
     * and the client represented by this tool is in the range of version numbers 
     * for the operating system.
     * 
     * @param other Tool to compare this tool with
     * @return <code>true</code> if other tool has same operating system and
     *         functionality.
     */
    public boolean isCompatible(ToolDescription other)
    {
        // Names must match exactly and case-sensitively before the OS is compared. A null argument
        // throws NullPointerException here.
        if (this.getName().equals(other.getName()))
        {
            OperatingSystem          otherOs    = other.getOperatingSystem();
            // This description's OS is the reference and the other's is tested against it. In
            // getToolBundle, this is the tool's OS and the argument is the request's.
            OperatingSystemComparator comparator = new OperatingSystemComparator(this.getOperatingSystem());
            return comparator.isCompatible(otherOs);            
        }
        else 
            return false;
    }
    
    /**
     * Conventional string representation of the description. 
     */
    public String toString() 
    {
        return new StringBuffer(name).append(" - {").append(operatingSystem.toString()).append("}").toString();
    }
}
