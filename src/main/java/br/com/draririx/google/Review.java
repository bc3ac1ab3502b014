package br.com.draririx.google;

import com.google.gson.annotations.SerializedName;

/* Uma avaliação do lugar no Google Places. */
public class Review {

    @SerializedName("author_name")
    private String authorName;
    private double rating;
    private String text;
    private String time;

    public String getAuthorName() {
        return authorName;
    }

    /* Como as opiniões do OnPlaces: nota de 3 estrelas para cima é positiva. */
    public String getReviewSTATUS() {
        return rating >= 3 ? "POSITIVE_RECOMMENDATION" : "NEGATIVE_RECOMMENDATION";
    }

    public String getTextReview() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
