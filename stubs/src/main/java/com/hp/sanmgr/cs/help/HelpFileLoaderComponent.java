// Stand-in for the client framework's help component: hands help requests to the deployment
// GUI's own help loader, which has the same calls.
package com.hp.sanmgr.cs.help;

import com.hp.sanmgr.cs.deploy.gui.HelpFileLoader;

import java.awt.Window;

public class HelpFileLoaderComponent {

    private final HelpFileLoader loader;

    private HelpFileLoaderComponent(HelpFileLoader loader) {
        this.loader = loader;
    }

    /** The help component; null when no help could be loaded. */
    public static HelpFileLoaderComponent getHelpComponentInterface() {
        HelpFileLoader loader = HelpFileLoader.getHelpViewerInstance();
        return loader == null ? null : new HelpFileLoaderComponent(loader);
    }

    /** Makes the window the one help opens beside; null only releases the current one. */
    public void setActivationWindow(Window window, String jarFileName) {
        loader.setActivationWindow(window, jarFileName);
    }

    /** Shows the context of the help in the jar; false when that help is not loaded. */
    public boolean showContext(String jarFileName, String context) {
        return loader.showContext(jarFileName, context);
    }
}
