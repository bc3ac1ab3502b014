/*
 * Password change request with the current password, the new one and its confirmation. It has
 * setters but no getters, so only serialization or reflection reads its values.
 */
package br.com.draririx.bo;

public class AlterPassword {

    private String actualPassword;
    private String newPassword;
    private String newPasswordConfirmation;

    public void setActualPassword(String actualPassword) {
        this.actualPassword = actualPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setNewPasswordConfirmation(String newPasswordConfirmation) {
        this.newPasswordConfirmation = newPasswordConfirmation;
    }

}
