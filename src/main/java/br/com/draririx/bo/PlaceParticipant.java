/*
 * Holds a single Participant, written through setParticipants and read through getParticipant.
 */
package br.com.draririx.bo;

public class PlaceParticipant {

    Participant participant;

    public Participant getParticipant() {
        return participant;
    }

    public void setParticipants(Participant participants) {
        this.participant = participants;
    }

}
