/*
 * Stand-in of the host platform: the serializer of one domain model: maps, diff XML and binder.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataSerializer {

    private final DomainModelBinder binder;
    private final DcxmlSerializer xmlSerializer;

    public MetadataSerializer(String modelType) {
        binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        xmlSerializer = new DcxmlSerializer(binder);
        xmlSerializer.setIsLocaleValueFull(true);
    }

    public DomainModelBinder getBinder() {
        return binder;
    }

    public Map<String, Object> serializeToMap(Object obj) {
        return xmlSerializer.serializeToMap(obj, null, false);
    }

    public Object deserializeFromMap(Map<String, Object> map, Object base) {
        return xmlSerializer.deserializeFromMap(map, base);
    }

    public String buildDiffXml(Object obj, Object base, boolean onlyLocaleValue) {
        return xmlSerializer.serializeToString(obj, base, onlyLocaleValue);
    }

    public Object deserializeFromXml(String xml, Object base) {
        return xmlSerializer.deserializeFromString(xml, base);
    }
}
