/*
 * An ItemGroup with its list of Itens, the subclass of Iten, read-only.
 */
package br.com.draririx.bo;

import java.util.List;

public class ItensDetails {

    private ItemGroup itemGroup;
    private List<Itens> itens;

    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    public List<Itens> getItens() {
        return itens;
    }

}
