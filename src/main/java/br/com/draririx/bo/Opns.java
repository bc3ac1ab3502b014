/*
 * Wraps one SummaryOpinions value behind a plain getter and setter, with no checks.
 */
package br.com.draririx.bo;

public class Opns {

    private SummaryOpinions summaryOpinions;

    public SummaryOpinions getSummaryOpinions() {
        return summaryOpinions;
    }

    public void setSummaryOpinions(SummaryOpinions summaryOpinions) {
        this.summaryOpinions = summaryOpinions;
    }
}
