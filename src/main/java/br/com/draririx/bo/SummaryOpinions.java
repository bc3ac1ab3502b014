/*
 * Holds a total opinion count plus separate positive and negative recommendation counts.
 */
package br.com.draririx.bo;

public class SummaryOpinions {

    /**
     * The counts are boxed Integers left null when unset. Nothing here checks that positive plus
     * negative equals count, so any ratio built from them needs null checks first.
     */
    private Integer count;
    private Integer countPositiveRecommendation;
    private Integer countNegativeRecommendation;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCountPositiveRecommendation() {
        return countPositiveRecommendation;
    }

    public void setCountPositiveRecommendation(Integer countPositiveRecommendation) {
        this.countPositiveRecommendation = countPositiveRecommendation;
    }

    public Integer getCountNegativeRecommendation() {
        return countNegativeRecommendation;
    }

    public void setCountNegativeRecommendation(Integer countNegativeRecommendation) {
        this.countNegativeRecommendation = countNegativeRecommendation;
    }

}
