/*
 * Wrapper carrying one Opinion, read through getOpinion().
 */
package br.com.draririx.bo.notification;

public class Opinions {

    private Opinion opinion;

    public Opinion getOpinion() {
        return opinion;
    }

}
