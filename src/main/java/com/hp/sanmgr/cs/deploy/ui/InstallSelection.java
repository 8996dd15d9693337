package com.hp.sanmgr.cs.deploy.ui;

import com.hp.phluid.Resource;

import java.io.Serializable;

/**
 * <code>InstallSelection</code> is a class that contains the selection values
 * for the install column of PackageTable. These are
 * install, remove, update, and no action.
 *
 */

public class InstallSelection implements Serializable
{

    /** resources */
    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.InstallSelection");

    /** selection items */
    public static String NOSELECTION   = res.getString("str_NONE"),
                         NOACTION      = res.getString("str_NOACTION"),
                         INSTALL       = res.getString("str_INSTALL"),
                         REMOVE        = res.getString("str_REMOVE"),
                         UPDATE        = res.getString("str_UPDATE");

    /**
     * ALL leaves out NOSELECTION, so a selection built from it can never be set back to
     * NOSELECTION.
     */
    public static String[] ALL = {NOACTION, INSTALL, REMOVE, UPDATE };

    protected String selection;
    protected String[] selections;

    /**
     * Create with the default of NO SELECTION
     */
    public InstallSelection()
    {
        // Only NOSELECTION is available, so no other value can be selected until setSelections
        // replaces the list.
        this (new String[] {NOSELECTION}, NOSELECTION);
    }

    /**
     * Create with all selections available, and select
     * INSTALL or NO ACTION.
     */
    public InstallSelection(boolean selected)
    {
       // NOSELECTION is not in ALL, so the delegated call keeps the default from the
       // three-argument constructor until the branch below picks INSTALL or NOACTION.
       this (ALL, NOSELECTION);
       if (selected)
           setSelection(INSTALL);
       else
           setSelection(NOACTION);
    }

    /**
     * Create with the given selections and select item
     * @param availSelections available selections
     * @param select              selected item
     */
    public InstallSelection(String[] availSelections, String select)
    {
        selection = NOSELECTION;
        selections = new String[] {NOACTION, INSTALL, REMOVE, UPDATE};
        // This must run before setSelection, which checks select against the list set here. A
        // select value not in the list leaves NOSELECTION.
        setSelections(availSelections);
        setSelection(select);
    }

    /**
     * Get the installation selection
     * @return a string representing the selection
     */
    public String getSelection() { return selection; }

    /**
     * Set the installation selection
     * @param s1 a string representing a valid selection
     */
    public void setSelection(String s1)
    {
        // Invalid values are ignored without error. Matching ignores case, and the value is stored
        // in the caller's spelling. s1 must not be null.
        if (isValidAction(s1))
            selection = s1;
    }

    /**
     * Get options
     * @return available selections
     */
    public String[] getSelections() { return selections; }

    /**
     * Set available options - null or zero length
     * selections will leave only "NOSELECTION" available
     * @param vals array of available selections
     * @return count of available selections, or 0 if none were given
     */
    public int setSelections(String[] vals)
    {
        String[] nodata = new String[]{ NOSELECTION };
        if ((vals != null) && (vals.length != 0)) {
            // The array is kept, not copied, so later changes to vals alter the available
            // selections.
            selections = vals;
            return selections.length;
        }
        selections = nodata;
        return 0;
    }

    /**
     * Determine if a string represents a valid installselection action
     * @param str string to be tested
     * @return true if the string is valid
     */
    public boolean isValidAction(String str)
    {
        for (int i=0; i < selections.length; i++) {
            if (str.equalsIgnoreCase(selections[i]))
                return true;
        }
        return false;
    }

    /**
     * Find the index of a given string, -1 if not found. Uses equal ignore case
     * for strings
     * @param str the string to find
     * @return the index of the found string, or -1 if the string was not found
     */
    public int getIndexOf(String str)
    {
        if ((selections == null) || (selections.length == 0))
            return -1;

        for (int i=0; i<selections.length; i++) {
            if (str.equalsIgnoreCase(selections[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get the selection
     * @return a string representing the selection
     */
     public String toString() { return selection; }
}
