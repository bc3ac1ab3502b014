package br.com.draririx.bo;

public class LastOpinion {

    private Creator creator;
    private String type;
    private String text;
    private String creationDate;

    public Creator getCreator() {
        return creator;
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

}
