/*
 * Wraps a Phone_ under the name phone; it can only be set.
 */
package br.com.draririx.bo.location;

public class Phone {

    private Phone_ phone;

    public void setPhone(Phone_ phone) {
        this.phone = phone;
    }

}
