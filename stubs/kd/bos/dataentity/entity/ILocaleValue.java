/*
 * Stand-in of the host platform: a value per language id.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
}
