/*
 * Stand-in of the host platform: localized texts. It gives the given text, formatted with its
 * arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
