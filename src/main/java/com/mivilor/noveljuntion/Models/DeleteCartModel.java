/*
 * Holds one status String, which stays null until setStatus assigns it.
 */
package com.mivilor.noveljuntion.Models;

public class DeleteCartModel {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
