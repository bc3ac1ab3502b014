/*
 * An opinion with a type string and a text, both settable and null until set.
 */
package br.com.draririx.bo;

public class Opinion {

    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
