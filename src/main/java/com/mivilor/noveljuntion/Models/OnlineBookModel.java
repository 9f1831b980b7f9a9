/*
 * Holds the details of one online book: title, subtitle, description, image, release schedule,
 * highlight and author, with an int id and an int current release number and all other fields as
 * Strings. It is built either fully through the 13-argument constructor or with only an image
 * through the one-argument constructor, then read or changed through plain getters and setters. No
 * field is derived, parsed or checked here.
 */
package com.mivilor.noveljuntion.Models;

public class OnlineBookModel {
    /**
     * Field names start with a capital letter, so the setters assign them without this: a
     * parameter such as onlineTitle differs only in case, and Java treats the two as different
     * names. Renaming a parameter to exactly match its field would turn the assignment into a
     * self-assignment.
     */
    private int OnlineID;
    private String OnlineTitle;
    private String OnlineDescription;
    private String OnlineImage;
    private String OnlineFrequency;
    /**
     * OnlineFrequencyNo is a String; this class never parses it, so any numeric use needs a
     * conversion by the caller.
     */
    private String OnlineFrequencyNo;
    private String OnlinePublishedOn;
    private String OnlineAuthorName;
    private String OnlineReleaseOn;
    /**
     * OnlineID and OnlineCurrentReleaseNo are the only int fields, and both are 0 for an
     * image-only model.
     */
    private int OnlineCurrentReleaseNo;
    private String OnlineNextRelease;
    private String OnlineHighlight;
    private String OnlineSubTitle;

    /**
     * Arguments map one to one onto the fields. The ints are at positions 1 and 10, and the other
     * eleven parameters are Strings, so two swapped String arguments still compile.
     */
    public OnlineBookModel(int OnlineID,String OnlineTitle,String OnlineDescription,String OnlineImage,
                           String OnlineFrequency,String OnlineFrequencyNo,String OnlinePublishedOn,
                           String OnlineAuthorName,String OnlineReleaseOn,int OnlineCurrentReleaseNo,
                           String OnlineNextRelease,String OnlineHighlight,String OnlineSubTitle)
    {
        this.OnlineID = OnlineID;
        this.OnlineTitle = OnlineTitle;
        this.OnlineDescription = OnlineDescription;
        this.OnlineImage = OnlineImage;
        this.OnlineFrequency = OnlineFrequency;
        this.OnlineFrequencyNo = OnlineFrequencyNo;
        this.OnlinePublishedOn = OnlinePublishedOn;
        this.OnlineAuthorName = OnlineAuthorName;
        this.OnlineReleaseOn = OnlineReleaseOn;
        this.OnlineCurrentReleaseNo = OnlineCurrentReleaseNo;
        this.OnlineNextRelease = OnlineNextRelease;
        this.OnlineHighlight = OnlineHighlight;
        this.OnlineSubTitle = OnlineSubTitle;
    }
    /**
     * Sets only the image: new OnlineBookModel("x").getOnlineTitle() is null and getOnlineID() is
     * 0.
     */
    public OnlineBookModel(String Image)
    {
        this.OnlineImage = Image;
    }


    public int getOnlineID() {
        return OnlineID;
    }

    public String getOnlineSubTitle() {
        return OnlineSubTitle;
    }

    public void setOnlineSubTitle(String onlineSubTitle) {
        OnlineSubTitle = onlineSubTitle;
    }

    public void setOnlineID(int onlineID) {
        OnlineID = onlineID;
    }

    public String getOnlineTitle() {
        return OnlineTitle;
    }

    public void setOnlineTitle(String onlineTitle) {
        OnlineTitle = onlineTitle;
    }

    public String getOnlineDescription() {
        return OnlineDescription;
    }

    public void setOnlineDescription(String onlineDescription) {
        OnlineDescription = onlineDescription;
    }

    /**
     * The one field that both constructors set.
     */
    public String getOnlineImage() {
        return OnlineImage;
    }

    public void setOnlineImage(String onlineImage) {
        OnlineImage = onlineImage;
    }

    public String getOnlineFrequency() {
        return OnlineFrequency;
    }

    public void setOnlineFrequency(String onlineFrequency) {
        OnlineFrequency = onlineFrequency;
    }

    public String getOnlineFrequencyNo() {
        return OnlineFrequencyNo;
    }

    public void setOnlineFrequencyNo(String onlineFrequencyNo) {
        OnlineFrequencyNo = onlineFrequencyNo;
    }

    public String getOnlinePublishedOn() {
        return OnlinePublishedOn;
    }

    public void setOnlinePublishedOn(String onlinePublishedOn) {
        OnlinePublishedOn = onlinePublishedOn;
    }

    public String getOnlineAuthorName() {
        return OnlineAuthorName;
    }

    public void setOnlineAuthorName(String onlineAuthorName) {
        OnlineAuthorName = onlineAuthorName;
    }

    public String getOnlineReleaseOn() {
        return OnlineReleaseOn;
    }

    public void setOnlineReleaseOn(String onlineReleaseOn) {
        OnlineReleaseOn = onlineReleaseOn;
    }

    public int getOnlineCurrentReleaseNo() {
        return OnlineCurrentReleaseNo;
    }

    public void setOnlineCurrentReleaseNo(int onlineCurrentReleaseNo) {
        OnlineCurrentReleaseNo = onlineCurrentReleaseNo;
    }

    public String getOnlineNextRelease() {
        return OnlineNextRelease;
    }

    public void setOnlineNextRelease(String onlineNextRelease) {
        OnlineNextRelease = onlineNextRelease;
    }

    public String getOnlineHighlight() {
        return OnlineHighlight;
    }

    public void setOnlineHighlight(String onlineHighlight) {
        OnlineHighlight = onlineHighlight;
    }
}
