/*
 * Holds a cover image, author, title and product id as Strings, with getters and setters. Each
 * field starts as a placeholder literal, so a new instance returns text such as "Title" instead of
 * null until a setter overwrites it.
 */
package com.mivilor.noveljuntion.Models;

public class SubArchivedModel {

    /**
     * These fields are public, so code can assign them directly and bypass the setters.
     */
    public String SubCoverImage = "CoverImage";
    public String SubAuthor = "AuthorName";
    public String SubTitle = "Title";
    public String ProductId = "ProductId";

    public String getSubCoverImage() {
        return SubCoverImage;
    }

    public void setSubCoverImage(String subCoverImage) {
        this.SubCoverImage = subCoverImage;
    }

    public String getSubAuthor() {
        return SubAuthor;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setSubAuthor(String subAuthor) {
        this.SubAuthor = subAuthor;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        this.SubTitle = subTitle;
    }


}
