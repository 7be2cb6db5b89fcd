/*
 * Stand-in of the host platform: the current app group, from the system property kd.appgroup;
 * a set group is a gray group.
 */
package kd.bos.entity.gray;

public class AppGroupUtils {

    public static String getCurrentAppGroup() {
        return System.getProperty("kd.appgroup");
    }

    public static boolean isGrayGroup() {
        String group = getCurrentAppGroup();
        return group != null && !group.isEmpty();
    }
}
