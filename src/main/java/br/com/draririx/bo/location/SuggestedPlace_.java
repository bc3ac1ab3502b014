/*
 * A place suggestion: name, origin, photo, address, phone, price as text, subcategory and an
 * external reference. Every field is write-only here and is set one by one through its setter.
 */
package br.com.draririx.bo.location;

public class SuggestedPlace_ {

    private String name;
    private String origin;
    private String photo;
    private Address address;
    /**
     * These are the location package's Address, Phone and SubCategory, not the types with the same
     * names in the filter package.
     */
    private Phone phone;
    /**
     * Price is a String here, unlike the int or Integer price of the other place records.
     */
    private String price;
    private SubCategory subCategory;
    private String externalReference;

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

}
