/*
 * Mutable list of a place's participants.
 */
package br.com.draririx.bo;

import java.util.ArrayList;
import java.util.List;

public class PlaceParticipants {

    /**
     * Starts as an empty ArrayList, so addParticipant works without an earlier set. After
     * setParticipants(null), addParticipant would throw NullPointerException.
     */
    private List<Participant> participants = new ArrayList<Participant>();

    public List<Participant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public void addParticipant(Participant participant) {
        participants.add(participant);
    }

}
