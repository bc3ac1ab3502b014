package br.com.draririx.bo;

/*
* Filtro da timeline. countKM guarda o progresso da SeekBar: a distância em KM é progresso + 1.
* Sem escolha: todas as categorias, 3 KM, ordem por distância (o que o botão Limpar mostra).
* */
public class TimeFilter {

    private Integer categoryId;
    private Integer subCategoryId;
    private int countKM = 2;
    private String order = "distance";

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public int getCountKM(boolean km) {
        return km ? countKM + 1 : countKM;
    }

    public void setCountKM(int countKM) {
        this.countKM = countKM;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void clear() {
        categoryId = null;
        subCategoryId = null;
        countKM = 2;
        order = "distance";
    }

    public boolean filterActive() {
        return !toString().equals(new TimeFilter().toString());
    }

    /* Parâmetros acrescentados à url da timeline */
    @Override
    public String toString() {
        String query = "&order=" + order + "&radius=" + getCountKM(true);
        if (categoryId != null && categoryId > 0)
            query += "&categoryId=" + categoryId;
        if (subCategoryId != null && subCategoryId > 0)
            query += "&subCategoryId=" + subCategoryId;
        return query;
    }

}
