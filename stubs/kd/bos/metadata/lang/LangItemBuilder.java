/*
 * Stand-in of the host platform: collects each LocaleString property of an object tree, one item
 * per property, keyed by its path ("name", "ruleElement.name").
 */
package kd.bos.metadata.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.DataEntityType.DataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class LangItemBuilder {

    private final List<Map<String, ILocaleValue<?>>> items = new ArrayList<>();

    public LangItemBuilder(DomainModelBinder binder) {
    }

    public void builderResouces(Object obj, String prefix) {
        for (DataEntityProperty p : ((DataEntityType) OrmUtils.getDataEntityType(obj.getClass())).getProperties()) {
            Object value = p.getValue(obj);
            String path = prefix == null ? p.getName() : prefix + "." + p.getName();
            if (value != null && p.isComplex()) {
                builderResouces(value, path);
            } else if (value != null && p.isLocale()) {
                items.add(Collections.singletonMap(path, (ILocaleValue<?>) value));
            }
        }
    }

    public List<Map<String, ILocaleValue<?>>> getLocaleItemValues() {
        return items;
    }
}
