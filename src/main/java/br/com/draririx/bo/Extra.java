/*
 * A string-keyed map of arbitrary objects with typed getters. Every getter funnels into get(key,
 * type, default), which returns the default when the key is missing, maps to null, or holds
 * another type.
 */
package br.com.draririx.bo;

import java.util.HashMap;
import java.util.Map;

/*
* Objetos passados de uma tela para a outra. Um valor de outro tipo que o pedido conta como ausente.
* */
public class Extra {

    private Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Gives null on any miss.
     */
    public <T> T get(String key, Class<T> type) {
        return get(key, type, null);
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // isInstance is false for null, so a stored null also gives the default. For example, a
        // stored Integer 5 asked for as String gives the default, but asked for as Integer gives
        // 5.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        // The int default is boxed and the result unboxed, so a stored Long 5 yields the default
        // 0.
        return get(key, Integer.class, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public String getString(String key) {
        return get(key, String.class);
    }

    /**
     * True even for a key stored with null, although every getter then returns the default.
     */
    public boolean has(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

}
