package com.hp.sanmgr.cs.deploy.server.util;

import com.hp.sanmgr.cs.deploy.common.Update;

import java.util.LinkedList;
import java.util.List;

/**
 * Instances of this class define a plan to perform one or more
 * updates (see <code>Update</code>) to the agent. 
 */
public class UpdatePlan
{
    private List    updates;
    
    /**
     * Defaults to false.
     */
    private boolean requiresShutdown;
    
    /**
     * Defaults to false and is not part of equals, hashCode or toString.
     */
    private boolean agentAvailable;
    
    /**
     * Constructs an empty <code>UpdatePlan</code>.
     */
    public UpdatePlan()
    {
        updates = new LinkedList();
    }
    
    /**
     * Constructs an <code>UpdatePlan</code> with the
     * specified update object.
     * 
     * @param update Update to construct the plan with.
     */
    public UpdatePlan(Update update)
    {
        this();
        // A null update is rejected here rather than producing an empty plan.
        if (!addUpdate(update))
            throw new IllegalArgumentException("Invalid update");
    }
    
    /**
     * Adds the specified <code>Update</code> to the
     * plan.
     * 
     * @param update Update to be added to the plan.
     * 
     * @return <code>true</code> if the <code>Update</code>
     * is added to this plan.
     */
    public boolean addUpdate(Update update)
    {
        // A null update is ignored and reported with false.
        if (update != null)
            return updates.add(update);
        else
            return false;
    }
    
    public boolean equals(Object otherObject)
    {
        if (otherObject instanceof UpdatePlan)
        {
            UpdatePlan otherPlan = (UpdatePlan)otherObject;
            // The update lists are compared in order, and agentAvailable is ignored.
            if ((requiresShutdown() == otherPlan.requiresShutdown()) &&
                getUpdates().equals(otherPlan.getUpdates()))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Returns a list of updates for this plan.
     *
     * @return List of updates for this plan.
     */
    public List getUpdates()
    {
        // The live list is returned. Adding to it bypasses the null check in addUpdate and changes
        // hashCode.
        return updates;
    }

    public int hashCode()
    {
        // Uses only the updates, which stays consistent with equals because equal plans have equal
        // lists.
        return getUpdates().hashCode();
    }    
    
    /**
     * Returns whether an agent was found for the operations described
     * in this plan.
     *
     * @return <code>true</code> if an agent is available
     */
    public boolean isAgentAvailable()
    {
        return agentAvailable;
    }    
    
    /**
     * Returns whether the operations in this plan require a
     * restart of the agent.
     * 
     * @return <code>true</code> if the operations in this plan 
     * require a restart of the agent.
     */
    public boolean requiresShutdown()
    {
        return requiresShutdown;
    }

    /**
     * Sets whether an agent is available for the operations described
     * in this plan.
     *
     * @param isAvailable <code>true</code> if an agent is available.
     */
    public void setAgentAvailable(boolean isAvailable)
    {
        agentAvailable = isAvailable;
    }        
    
    /**
     * Sets whether the operations in this plan require a
     * restart of the agent.
     * 
     * @param shutdown <code>true</code> if a restart is required.
     */
    public void setRequiresShutdown(boolean shutdown)
    {
        requiresShutdown = shutdown;
    }
    
    public String toString()
    {
        // A shutdown plan prints as "true:[...]".
        return requiresShutdown + ":" + updates;
    }
}
