// Stand-in for the framework logger: one method a level, each as text, text and where, text and
// cause, or cause and text.
package com.hp.sanmgr.cs.util.logger;

public interface LoggerIF {
    void always(String message);
    void always(String message, String where);
    void always(String message, Throwable cause);
    void always(Throwable cause, String message);
    void major(String message);
    void major(String message, String where);
    void major(String message, Throwable cause);
    void major(Throwable cause, String message);
    void minor(String message);
    void minor(String message, String where);
    void minor(String message, Throwable cause);
    void minor(Throwable cause, String message);
    void light(String message);
    void light(String message, String where);
    void light(String message, Throwable cause);
    void light(Throwable cause, String message);
    void medium(String message);
    void medium(String message, String where);
    void medium(String message, Throwable cause);
    void medium(Throwable cause, String message);
    void heavy(String message);
    void heavy(String message, String where);
    void heavy(String message, Throwable cause);
    void heavy(Throwable cause, String message);
}
