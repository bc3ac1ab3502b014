/*
 * Wraps one MenuInformation value, reachable only through its getter and setter.
 */
package br.com.draririx.bo;

public class Menu {

    private MenuInformation menuInformation;

    public MenuInformation getMenuInformation() {
        return menuInformation;
    }

    public void setMenuInformation(MenuInformation menuInformation) {
        this.menuInformation = menuInformation;
    }

}
