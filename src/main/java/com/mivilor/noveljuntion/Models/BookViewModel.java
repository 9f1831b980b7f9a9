package com.mivilor.noveljuntion.Models;

/**
 * One book of the store list. type 1 is a book row, type 2 a web row showing imageurl.
 * Status is relative to the user: S owned, V in cart, U subscribed, A archived, anything else none.
 * Flag: N new, F free. addedTocart starts as Status "V".
 */
public class BookViewModel {
    public int type;
    private String product_id;
    private String title;
    private String author_name;
    private String price;
    private String status;
    private String flag;
    private String imageurl;
    private boolean addedTocart;

    public BookViewModel(int type, String product_id, String title, String author_name, String price,
                         String status, String flag, String imageurl) {
        this.type = type;
        this.product_id = product_id;
        this.title = title;
        this.author_name = author_name;
        this.price = price;
        this.status = status;
        this.flag = flag;
        this.imageurl = imageurl;
        this.addedTocart = status.equals("V");
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getFlag() {
        return flag;
    }

    public String getImageurl() {
        return imageurl;
    }

    public boolean isAddedTocart() {
        return addedTocart;
    }

    public void setAddedTocart(boolean addedTocart) {
        this.addedTocart = addedTocart;
    }
}
