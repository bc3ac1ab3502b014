/*
 * A chat message between two FromTo users, with text and a creation date string. The blocked field
 * is transient, so Java serialization and Gson skip it. It is local state only, false on every
 * freshly read message and changed through setBlocked.
 */
package br.com.draririx.bo;

public class Message {

    private Integer id;
    private FromTo from;
    private FromTo to;
    private String message;
    private String creationDate;
    private transient boolean blocked;

    public Integer getId() {
        return id;
    }

    public FromTo getFrom() {
        return from;
    }

    public void setFrom(FromTo from) {
        this.from = from;
    }

    public FromTo getTo() {
        return to;
    }

    public void setTo(FromTo to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

}
