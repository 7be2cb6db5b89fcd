/*
 * Stand-in of the host platform: one bound SQL value with its name and java.sql.Types code.
 */
package kd.bos.dataentity;

public class SqlParameter {

    private final String name;
    private final int sqlType;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }
}
