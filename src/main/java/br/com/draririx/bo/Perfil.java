/*
 * Wraps one PerfilUser value through a plain getter and setter.
 */
package br.com.draririx.bo;

public class Perfil {

    private PerfilUser perfil;

    public PerfilUser getPerfil() {
        return perfil;
    }

    public void setPerfil(PerfilUser perfil) {
        this.perfil = perfil;
    }
}
