// Stand-in for the help viewer: shows the topic pages of its help sets in one window of its own,
// following the links in them; the window opens beside the client window last registered.
package oracle.help;

import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import oracle.help.library.helpset.HelpSet;

public class Help {

    private static final List clientWindows = new ArrayList();

    private final List books = new ArrayList();
    private JFrame frame;
    private JEditorPane pane;

    /** The viewer's display options are not rebuilt: every viewer is one plain window. */
    public Help(boolean option1, boolean option2, boolean option3) {
    }

    public synchronized void addBook(HelpSet book) {
        if (!books.contains(book)) {
            books.add(book);
        }
    }

    /** Shows the topic's page; a note naming the topic when the help set has no page for it. */
    public void showTopic(HelpSet book, String id) {
        URL page = book.getTopicURL(id);
        if (page == null) {
            show(book.getTitle(), "<html><body><h2>" + escape(book.getTitle()) + "</h2><p>No help page for topic \""
                    + escape(id) + "\".</p></body></html>");
        } else {
            show(book.getTitle(), page);
        }
    }

    /** Shows the list of topics of all books, each a link to its page. */
    public void showNavigatorWindow() {
        StringBuilder html = new StringBuilder("<html><body>");
        synchronized (this) {
            for (Iterator b = books.iterator(); b.hasNext(); ) {
                HelpSet book = (HelpSet) b.next();
                html.append("<h2>").append(escape(book.getTitle())).append("</h2><ul>");
                for (Iterator t = book.getTopicIds().iterator(); t.hasNext(); ) {
                    String id = (String) t.next();
                    URL page = book.getTopicURL(id);
                    if (page != null) {
                        html.append("<li><a href=\"").append(escape(page.toString())).append("\">")
                                .append(escape(id)).append("</a></li>");
                    }
                }
                html.append("</ul>");
            }
        }
        show("Help", html.append("</body></html>").toString());
    }

    public static void registerClientWindow(Window window) {
        if (window == null) {
            return;
        }
        synchronized (clientWindows) {
            clientWindows.remove(window);
            clientWindows.add(window);
        }
    }

    public static void unregisterClientWindow(Window window) {
        synchronized (clientWindows) {
            clientWindows.remove(window);
        }
    }

    private void show(final String title, final Object content) {
        SwingUtilities.invokeLater(() -> {
            JFrame window = frame();
            window.setTitle(title);
            try {
                if (content instanceof URL) {
                    pane.setPage((URL) content);
                } else {
                    pane.setContentType("text/html");
                    pane.setText((String) content);
                }
            } catch (IOException e) {
                pane.setContentType("text/html");
                pane.setText("<html><body><p>Cannot read " + escape(content.toString()) + ": "
                        + escape(e.getMessage()) + "</p></body></html>");
            }
            pane.setCaretPosition(0);
            if (!window.isVisible()) {
                Window client = null;
                synchronized (clientWindows) {
                    if (!clientWindows.isEmpty()) {
                        client = (Window) clientWindows.get(clientWindows.size() - 1);
                    }
                }
                window.setLocationRelativeTo(client);
                window.setVisible(true);
            }
            window.toFront();
        });
    }

    private JFrame frame() {
        if (frame == null) {
            pane = new JEditorPane();
            pane.setEditable(false);
            pane.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    show(frame.getTitle(), e.getURL());
                }
            });
            frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            frame.getContentPane().add(new JScrollPane(pane));
            frame.setSize(640, 480);
        }
        return frame;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
