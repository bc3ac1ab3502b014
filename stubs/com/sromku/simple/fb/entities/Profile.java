package com.sromku.simple.fb.entities;

/* Stand-in for simple-facebook's Profile (read from JSON with Gson). */
public class Profile {

    private String id, name, email, birthday, gender;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
