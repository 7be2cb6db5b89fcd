/*
 * Stand-in of the host platform: turns an object's annotated properties into nested maps and
 * back. Against a base, a property equal to the base's is left out, and reading starts from a
 * copy of the base. A full locale value holds every language, otherwise the current one only;
 * a value that is not full is read into the base's languages.
 */
package kd.bos.dataentity.serialization;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.DataEntityType.DataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public abstract class DcSerializer {

    private final DomainModelBinder binder;
    private boolean isLocaleValueFull;
    private boolean colloctionIgnorePKValue;

    protected DcSerializer(DomainModelBinder binder) {
        this.binder = binder;
    }

    public void setIsLocaleValueFull(boolean isLocaleValueFull) {
        this.isLocaleValueFull = isLocaleValueFull;
    }

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    public Map<String, Object> serializeToMap(Object obj, Object base, boolean onlyLocaleValue) {
        return toMap(obj, base, isLocaleValueFull, onlyLocaleValue);
    }

    public Object deserializeFromMap(Map<String, Object> map, Object base) {
        Object target = base == null ? binder.createMetadata() : copy(base);
        fromMap(map, target, isLocaleValueFull || base == null);
        return target;
    }

    private static DataEntityType typeOf(Object obj) {
        return (DataEntityType) OrmUtils.getDataEntityType(obj.getClass());
    }

    private static Object copy(Object obj) {
        DataEntityType type = typeOf(obj);
        Object target = type.createInstance();
        fromMap(toMap(obj, null, true, false), target, true);
        return target;
    }

    private static Map<String, Object> toMap(Object obj, Object base, boolean full, boolean onlyLocaleValue) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (DataEntityProperty p : typeOf(obj).getProperties()) {
            Object value = p.getValue(obj);
            Object baseValue = base == null ? null : p.getValue(base);
            if (value == null) {
                continue;
            }
            if (p.isComplex()) {
                Map<String, Object> sub = toMap(value, baseValue, full, onlyLocaleValue);
                if (baseValue == null || !sub.isEmpty()) {
                    map.put(p.getName(), sub);
                }
                continue;
            }
            if (onlyLocaleValue && !p.isLocale() && !p.isPrimaryKey()) {
                continue;
            }
            Object item = toValue(value, full);
            if (base == null || !Objects.equals(item, toValue(baseValue, full))) {
                map.put(p.getName(), item);
            }
        }
        return map;
    }

    private static Object toValue(Object value, boolean full) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof LocaleString && !full) {
            Map<String, Object> current = new LinkedHashMap<>();
            String lang = RequestContext.get().getLang().name();
            current.put(lang, ((LocaleString) value).get(lang));
            return current;
        } else if (value instanceof LocaleString) {
            return new LinkedHashMap<String, Object>((LocaleString) value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void fromMap(Map<String, Object> map, Object target, boolean full) {
        for (DataEntityProperty p : typeOf(target).getProperties()) {
            if (!map.containsKey(p.getName())) {
                continue;
            }
            Object value = map.get(p.getName());
            Map<String, Object> sub = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
            if (p.isComplex()) {
                Object current = p.getValue(target);
                if (current == null) {
                    current = ((DataEntityType) OrmUtils.getDataEntityType(p.getPropertyType())).createInstance();
                    p.setValue(target, current);
                }
                fromMap(sub, current, full);
            } else if (p.isLocale()) {
                LocaleString locale = new LocaleString();
                if (!full && p.getValue(target) != null) {
                    locale.putAll((LocaleString) p.getValue(target));
                }
                sub.forEach((k, v) -> locale.setItem(k, v == null ? null : v.toString()));
                p.setValue(target, locale);
            } else {
                p.setValue(target, value);
            }
        }
    }
}
