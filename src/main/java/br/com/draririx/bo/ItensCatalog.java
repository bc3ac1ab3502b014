/*
 * An ItemGroup with its list of Iten entries; the list is null when absent.
 */
package br.com.draririx.bo;

import java.util.List;

public class ItensCatalog {

    private ItemGroup itemGroup;
    private List<Iten> itens;

    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    public List<Iten> getItens() {
        return itens;
    }

}
