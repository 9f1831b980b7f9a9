/*
 * Holds one book's listing and subscription details as ten plain strings. The constructor fills
 * them in one call, and each field then has its own getter and setter. Nothing is parsed, checked
 * or derived: the subscription flag and the end date stay as text exactly as passed in, so any
 * comparison or date handling is left to the code that reads them. Each setter replaces only its
 * own field and leaves the rest untouched.
 */
package com.mivilor.noveljuntion.Models;

public class SubscriptionModel {

    private String BookUID;
    private String BookSNO;
    private String ProductID;
    private String BookTitle;
    private String BookCoverImage;
    private String BookPath;
    private String BookAuthor;
    private String BookKeywords;
    /**
     * Kept as a string rather than a boolean, so whatever marker the caller supplies is stored
     * unchanged.
     */
    private String BookIsSubscribed;
    private String BookEndDate;

    /**
     * Arguments are assigned strictly by position, so callers must pass them in the declared
     * order. Swapping two adjacent strings, such as title and author, still compiles but stores
     * each in the other's field.
     */
    public SubscriptionModel(String BookUID,String BookSNO,String ProductID,String BookTitle,String BookCoverImage,String BookPath,String BookAuthor,String BookKeywords,
                             String BookIsSubscribed,String BookEndDate)
    {

        this.BookUID = BookUID;
        this.BookSNO = BookSNO;
        this.ProductID = ProductID;
        this.BookTitle = BookTitle;
        this.BookCoverImage = BookCoverImage;
        this.BookPath = BookPath;
        this.BookAuthor = BookAuthor;
        this.BookKeywords = BookKeywords;
        this.BookIsSubscribed = BookIsSubscribed;
        this.BookEndDate = BookEndDate;

    }

    public String getBookUID() {
        return BookUID;
    }

    public void setBookUID(String bookUID) {
        BookUID = bookUID;
    }

    public String getBookSNO() {
        return BookSNO;
    }

    public void setBookSNO(String bookSNO) {
        BookSNO = bookSNO;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public String getBookCoverImage() {
        return BookCoverImage;
    }

    public void setBookCoverImage(String bookCoverImage) {
        BookCoverImage = bookCoverImage;
    }

    public String getBookPath() {
        return BookPath;
    }

    public void setBookPath(String bookPath) {
        BookPath = bookPath;
    }

    public String getBookAuthor() {
        return BookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        BookAuthor = bookAuthor;
    }

    public String getBookKeywords() {
        return BookKeywords;
    }

    public void setBookKeywords(String bookKeywords) {
        BookKeywords = bookKeywords;
    }

    public String getBookIsSubscribed() {
        return BookIsSubscribed;
    }

    public void setBookIsSubscribed(String bookIsSubscribed) {
        BookIsSubscribed = bookIsSubscribed;
    }

    public String getBookEndDate() {
        return BookEndDate;
    }

    public void setBookEndDate(String bookEndDate) {
        BookEndDate = bookEndDate;
    }
}
