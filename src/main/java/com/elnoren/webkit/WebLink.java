/*
 * Describes a page to open in a web view: a URL, optional POST fields, a title and a toolbar type.
 * It can travel between components as a Parcelable and is handed to the registry's handler through
 * open. The setters for title, toolbar type and URL return the same object, so they can be
 * chained.
 */
package com.elnoren.webkit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.web.handler.WebHandlerRegistry;

import java.util.HashMap;

public class WebLink implements Parcelable {

    public static final Parcelable.Creator<WebLink> CREATOR = new Parcelable.Creator<WebLink>() {

        @Override
        public WebLink createFromParcel(Parcel source) {
            return new WebLink(source);
        }

        @Override
        public WebLink[] newArray(int size) {
            return new WebLink[size];
        }
    };

    public static final String URL_ABOUT_BLANK = "about:blank";

    /**
     * Defaults to about:blank, so a WebLink built with the no-argument constructor already points
     * to a blank page.
     */
    public String url = URL_ABOUT_BLANK;
    public HashMap<String, String> postFields;
    public String title;
    /**
     * Starts at 2 unless setToolbarType replaces it, and is parceled as a plain int.
     */
    public int toolbarType = 2;

    public WebLink() {
    }

    public static WebLink aboutBlank() {
        WebLink webLink = new WebLink();
        webLink.setUrl(URL_ABOUT_BLANK);
        return webLink;
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hands this link to the handler registered with WebHandlerRegistry and returns whatever string
     * the handler gives back.
     */
    public String open(Context context) {
        return WebHandlerRegistry.getInstance().getHandler().open(context, this);
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot sit in a chain.
     */
    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }

    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four fields in a fixed order, and the Parcel constructor reads them back in that
     * same order, so adding a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeMap(this.postFields);
        dest.writeString(this.title);
        dest.writeInt(this.toolbarType);
    }

    public WebLink(Parcel in) {
        this.url = in.readString();
        this.postFields = in.readHashMap(HashMap.class.getClassLoader());
        this.title = in.readString();
        this.toolbarType = in.readInt();
    }
}
