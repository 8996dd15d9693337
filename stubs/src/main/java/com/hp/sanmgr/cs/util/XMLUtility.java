// Stand-in for the framework's XML text helpers.
package com.hp.sanmgr.cs.util;

import java.util.Iterator;
import java.util.Map;

public class XMLUtility {

    /** Appends an opening tag with its attributes; null values are left out. */
    public static void beginElement(int indent, String tag, Map attributes, StringBuffer out, boolean newline) {
        open(indent, tag, attributes, out);
        out.append('>');
        if (newline) {
            out.append('\n');
        }
    }

    public static void endElement(int indent, String tag, StringBuffer out, boolean newline) {
        pad(indent, out);
        out.append("</").append(tag).append('>');
        if (newline) {
            out.append('\n');
        }
    }

    /** Appends an empty element. */
    public static void writeElement(int indent, String tag, Map attributes, StringBuffer out, boolean newline) {
        open(indent, tag, attributes, out);
        out.append("/>");
        if (newline) {
            out.append('\n');
        }
    }

    /** Appends the text with the XML special characters escaped. */
    public static void encodeXML(String text, StringBuffer out) {
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
    }

    private static void open(int indent, String tag, Map attributes, StringBuffer out) {
        pad(indent, out);
        out.append('<').append(tag);
        if (attributes != null) {
            for (Iterator i = attributes.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                if (entry.getValue() != null) {
                    out.append(' ').append(entry.getKey()).append("=\"");
                    encodeXML(entry.getValue().toString(), out);
                    out.append('"');
                }
            }
        }
    }

    private static void pad(int indent, StringBuffer out) {
        for (int i = 0; i < indent; i++) {
            out.append(' ');
        }
    }
}
