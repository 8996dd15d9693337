// Stand-in for the client framework's navigation table, for its tooltip helper only: a text as an
// HTML tooltip in a given font.
package com.hp.phluid.widget;

import java.awt.Font;

public class NavObjectTable {

    /** The text, escaped and with its line breaks kept, as HTML in the font's family and size. */
    public static String createHtmlTooltip(String text, Font font) {
        StringBuilder html = new StringBuilder("<html>");
        if (font != null) {
            html.append("<div style=\"font-family:'").append(font.getFamily()).append("'; font-size:")
                    .append(font.getSize()).append("pt\">");
        }
        String plain = text == null ? "" : text;
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            switch (c) {
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '&': html.append("&amp;"); break;
                case '"': html.append("&quot;"); break;
                case '\n': html.append("<br>"); break;
                default: html.append(c);
            }
        }
        if (font != null) {
            html.append("</div>");
        }
        return html.append("</html>").toString();
    }
}
