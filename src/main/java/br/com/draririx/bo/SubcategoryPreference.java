/*
 * Describes one subcategory choice: its id, its display name and whether it is checked.
 */
package br.com.draririx.bo;

public class SubcategoryPreference {

    /**
     * All three fields are boxed types that stay null until set, so checked may be null as well as
     * true or false. Unboxing a null checked in a condition throws a NullPointerException.
     */
    private Integer subcategoryid;
    private Boolean checked;
    private String subcategoryName;

    public Integer getSubcategoryid() {
        return subcategoryid;
    }

    public void setSubcategoryid(Integer subcategoryid) {
        this.subcategoryid = subcategoryid;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

}
