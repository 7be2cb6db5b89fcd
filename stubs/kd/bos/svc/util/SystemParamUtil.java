/*
 * Stand-in of the host platform: a system parameter, read as a boolean system property.
 */
package kd.bos.svc.util;

public class SystemParamUtil {

    public static boolean getMcParam(String name) {
        return Boolean.getBoolean(name);
    }
}
