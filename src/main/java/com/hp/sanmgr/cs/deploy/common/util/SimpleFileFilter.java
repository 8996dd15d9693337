package com.hp.sanmgr.cs.deploy.common.util;

import java.io.File;
import java.io.FileFilter;

/**
 * An instance of this class will filter files based on the string pattern
 * passed into the class constructor.
 * It just checks the end of the file name to see if it matches.
 *
 */
public class SimpleFileFilter implements FileFilter {

    /**
     * Compared with String.endsWith, so matching is case-sensitive and the value should include
     * the dot, e.g. ".txt".
     */
    private String extension;

    /**
     * Creates a new instance of SimpleFileFilter
     *
     * @param fileNameExtension - Defines the file extension that this
     *             object will be looking for. As an example, if only 
     *             text files are desired, then this parameter would
     *             be the value '.txt'.
     */
    public SimpleFileFilter(String fileNameExtension) {
        extension = fileNameExtension;
    }
    /**
     * Tests whether or not the specified abstract pathname should 
     * be included in a pathname list. <br>
     * <br>
     * This method will return 'true' if the name of the file
     * (accessed by calling the method 'getPath()' on the
     * provided 'file') ends in this filter's
     * associated extension. 
     * 
     * 
     * @param file - The abstract pathname to be tested
     * @return  'true' if and only if 'pathname' should be included
     */
    public boolean accept(File file) {
        // Directories and other non-regular files are always rejected. The whole path is tested,
        // so ".txt" matches "a/b.txt", and a filter of "txt" would also match "atxt".
        if ((file.isFile()) && (file.getPath().endsWith(extension)) ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the file extension that this filter is looking for.
     * 
     * @return String - The filtering which is under use by this
     *        object instance.
     */
    public String getFileExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return new StringBuffer("file extension: '").append(extension)
            .append("'").toString();
    }
}
