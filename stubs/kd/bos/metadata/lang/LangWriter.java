/*
 * Stand-in of the host platform: writes the given languages of collected language items back
 * into the LocaleString properties at their paths.
 */
package kd.bos.metadata.lang;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.DataEntityType.DataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class LangWriter {

    private final Object target;
    private final List<Map<String, Map<String, Object>>> localeItems;

    public LangWriter(DomainModelBinder binder, Object target, List<Map<String, Map<String, Object>>> localeItems) {
        this.target = target;
        this.localeItems = localeItems;
    }

    public void setLoaceValue(List<String> localeIds) {
        for (Map<String, Map<String, Object>> item : localeItems) {
            item.forEach((path, values) -> write(target, path, values, localeIds));
        }
    }

    private static void write(Object obj, String path, Map<String, Object> values, List<String> localeIds) {
        String name = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
        for (DataEntityProperty p : ((DataEntityType) OrmUtils.getDataEntityType(obj.getClass())).getProperties()) {
            if (!p.getName().equals(name) || p.getValue(obj) == null && p.isComplex()) {
                continue;
            }
            if (p.isComplex()) {
                write(p.getValue(obj), path.substring(name.length() + 1), values, localeIds);
            } else if (p.isLocale()) {
                LocaleString locale = p.getValue(obj) == null ? new LocaleString() : (LocaleString) p.getValue(obj);
                localeIds.stream().filter(values::containsKey).forEach(id -> locale.setItem(id, (String) values.get(id)));
                p.setValue(obj, locale);
            }
        }
    }
}
