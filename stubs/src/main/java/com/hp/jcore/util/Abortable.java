// Stand-in for the component framework's abortable task.
package com.hp.jcore.util;

public interface Abortable extends Runnable {
    boolean abort();
}
