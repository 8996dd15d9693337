// Stand-in for the client framework's resource bundle access: texts by key, and images named by a
// key's value (a resource path).
package com.hp.phluid;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class Resource {

    private final String baseName;
    private ResourceBundle bundle;

    public Resource(String baseName) {
        this.baseName = baseName;
    }

    private synchronized ResourceBundle bundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(baseName);
        }
        return bundle;
    }

    /** The text of the key; MissingResourceException when the bundle or the key is missing. */
    public String getString(String key) {
        return bundle().getString(key);
    }

    /** The image the key's value names; an empty image when there is none. */
    public ImageIcon getImage(String key) {
        try {
            URL url = Resource.class.getClassLoader().getResource(getString(key));
            if (url != null) {
                return new ImageIcon(url);
            }
        } catch (MissingResourceException e) {
            // no image under this key
        }
        return new ImageIcon();
    }
}
