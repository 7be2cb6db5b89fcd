/*
 * Stand-in of the host platform: gives loggers that write through java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return t -> logger.log(Level.SEVERE, t.getMessage(), t);
    }
}
