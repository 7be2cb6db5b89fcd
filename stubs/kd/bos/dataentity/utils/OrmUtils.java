/*
 * Stand-in of the host platform: gives the ORM type of an annotated class, built once per class.
 */
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return TYPES.computeIfAbsent(cls, DataEntityType::new);
    }
}
