/*
 * Reads an HTTP entity's body as a string in the given charset. It returns an empty string for a
 * null entity, a null or blank charset, or any exception while reading.
 */
package br.com.draririx.view.helper;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class EntityHelper {

    public static String toString(HttpEntity entity, String charset){

        if (entity == null || charset == null || charset.trim().length() == 0)
            return "";

        String result = "";

        try {
            result = EntityUtils.toString(entity, charset);
        }
        catch (Exception e){
        }

        return result;
    }

}
