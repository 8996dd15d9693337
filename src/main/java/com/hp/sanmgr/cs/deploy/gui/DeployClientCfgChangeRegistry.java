/*
 * Holds one static listener list shared by all callers and created lazily. Each method creates the
 * list if it is still null, so none of them ever works on null.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.util.ArrayList;

public class DeployClientCfgChangeRegistry {

    public static void registerChangeListener(DeployClientCfgChangeListener l){
        if (configChangeListeners==null)
            configChangeListeners = new ArrayList();
        // Duplicates are not checked, so a listener added twice is stored twice, and one remove
        // drops only one copy.
        configChangeListeners.add(l);
    }

    public static void unRegisterChangeListener(DeployClientCfgChangeListener l){
        if (configChangeListeners==null)
            configChangeListeners = new ArrayList();
        configChangeListeners.remove(l);

    }

    public static ArrayList getRegisteredListenerList(){
        if (configChangeListeners==null)
            configChangeListeners = new ArrayList();
        return configChangeListeners;
    }

    private static ArrayList configChangeListeners = null;

}
