// Stand-in for the help viewer's help set: a properties file whose entries map topic ids to pages
// (paths relative to the file), with the book's name under "title".
package oracle.help.library.helpset;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class HelpSet {

    private static final String TITLE = "title";

    private final URL url;
    private final Properties entries = new Properties();

    /** Reads the help set at the URL; IOException when it cannot be read. */
    public HelpSet(URL url) throws IOException {
        this.url = url;
        try (InputStream in = url.openStream()) {
            entries.load(in);
        }
    }

    /** The book's title; the help set's URL when it names none. */
    public String getTitle() {
        return entries.getProperty(TITLE, url.toString());
    }

    /** The topic ids, sorted. */
    public Set getTopicIds() {
        Set ids = new TreeSet(entries.stringPropertyNames());
        ids.remove(TITLE);
        return ids;
    }

    /** The page of the topic; null for an unknown topic. */
    public URL getTopicURL(String id) {
        String page = TITLE.equals(id) ? null : entries.getProperty(id);
        if (page == null) {
            return null;
        }
        try {
            return new URL(url, page.trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
