package br.com.draririx.bo;

public class ParticipatingPlace {

    private int id;

    public int getId() {
        return id;
    }

}
