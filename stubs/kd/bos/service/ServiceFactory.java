/*
 * Stand-in of the host platform: gives an instance of a service class.
 */
package kd.bos.service;

public class ServiceFactory {

    public static <T> T getService(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
