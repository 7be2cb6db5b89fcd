/*
 * Stand-in of the host platform: collection helpers.
 */
package kd.bos.entity.plugin.support.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
