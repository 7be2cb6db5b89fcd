/*
 * Stand-in of the host platform: one loaded data row, its properties by name and its primary key.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values;
    private final Object pkValue;

    public DynamicObject(Map<String, Object> values, Object pkValue) {
        this.values = values;
        this.pkValue = pkValue;
    }

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Object getPkValue() {
        return pkValue;
    }
}
