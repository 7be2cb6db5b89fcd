/*
 * Stand-in of the host platform: one region of the distributed cache, held in memory.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }

    public void clear() {
        values.clear();
    }
}
