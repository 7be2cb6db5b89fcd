/*
 * Stand-in of the host platform: plain beans to JSON and back through Jackson.
 */
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;

public class SerializationUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        try {
            return MAPPER.readValue(json, cls);
        } catch (JsonProcessingException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
