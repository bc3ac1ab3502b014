/*
 * A photo with its source details, made Parcelable so Android can pass it between components. A
 * Parcel carries no field names, so writeToParcel and the private Parcel constructor must handle
 * the fields in exactly the same order. CREATOR links that constructor to the framework.
 */
package br.com.draririx.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PhotoDetails implements Parcelable {

    private Date creationDate;
    private boolean instagram;
    private String photoUrl;
    private String mediumPhotoUrl;
    private String smallPhotoUrl;
    private String type;
    private String username;
    private String link;
    private String textPhoto;

    public PhotoDetails() {
    }

    /**
     * Reads back in the order writeToParcel wrote. Adding, removing or reordering a field here
     * without the same change there shifts every later value.
     */
    private PhotoDetails(Parcel in) {
        // The Date goes through Java serialization, so it is written and read as a single object.
        creationDate = (Date) in.readSerializable();
        // The boolean travels as an int, and only 1 reads back as true, matching the 1 or 0
        // written below.
        instagram = in.readInt() == 1;
        photoUrl = in.readString();
        mediumPhotoUrl = in.readString();
        smallPhotoUrl = in.readString();
        type = in.readString();
        username = in.readString();
        link = in.readString();
        textPhoto = in.readString();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setInstagram(boolean instagram) {
        this.instagram = instagram;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setMediumPhotoUrl(String mediumPhotoUrl) {
        this.mediumPhotoUrl = mediumPhotoUrl;
    }

    public void setSmallPhotoUrl(String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTextPhoto() {
        return textPhoto;
    }

    public void setTextPhoto(String textPhoto) {
        this.textPhoto = textPhoto;
    }

    @Override
    public int describeContents() {
        // The object holds no special contents such as file descriptors, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(creationDate);
        out.writeInt(instagram ? 1 : 0);
        out.writeString(photoUrl);
        out.writeString(mediumPhotoUrl);
        out.writeString(smallPhotoUrl);
        out.writeString(type);
        out.writeString(username);
        out.writeString(link);
        out.writeString(textPhoto);
    }

    /**
     * The framework finds this static field by name to rebuild instances. newArray just allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<PhotoDetails> CREATOR = new Parcelable.Creator<PhotoDetails>() {
        public PhotoDetails createFromParcel(Parcel in) {
            return new PhotoDetails(in);
        }

        public PhotoDetails[] newArray(int size) {
            return new PhotoDetails[size];
        }
    };

}
