/*
 * Stand-in of the host platform: writes and reads metadata as JSON through Jackson.
 */
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcJsonSerializer extends DcSerializer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public DcJsonSerializer(DomainModelBinder binder) {
        super(binder);
    }

    public String serializeToString(Object obj, Object base) {
        try {
            return MAPPER.writeValueAsString(serializeToMap(obj, base, false));
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public Object deserializeFromString(String json, Object base) {
        try {
            return deserializeFromMap(MAPPER.readValue(json, new TypeReference<Map<String, Object>>() { }), base);
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
