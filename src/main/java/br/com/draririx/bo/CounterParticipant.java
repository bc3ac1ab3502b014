/*
 * Tallies a list of Participant objects into male, female and Facebook-friend counts. The static
 * count method builds a fresh instance, and the getters and setters expose each total.
 */
package br.com.draririx.bo;

import br.com.draririx.helper.Enum;

import java.util.List;

public class CounterParticipant {

    private int maleParticipants;
    private int femaleParticipants;
    private int facebookParticipants;

    public CounterParticipant (int maleParticipants, int femaleParticipants, int facebookParticipants){
        this.maleParticipants = maleParticipants;
        this.femaleParticipants = femaleParticipants;
        this.facebookParticipants = facebookParticipants;
    }

    public int getMaleParticipants() {
        return maleParticipants;
    }

    public void setMaleParticipants(int maleParticipants) {
        this.maleParticipants = maleParticipants;
    }

    public int getFemaleParticipants() {
        return femaleParticipants;
    }

    public void setFemaleParticipants(int femaleParticipants) {
        this.femaleParticipants = femaleParticipants;
    }

    public int getFacebookParticipants() {
        return facebookParticipants;
    }

    public void setFacebookParticipants(int facebookParticipants) {
        this.facebookParticipants = facebookParticipants;
    }

    /**
     * Each tally is independent: a participant adds to the friend count when flagged, and to a
     * gender count when its gender matches MALE or FEMALE by case-insensitive name. For example, a
     * male friend, a female non-friend and one with gender "other" give 1 male, 1 female and 1
     * friend.
     */
    public static CounterParticipant count(List<Participant> listParticipants){
        // A null or empty list returns all-zero counts without iterating.
        if(listParticipants == null || listParticipants.size() == 0){
            return new CounterParticipant(0, 0, 0);
        }
        int facebookAmigo = 0, male = 0, female = 0;

        for (Participant participant : listParticipants) {

            if (participant.getFacebookFriend())
                facebookAmigo++;
            if (participant.getGender().equalsIgnoreCase(Enum.SexualOrientation.MALE.toString()))
                male++;
            if (participant.getGender().equalsIgnoreCase(Enum.SexualOrientation.FEMALE.toString()))
                female++;

        }

        // The arguments go in constructor order: male, female, then Facebook friends.
        return new CounterParticipant(male, female, facebookAmigo);
    }

}
