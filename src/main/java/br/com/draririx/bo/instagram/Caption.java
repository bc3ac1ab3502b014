/*
 * Read-only text of an Instagram media caption.
 */
package br.com.draririx.bo.instagram;

public class Caption {

    private String text;

    public String getText() {
        return text;
    }

}
