package br.com.draririx.bo;

public class UserLike {

    private Integer id;
    private String name;
    private String photoUrl;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

}
