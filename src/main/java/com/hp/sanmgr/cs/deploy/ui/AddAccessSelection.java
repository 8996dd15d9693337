/*
 * Supplies three access choices, whose display strings are read from a resource bundle when the
 * class loads, to InstallSelection, passing MSUID as the second constructor argument.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.phluid.Resource;

public class AddAccessSelection extends InstallSelection {

    public final static Resource res = new Resource(
            "com.hp.sanmgr.cs.deploy.ui.resource.AddAccessSelection");

    public static String IP = res.getString("str_IP");
    public static String DOMAIN = res.getString("str_DOMAIN");
    public static String MSUID = res.getString("str_MSUID");

    public static String[] ALLACCESS = { IP, DOMAIN, MSUID };
    protected String[] selections = new String[] { IP, DOMAIN, MSUID };

    public AddAccessSelection() {
        super(ALLACCESS, MSUID);

    }
}
