/*
 * Stand-in of the host platform: one bound SQL value with its name; the JDBC driver takes the type
 * from the value, so the java.sql.Types code is not kept.
 */
package kd.bos.dataentity;

public class SqlParameter {

    private final String name;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
