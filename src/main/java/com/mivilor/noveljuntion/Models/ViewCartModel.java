/*
 * Carries one cart row for display: the book's image, title, author, price and currency, plus
 * header, detail and order identifiers and cart-wide totals. There is no constructor, so every
 * string field starts as null and the price as 0 until its setter is called. Only the image setter
 * changes its input; every other setter stores the value as given.
 */
package com.mivilor.noveljuntion.Models;

public class ViewCartModel {

    /**
     * Fields have package access, so code in this package can read or write them directly and skip
     * the image setter's rewrite.
     */
    String cart_bookimage;
    String cart_booktitle;
    String cart_bookauthur;
    /**
     * This is the only numeric field; the cart totals below are kept as strings and are not
     * computed from it.
     */
    long cart_bookprice;
    String cart_bookcurrency;
    String cart_headerid;
    String cart_detailid;
    String cart_orderid;
    String cart_totalamount;
    String cart_totalbooks;
    String cart_sno;

    public String getCart_sno() {
        return cart_sno;
    }

    public void setCart_sno(String cart_sno) {
        this.cart_sno = cart_sno;
    }

    public String getCart_totalbooks() {
        return cart_totalbooks;
    }

    public void setCart_totalbooks(String cart_totalbooks) {
        this.cart_totalbooks = cart_totalbooks;
    }

    public String getCart_totalamount() {
        return cart_totalamount;
    }

    public void setCart_totalamount(String cart_totalamount) {
        this.cart_totalamount = cart_totalamount;
    }



    public String getCart_booktitle() {
        return cart_booktitle;
    }

    public void setCart_booktitle(String cart_booktitle) {
        this.cart_booktitle = cart_booktitle;
    }

    public String getCart_bookimage() {
        return cart_bookimage;
    }

    public void setCart_bookimage(String cart_bookimage) {
        this.cart_bookimage=cart_bookimage;
        this.cart_bookimage = this.cart_bookimage.replace("http://", "https://");

    }

    public String getCart_bookauthur() {
        return cart_bookauthur;
    }

    public void setCart_bookauthur(String cart_bookauthur) {
        this.cart_bookauthur = cart_bookauthur;
    }

    public long getCart_bookprice() {
        return cart_bookprice;
    }

    public void setCart_bookprice(long cart_bookprice) {
        this.cart_bookprice = cart_bookprice;
    }

    public String getCart_bookcurrency() {
        return cart_bookcurrency;
    }

    public void setCart_bookcurrency(String cart_bookcurrency) {
        this.cart_bookcurrency = cart_bookcurrency;
    }


    public String getCart_headerid() {
        return cart_headerid;
    }

    public void setCart_headerid(String cart_headerid) {
        this.cart_headerid = cart_headerid;
    }

    public String getCart_detailid() {
        return cart_detailid;
    }

    public void setCart_detailid(String cart_detailid) {
        this.cart_detailid = cart_detailid;
    }

    public String getCart_orderid() {
        return cart_orderid;
    }

    public void setCart_orderid(String cart_orderid) {
        this.cart_orderid = cart_orderid;
    }


}
