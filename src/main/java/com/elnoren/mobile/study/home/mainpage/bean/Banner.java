package com.elnoren.mobile.study.home.mainpage.bean;

import app.util.json.JsonParcelable;

/**
 * The banner row that heads the recommended notes.
 */
public class Banner extends JsonParcelable {
    public static final Creator<Banner> CREATOR = JsonParcelable.creator(Banner.class);
}
