/*
 * Wraps a single chat Message in a message field.
 */
package br.com.draririx.bo;

public class ChatMessages {

    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

}
