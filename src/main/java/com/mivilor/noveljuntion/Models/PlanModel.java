/*
 * Holds a plan's id, name, amount, benefits and mVal as Strings; there are no setters, so after
 * construction only same-package code can change the package-private fields.
 */
package com.mivilor.noveljuntion.Models;

public class PlanModel {
    String mName;
    String mID;
    String mAmount;
    String mBenefits;

    String mVal;

    /**
     * Takes mID first, before mName, unlike the field order; all five parameters are Strings, so
     * swapped arguments compile silently.
     */
    public PlanModel(String mID, String mName, String mAmount, String mBenefits, String mVal) {
        this.mID = mID;
        this.mName = mName;
        this.mAmount = mAmount;
        this.mBenefits = mBenefits;
        this.mVal = mVal;
    }

    public String getmName() {
        return mName;
    }

    public String getmID() {
        return mID;
    }

    public String getmAmount() {
        return mAmount;
    }

    public String getmBenefits() {
        return mBenefits;
    }

    public String getmVal() {
        return mVal;
    }
}
