/*
 * Abstract base for parsers that read a feed from a URL; it holds the shared field-name constants
 * and opens the stream that subclasses parse.
 */
package com.jalreza.android.medicine_036.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public abstract class BaseParser {


	/**  Named constants. **/
    static final String PUB_DATE = "pubDate";
    static final String LINK = "link";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String ITEM = "item";

    protected BaseParser() {
    }

    /**
     * Opens the URL with a 5-second connect timeout and returns the raw stream, which the caller
     * must close; a malformed URL or an I/O failure surfaces as an unchecked RuntimeException
     * wrapping the cause.
     */
    protected InputStream getInputStream(String feedUrl) {
        try {
            URL url = new URL(feedUrl);
            URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(5000);
			return urlConnection.getInputStream();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
}
