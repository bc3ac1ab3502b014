/*
 * Wraps a chat's list of Message objects, read-only.
 */
package br.com.draririx.bo;

import java.util.List;

public class ChatMessagesList {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

}
