/*
 * Stand-in of the host platform: a domain model as registered in domainmodel.properties on the
 * class path (model.metadata, model.designMeta and model.daoPlugin class names).
 */
package kd.bos.metadata.domainmodel;

import java.io.InputStream;
import java.util.Properties;

public class DomainModelType {

    private static final Properties REGISTRY = new Properties();

    static {
        try (InputStream in = DomainModelType.class.getResourceAsStream("/domainmodel.properties")) {
            REGISTRY.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("domainmodel.properties not found", e);
        }
    }

    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean reload) {
        return REGISTRY.containsKey(name + ".metadata") ? new DomainModelType(name) : null;
    }

    /** The model whose design meta is the given class, or null. */
    public static DomainModelType getByDesignMeta(Class<?> designMeta) {
        return REGISTRY.stringPropertyNames().stream()
                .filter(k -> k.endsWith(".designMeta") && REGISTRY.getProperty(k).equals(designMeta.getName()))
                .map(k -> new DomainModelType(k.substring(0, k.length() - ".designMeta".length()))).findFirst().orElse(null);
    }

    public String getName() {
        return name;
    }

    public Object newInstance(String part) {
        try {
            return Class.forName(REGISTRY.getProperty(name + "." + part)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
