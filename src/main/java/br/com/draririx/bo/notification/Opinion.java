package br.com.draririx.bo.notification;

import br.com.draririx.bo.Creator;

public class Opinion {

    private Integer id;
    private String feedType;
    private String type;
    private String text;
    private String creationDate;
    private Creator creator;
    private int agreeCount;
    private int disagreeCount;
    private String userAgreementType;

    public Integer getId() {
        return id;
    }

    public String getFeedType() {
        return feedType;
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

    public Creator getCreator() {
        return creator;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public int getDisagreeCount() {
        return disagreeCount;
    }

    public void setDisagreeCount(int disagreeCount) {
        this.disagreeCount = disagreeCount;
    }

    public String getUserAgreementType() {
        return userAgreementType;
    }

    public void setUserAgreementType(String userAgreementType) {
        this.userAgreementType = userAgreementType;
    }

}
