// Stand-in for the client framework's localized option pane: the standard Swing dialogs, shown with
// the texts the caller has already localized.
package com.hp.phluid.widget;

import java.awt.Component;

import javax.swing.JOptionPane;

public class I18nOptionPane {

    private I18nOptionPane() {
    }

    /** The option chosen, as a JOptionPane constant (CLOSED_OPTION when the box is closed). */
    public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
                                        int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }
}
