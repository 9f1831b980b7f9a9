/*
 * Callback contract of three no-argument notifications: add, remove and increment a product.
 */
package com.mivilor.noveljuntion.Interfaces;

public interface AddorRemoveCallbacks {
    public void onAddProduct();
    public void onRemoveProduct();
    public void incrementProduct();
}
