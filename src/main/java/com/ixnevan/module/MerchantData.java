package com.ixnevan.module;

/**
 * 商家資料: the header of a merchant's page; image is the bare file name.
 */
public class MerchantData {

    private String name;
    private String description;
    private String image;

    public MerchantData(String name, String description, String image) {
        this.name = name;
        this.description = description;
        // Stored as given. image holds no path, so the loader must add the folder in front.
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
