package com.hp.sanmgr.cs.deploy.gui;

/**
 *Listener used to determine when the state of the configuration panel for a 
 *given package changes, due to user input.
 */
public interface PkgCfgChangeListener {

    /**
     *Used to fire changed state from a packages config panel to listening
     *objects.  
     */
    public void fireContentChanged();

}
