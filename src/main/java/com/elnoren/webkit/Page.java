package com.elnoren.webkit;

/**
 * A page shown by a web handler: its url and title.
 */
public class Page {
    public String url;
    public String title;
}
