/*
 * Checked exception used when a tool definition cannot become a tool, such as a missing OS
 * section, a class that won't load or a failing constructor.
 */
package com.hp.sanmgr.cs.deploy.toolkit;

/**
 * Indicates that a {@link Tool} description is not valid.
 * 
 */
public class InvalidToolDefinition extends Exception
{
    public InvalidToolDefinition()
    {
    }
    
    public InvalidToolDefinition(String message)
    {
        super(message);
    }
    
    public InvalidToolDefinition(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public InvalidToolDefinition(Throwable cause)
    {
        super(cause);
    }
}
