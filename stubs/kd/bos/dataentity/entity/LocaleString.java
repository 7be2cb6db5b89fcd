/*
 * Stand-in of the host platform: a text per language id; toString gives the current language's.
 */
package kd.bos.dataentity.entity;

import java.util.TreeMap;

import kd.bos.context.RequestContext;

public class LocaleString extends TreeMap<String, String> implements ILocaleValue<String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setItem(RequestContext.get().getLang().name(), value);
    }

    public String getItem(String localeId) {
        return get(localeId);
    }

    public void setItem(String localeId, String value) {
        put(localeId, value);
    }

    @Override
    public String toString() {
        String value = get(RequestContext.get().getLang().name());
        return value == null ? "" : value;
    }
}
