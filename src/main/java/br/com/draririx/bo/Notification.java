/*
 * A read-only notification with type, text, creation date, read flag, author and two ids.
 * notifiableId is boxed and may be null, while the primitive placeId reads 0 when absent.
 */
package br.com.draririx.bo;

public class Notification {

    private Integer id;
    private String type;
    private String text;
    private String creationDate;
    private boolean read;
    private Creator creator;
    private Integer notifiableId;
    private int placeId;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public boolean getRead() {
        return read;
    }

    public Creator getCreator() {
        return creator;
    }

    public Integer getNotifiableId() {
        return notifiableId;
    }

    public int getPlaceId() {
        return placeId;
    }

}
