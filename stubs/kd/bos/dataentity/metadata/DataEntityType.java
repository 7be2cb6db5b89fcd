/*
 * Stand-in of the host platform: the ORM type read from a class's annotated getters. The table
 * comes from DataEntityTypeAttribute; each SimplePropertyAttribute or ComplexPropertyAttribute
 * getter with its setter is a property.
 */
package kd.bos.dataentity.metadata;

import java.lang.reflect.Method;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DataEntityType implements IDataEntityType {

    private final Class<?> javaType;
    private final String alias;
    private final List<DataEntityProperty> properties = new ArrayList<>();

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
        DataEntityTypeAttribute table = javaType.getAnnotation(DataEntityTypeAttribute.class);
        this.alias = table == null ? javaType.getSimpleName() : table.tableName();
        for (Method getter : javaType.getMethods()) {
            SimplePropertyAttribute simple = getter.getAnnotation(SimplePropertyAttribute.class);
            boolean complex = getter.isAnnotationPresent(ComplexPropertyAttribute.class);
            if ((simple != null || complex) && getter.getParameterCount() == 0) {
                properties.add(new DataEntityProperty(getter, simple, complex));
            }
        }
        properties.sort(Comparator.comparing(DataEntityProperty::getName));
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public List<DataEntityProperty> getProperties() {
        return properties;
    }

    public DataEntityProperty getPrimaryKey() {
        return properties.stream().filter(DataEntityProperty::isPrimaryKey).findFirst().orElse(null);
    }

    public Object createInstance() {
        try {
            return javaType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class DataEntityProperty {
        private final String name;
        private final String column;
        private final boolean primaryKey;
        private final boolean complex;
        private final Method getter;
        private final Method setter;

        DataEntityProperty(Method getter, SimplePropertyAttribute simple, boolean complex) {
            String rest = getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
            this.name = Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            this.column = simple == null || simple.alias().isEmpty() ? name : simple.alias();
            this.primaryKey = simple != null && simple.isPrimaryKey();
            this.complex = complex;
            this.getter = getter;
            Method found = null;
            try {
                found = getter.getDeclaringClass().getMethod("set" + rest, getter.getReturnType());
            } catch (NoSuchMethodException e) {
                // read-only property
            }
            this.setter = found;
        }

        public String getName() {
            return name;
        }

        public String getColumn() {
            return column;
        }

        public boolean isPrimaryKey() {
            return primaryKey;
        }

        public boolean isComplex() {
            return complex;
        }

        public Class<?> getPropertyType() {
            return getter.getReturnType();
        }

        public boolean isLocale() {
            return LocaleString.class.isAssignableFrom(getter.getReturnType());
        }

        public Object getValue(Object obj) {
            try {
                return getter.invoke(obj);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sets the value, converted to the property's type from a string, number, date or clob. */
        public void setValue(Object obj, Object value) {
            if (setter == null) {
                return;
            }
            try {
                setter.invoke(obj, convert(value, getter.getReturnType()));
            } catch (ReflectiveOperationException | java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object convert(Object value, Class<?> type) throws java.sql.SQLException {
            if (value instanceof Clob) {
                value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
            }
            if (value == null || "".equals(value) && type != String.class) {
                return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) Integer.valueOf(0)
                        : type == long.class ? (Object) Long.valueOf(0) : null;
            }
            String text = value.toString();
            if (type == String.class) {
                return text;
            } else if (type == boolean.class || type == Boolean.class) {
                return value instanceof Boolean ? value : Boolean.valueOf(text);
            } else if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
            } else if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
            } else if (type == Date.class) {
                return value instanceof Date ? new Date(((Date) value).getTime())
                        : new Date(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text));
            }
            return value;
        }
    }
}
