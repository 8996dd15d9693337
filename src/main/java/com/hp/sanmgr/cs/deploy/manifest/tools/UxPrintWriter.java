package com.hp.sanmgr.cs.deploy.manifest.tools;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * PrintWriter for UNIX packaging files: lines end with "\n" whatever the platform.
 */
public class UxPrintWriter extends PrintWriter
{
    public UxPrintWriter(Writer out)
    {
        super(out);
    }

    public void println()
    {
        write('\n');
    }
}
