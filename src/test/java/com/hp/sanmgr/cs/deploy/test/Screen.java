package com.hp.sanmgr.cs.deploy.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the client GUI's Swing windows from a test thread. */
public final class Screen {

    private Screen() {
    }

    /** Runs the call on the event thread and returns its result. */
    public static <T> T edt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }

    /** Clicks the button later on the event thread, so that a modal dialog it opens does not block the test. */
    public static void press(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void type(JTextComponent field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** A private or package field of the object (its class or a superclass). */
    public static <T> T field(Object object, String name) throws Exception {
        for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    /** The first showing window of the type that the test accepts, waited for. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> test, int seconds) throws InterruptedException {
        Object[] found = new Object[1];
        await(type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window))) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        }, seconds);
        return type.cast(found[0]);
    }

    /** The first component of the type under the container that the test accepts, or null. */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the option pane that shows up with the option (a JOptionPane constant); returns its message. */
    public static String answer(int option) throws Exception {
        Window dialog = window(Window.class, w -> find(w, JOptionPane.class, p -> true) != null, 30);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        edt(() -> {
            pane.setValue(Integer.valueOf(option));
            return null;
        });
        await("option pane to close", () -> !dialog.isShowing(), 10);
        return message;
    }
}
