package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Definition for the creation of a {@link Tool}. A definition contains 
 * a description of a tool, its configuration and the priority 
 * of the tool.
 * <p>
 * The description and the priority is passed when the definition if 
 * created and stored in the fields of the defintion. When a tool is 
 * requested from the definition, it is created using reflection and
 * the setup information of the fields.
 * </p>
 * 
 */
public class ToolDefinition implements Comparable
{
    /**
     * Kept so they can be passed to every tool this definition creates.
     */
    private ConnectionService       connectionService;
    private EventService            eventService;
    private LoggingService          loggingService;
    private ToolDescription         description;
    private Class                   toolClass;
    private Constructor             toolConstructor;
    private Object []               toolParameters;
    private int                     priority;
    
    /*
     * Constants for Reflection access
     */
    private static final Class [] TOOL_CONSTRUCTOR = new Class []
    {
       ToolDescription.class,
       Integer.TYPE,
       Long.TYPE,   // timeout value
       ConnectionService.class,
       EventService.class,
       LoggingService.class,
       PropertyDB.class,
    };

    /**
     * Default Constructor. Loads the setup and the class name for 
     * the tool, verifies all values and prepares the creation 
     * performed by {@link #create()}.
     * 
     * @param description   description of a tool
     * @param className     fully qualified classname of a tool
     * @param priority      priority of the tool
     * @param timeout       timeout value of the tool
     * @param connServ      the connection service
     * @param eventServ     the event service
     * @param logServ       the logging service
     * @param  config       the config values for the tool
     * @throws InvalidToolDefinition if the tool class cannot be loaded or 
     *                               the setup of the tool fails.
     */
    public ToolDefinition(ToolDescription description, String className, 
                          int priority, long timeout, ConnectionService connServ, 
                          EventService eventServ, LoggingService logServ,
                          PropertyDB config) 
                                throws InvalidToolDefinition
    {
        if (description == null)
            throw new IllegalArgumentException("Invalid tool descrption");
        if (className == null)
            throw new IllegalArgumentException("Invalid class name");
        if (connServ == null)
            throw new IllegalArgumentException("Invalid connectionService");
        if (eventServ == null)
            throw new IllegalArgumentException("Invalid event service");
        if (logServ == null)
            throw new IllegalArgumentException("Invalid logging service");
        
        this.connectionService = connServ;
        this.eventService      = eventServ;
        this.loggingService    = logServ;
        this.description       = description;
        this.priority          = priority;
        
        // The slots must follow the TOOL_CONSTRUCTOR order, and both arrays change together. Every
        // tool class must declare a constructor with exactly these parameter types.
        toolParameters    = new Object [TOOL_CONSTRUCTOR.length];
        toolParameters[0] = this.description;
        // The wrappers are unboxed by Constructor.newInstance to match the int and long parameter
        // types.
        toolParameters[1] = new Integer(this.priority);
        toolParameters[2] = new Long(timeout);
        toolParameters[3] = this.connectionService;
        toolParameters[4] = this.eventService;
        toolParameters[5] = this.loggingService;
        // Unlike the services, config is not checked for null and reaches the tool as given.
        toolParameters[6] = config;

        // try to load class and create an instance for this definition
        try 
        {
            toolClass         = Class.forName(className);
            // getDeclaredConstructor also finds non-public constructors. Since setAccessible is
            // never called, such a constructor fails in createTool with IllegalAccessException and
            // is reported as not accessible.
            toolConstructor   = toolClass.getDeclaredConstructor(TOOL_CONSTRUCTOR);
       
            // A throwaway instance is built once so a broken tool fails when the definition loads
            // rather than later in create. The tool constructor therefore runs one extra time per
            // load.
            Tool validTool = createTool();
            if (validTool == null)
                throw new InvalidToolDefinition("Unable to create tool");
        } 
        catch (ClassNotFoundException exception) 
        {
            throw new InvalidToolDefinition("No such class found", exception);
        } 
        catch (NoSuchMethodException exception) 
        {
            throw new InvalidToolDefinition("No standard constructor avaiable for tool", exception);
        } 
    }

    /**
     * Compares the definition to another object by comparing the 
     * priorities of the associated tools. Tool with a lower priority 
     * will be first in a natural order.
     * 
     * @param otherObject the other definition for comparison
     * @return the difference of the priorities
     */
    public final int compareTo(Object otherObject)
    {
        // Throws ClassCastException for anything that is not a ToolDefinition.
        ToolDefinition otherToolDef = (ToolDefinition)otherObject;
        // Priorities 5 and 3 give 2, so the lower priority sorts first.
        return this.getPriority() - otherToolDef.getPriority();
    }
    
    /*
     * Internal method to create a tool with the prepared constructor and
     * parameters. It is not validated. 
     */
    private Tool createTool() throws InvalidToolDefinition
    {
        try
        {
            // A new instance is made on every call; nothing is cached.
            return (Tool)toolConstructor.newInstance(toolParameters);
        } 
        catch (IllegalAccessException exception) 
        {
            throw new InvalidToolDefinition("Standard constructor not accessible", exception);
        } 
        catch (IllegalArgumentException exception) 
        {
            throw new InvalidToolDefinition("Invalid parameters for tool", exception);
        } 
        catch (InstantiationException exception) 
        {
            throw new InvalidToolDefinition("Tool is an abstract class", exception);
        } 
        catch (InvocationTargetException exception) 
        {
            throw new InvalidToolDefinition("Tool constructor failed", exception);
        }
        catch (ExceptionInInitializerError exception)
        {
            throw new InvalidToolDefinition("Initialization for tool failed", exception);
        }
    }
    
    /**
     * Creates a tool for this definition.
     * @return  the tool for this defintion
     */
    public Tool create() 
    // should never throw an exception - moves an exception 
    // that should have been thrown on creation to runtime
    {
        try 
        {
            return createTool();
        } 
        catch (InvalidToolDefinition exception) 
        {
            // Wrapping the exception as unchecked lets getToolBundle call create without a throws
            // clause. Only the message carries over, not the cause.
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * Returns the description of this tool.
     * 
     * @return  the description of this tool
     */
    public ToolDescription getDescription() 
    {
        return description;
    }
    
    /**
     * Returns the priority for tools created by this definition.
     * 
     * @return  the tool priority
     */
    public int getPriority() 
    {
        return priority;
    }
    
    /**
     * Returns the class for tools created by this definition.
     * 
     * @return  the tool class
     */
    public Class getToolClass() 
    {
        return toolClass;
    }
    
    /**
     * Conventional string representation of the definition.
     */
    public String toString() 
    {
        // toolClass is set whenever a constructed definition exists, because the constructor
        // either loads it or throws.
        return new StringBuffer().append(description).append(":").append(toolClass).toString();
    }
}
