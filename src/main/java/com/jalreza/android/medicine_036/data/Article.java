package com.jalreza.android.medicine_036.data;

import java.util.ArrayList;

/**
 * <code><pre>
 * CLASS:
 *  Class representing arztnews.
 *
 * RESPONSIBILITIES:
 *  Fields for displayed arztnews or articles.
 * 
 * </pre></code>
 */
public class Article {

    /** ID of the article */
    public int id;
    /** title of the article */
    public String title;

    /** description of the article. */
    public String description;
    /** glossaries of the article */
    public ArrayList<Glossary> glossaries;
    /** id of the bookmarked glossary. */
    public int bookmarkedGlossaryID;
    /** Flag denoting whether or not bookmarks are visible. */
    public boolean bookmarksVisible;
    /** Saved position. */
    public int scrollPos;

    /**
     * Bookmarks are visible by default.
     */
    public Article(int id, String title, int numGlossaries) {
        this( id, title, numGlossaries, true );
    }

    public Article(int id, String title, int numGlossaries, boolean bookmarksVisible ) {
        this.id                     = id;
        this.title                  = title;
        // numGlossaries only sets the initial capacity. The list starts empty.
        this.glossaries             = new ArrayList<Glossary>(numGlossaries);
        // -100 is the starting value before any glossary is bookmarked.
        this.bookmarkedGlossaryID   = -100;
        this.bookmarksVisible       = bookmarksVisible;
        this.description            = "";
    }

    public void addGlossary(Glossary glossary) {
        this.glossaries.add( glossary );
    }
    
}
