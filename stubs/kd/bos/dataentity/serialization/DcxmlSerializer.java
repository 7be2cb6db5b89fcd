/*
 * Stand-in of the host platform: writes and reads metadata as XML through Jackson.
 */
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import kd.bos.exception.KDException;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcxmlSerializer extends DcSerializer {

    private static final XmlMapper MAPPER = new XmlMapper();

    public DcxmlSerializer(DomainModelBinder binder) {
        super(binder);
    }

    public String serializeToString(Object obj, Object base, boolean onlyLocaleValue) {
        try {
            return MAPPER.writer().withRootName(obj.getClass().getSimpleName())
                    .writeValueAsString(serializeToMap(obj, base, onlyLocaleValue));
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public Object deserializeFromString(String xml, Object base) {
        try {
            return deserializeFromMap(MAPPER.readValue(xml, new TypeReference<Map<String, Object>>() { }), base);
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
