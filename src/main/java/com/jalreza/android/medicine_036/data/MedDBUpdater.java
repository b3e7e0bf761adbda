/*
 * Downloads the content server's RSS feeds, parses them into DOM elements and writes their items
 * into DbWork, each batch in one transaction held under DbWork.lockObject. readText, parse and
 * readChannel turn a URL into its channel element, and text reads a child element's value.
 * doDailyTipUpdate and doVideoUpdate write straight from the feed. doUpdate first queues the raw
 * topic feed through UpdateTopicsHelper, then drains that queue through applyTopics, and finally
 * fetches every gallery that the stored chapter HTML refers to.
 */
package com.jalreza.android.medicine_036.data;

import android.database.Cursor;
import android.util.Log;

import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Brings the content server's updates into the database. Each URL of Constants answers with an
 * RSS feed: a channel with its title, link and description and one item per entry.
 * <ul>
 * <li>tip of the day: one item per chapter (title, description);</li>
 * <li>topic update: one item per topic (guid = id, title, link, pubDate, description = its
 * sources) with its chapters as &lt;chapter title="" parent=""&gt;HTML&lt;/chapter&gt;;</li>
 * <li>video categories: guid, title; videos: guid, title, link = video URL, description,
 * teaser, enclosure url = image, one category element per category id;</li>
 * <li>gallery of an id: the channel title and description, one item per image (link = image
 * URL, description = caption).</li>
 * </ul>
 */
public class MedDBUpdater extends BaseParser {

	private static final String TAG = "MedDBUpdater";

	/**
	 * Used only to build the DmsMap category maps in applyTopics.
	 */
	private final MedicineActivity mActivity;

	public MedDBUpdater(MedicineActivity activity) {
		mActivity = activity;
	}

	/**
	 * Stores today's tip as topic -1, dated today, with its chapters.
	 *
	 * @return false when the server has no tip to give
	 */
	public boolean doDailyTipUpdate(DbWork db) {
		final Element channel;
		try {
			// A network or parse failure ends the update with false and leaves the stored tip as
			// it is.
			channel = readChannel(Constants.TIPP_TAGES_URL);
		} catch (Exception e) {
			Log.w(TAG, "no tip of the day: " + e);
			return false;
		}
		final NodeList items = channel.getElementsByTagName(ITEM);
		if (items.getLength() == 0) {
			return false;
		}
		// The device's local day in yyyy-MM-dd form, the same shape isoDate produces for topics.
		final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// held to the end, so that no other DbWork waits for the database while holding it
		synchronized (DbWork.lockObject) {
			db.beginTransaction();
			try {
				// storeTopic updates or creates topic -1 and deletes its old chapters, so each run
				// replaces the previous tip instead of adding to it; the channel's title and link
				// become the topic's.
				storeTopic(db, -1, text(channel, TITLE), text(channel, LINK), today, "");
				for (int i = 0; i < items.getLength(); i++) {
					final Element item = (Element) items.item(i);
					// Each item becomes a chapter with no parent, its title used both as name and
					// as title.
					db.addGlossary(-1, text(item, TITLE), "", text(item, TITLE), text(item, DESCRIPTION));
				}
				// Reached only when every row was written; an exception in the loop skips it and
				// leaves the method after endTranscation.
				db.setTransactionSuccessful();
			} finally {
				db.endTranscation();
			}
		}
		return true;
	}

	/**
	 * Downloads the topic update and queues it on the card, then applies every queued update, so
	 * an update cut short is applied on the next run. Each topic is filed under the article
	 * categories that the dms_map files give its id. Then come the galleries that the chapters
	 * show.
	 */
	public void doUpdate(DbWork db) throws Exception {
		// The raw feed is stored before it is parsed, so an update cut short stays queued; if the
		// download throws, nothing is queued and the older queued updates also wait for the next
		// run.
		UpdateTopicsHelper.serialize(readText(Constants.UPDATE_URL));
		File update;
		// Each file is cleared only after applyTopics returns, so an exception stops the loop and
		// keeps that file and the ones after it.
		while ((update = UpdateTopicsHelper.getNextUpdateFile()) != null) {
			applyTopics(db, parse((String) UpdateTopicsHelper.deserialize(update)));
			UpdateTopicsHelper.clearUpdate(update);
		}
		// Ids come from all stored chapters, not only the new ones, so every referenced gallery is
		// fetched again on each run; a failing gallery is logged and the others still load.
		for (Integer galleryId : getGalleryIds(db)) {
			try {
				// The gallery URL is the base with the id appended, e.g. id 12 gives
				// GALLERY_KATEGORY_URL + "12".
				storeGallery(db, galleryId, readChannel(Constants.GALLERY_KATEGORY_URL + galleryId));
			} catch (Exception e) {
				Log.w(TAG, "no gallery " + galleryId + ": " + e);
			}
		}
	}

	/**
	 * Stores the video categories and the videos; without the server they stay as they were.
	 */
	public void doVideoUpdate(DbWork db) {
		try {
			// Both feeds are downloaded before the lock is taken, so no network time is spent
			// holding the database, and a failure in either leaves both tables untouched.
			final Element categories = readChannel(Constants.VIDEO_KATEGORY_URL);
			final Element videos = readChannel(Constants.VIDEO_MODULE_URL);
			// held to the end, so that no other DbWork waits for the database while holding it
			synchronized (DbWork.lockObject) {
				db.beginTransaction();
				try {
					NodeList items = categories.getElementsByTagName(ITEM);
					for (int i = 0; i < items.getLength(); i++) {
						final Element item = (Element) items.item(i);
						// A guid that is not an integer throws NumberFormatException, which ends
						// the transaction without marking it successful and is logged below.
						db.insertVCategory(Integer.parseInt(text(item, "guid")), text(item, TITLE));
					}
					items = videos.getElementsByTagName(ITEM);
					for (int i = 0; i < items.getLength(); i++) {
						final Element item = (Element) items.item(i);
						final int id = Integer.parseInt(text(item, "guid"));
						final NodeList enclosure = item.getElementsByTagName("enclosure");
						// The image is the url attribute of the first enclosure, or "" when the
						// item has none.
						final String image = enclosure.getLength() > 0 ? ((Element) enclosure.item(0)).getAttribute("url") : "";
						db.insertVideo(id, text(item, LINK), image, text(item, TITLE), text(item, DESCRIPTION), text(item, "teaser"));
						final NodeList videoCategories = item.getElementsByTagName("category");
						for (int k = 0; k < videoCategories.getLength(); k++) {
							// The category text is trimmed before parsing, so " 7 " links the
							// video to category 7.
							db.insertVideoToCategory(Integer.parseInt(videoCategories.item(k).getTextContent().trim()), id);
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTranscation();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "no video update: " + e);
		}
	}

	/**
	 * Loads the four dms_map category maps once per feed, before the lock, then for each item
	 * newer than the stored topic rewrites the topic, its chapters and its article_categories
	 * rows.
	 */
	private void applyTopics(DbWork db, Element channel) {
		final DmsMap krankheiten = new DmsMap(mActivity, DmsMap.TYPE_KRANKENHEITEN);
		final DmsMap behandlung = new DmsMap(mActivity, DmsMap.TYPE_BEHANDLUNG);
		final DmsMap fitAktiv = new DmsMap(mActivity, DmsMap.TYPE_FIT_ACTIVE);
		final DmsMap symptome = new DmsMap(mActivity, DmsMap.TYPE_SYMPTOME);
		final NodeList items = channel.getElementsByTagName(ITEM);
		// held to the end, so that no other DbWork waits for the database while holding it
		synchronized (DbWork.lockObject) {
			db.beginTransaction();
			try {
				for (int i = 0; i < items.getLength(); i++) {
					final Element item = (Element) items.item(i);
					final int id = Integer.parseInt(text(item, "guid"));
					// isoDate falls back to today when pubDate is missing or unreadable, so such a
					// topic is skipped once it has been stored today.
					final String lastUpdate = isoDate(text(item, PUB_DATE));
					// a topic no newer than the stored one keeps its chapters, their ids (which
					// bookmarks name) and its categories
					if (isStoredSince(db, id, lastUpdate)) {
						continue;
					}
					storeTopic(db, id, text(item, TITLE), text(item, LINK), lastUpdate, text(item, DESCRIPTION));
					final NodeList chapters = item.getElementsByTagName("chapter");
					for (int k = 0; k < chapters.getLength(); k++) {
						final Element chapter = (Element) chapters.item(k);
						// A chapter's title attribute serves as both name and title; getAttribute
						// returns "" for a missing parent.
						db.addGlossary(id, chapter.getAttribute("title"), chapter.getAttribute("parent"),
								chapter.getAttribute("title"), chapter.getTextContent());
					}

					// The topic's category rows are rebuilt from the maps each time, so a topic
					// removed from a dms_map set also loses that category.
					db.executeDDL("DELETE FROM article_categories WHERE topic_id=?", new Object[] { id });
					final ArrayList<Integer> types = new ArrayList<Integer>();
					// addType appends a category only when the set holds the topic id; a topic
					// found in several sets gets one row per category.
					addType(types, krankheiten.setID0, id, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_AZ);
					addType(types, krankheiten.setID1, id, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_HAUFIGSTE);
					addType(types, krankheiten.setID2, id, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_KINDER);
					addType(types, behandlung.setID0, id, DbWork.ARTICLE_CATEGORY_BEHANDLUNG);
					addType(types, fitAktiv.setID0, id, DbWork.ARTICLE_CATEGORY_FITAKTIV_SPORTARTEN);
					addType(types, fitAktiv.setID1, id, DbWork.ARTICLE_CATEGORY_FITAKTIV_VORBEUGEN);
					addType(types, fitAktiv.setID2, id, DbWork.ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE);
					addType(types, fitAktiv.setID3, id, DbWork.ARTICLE_CATEGORY_FITAKTIV_FIT_IM_BURE);
					addType(types, symptome.setID0, id, DbWork.ARTICLE_CATEGORY_SYMPTOME_AZ);
					addType(types, symptome.setID1, id, DbWork.ARTICLE_CATEGORY_SYMPTOME_ALLGEMEIN);
					addType(types, symptome.setID2, id, DbWork.ARTICLE_CATEGORY_SYMPTOME_HAUT);
					// Overview categories use consecutive ids, e.g. k = 2 files the topic under
					// ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_0 + 2.
					for (int k = 0; k < DmsMap.NUM_SYMPTOME_OVERVIEWS; k++) {
						addType(types, symptome.setSymptOverviews[k], id, DbWork.ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_0 + k);
					}
					for (Integer type : types) {
						db.executeDDL("INSERT INTO article_categories (topic_id, type_id) VALUES (?, ?)", new Object[] { id, type });
					}
				}
				// One transaction covers the whole feed, so a bad item throws out through doUpdate
				// without this mark, and the queued file stays for the next run.
				db.setTransactionSuccessful();
			} finally {
				db.endTranscation();
			}
		}
	}

	private static void addType(ArrayList<Integer> types, HashSet<Integer> set, int id, int type) {
		if (set.contains(id)) {
			types.add(type);
		}
	}

	/** Whether the topic is stored with a last_update on or after that date. */
	private static boolean isStoredSince(DbWork db, int id, String lastUpdate) {
		// date() on both sides compares whole days, so a topic stored with the same day as the
		// feed counts as current; the locale clause limits the match to the current locale's rows.
		final Cursor c = db.executeQuery("SELECT id FROM topics WHERE id=? AND date(last_update) >= date(?) AND "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { String.valueOf(id), lastUpdate });
		// A null cursor counts as not stored, so the topic is written.
		final boolean stored = c != null && c.moveToFirst();
		if (c != null) {
			c.close();
		}
		return stored;
	}

	/**
	 * Writes a topic under its id, a new one or over the one there, and drops its old chapters.
	 */
	private static void storeTopic(DbWork db, int id, String title, String url, String lastUpdate, String description) {
		// The same locale filter applies here, so a topic with this id stored only under another
		// locale is not found and addTopic is called.
		final Cursor c = db.executeQuery("SELECT id FROM topics WHERE id=? AND " + MedicineActivity.getWhereLocaleQ(),
				new String[] { String.valueOf(id) });
		final boolean present = c != null && c.moveToFirst();
		if (c != null) {
			c.close();
		}
		if (present) {
			// updateTopic takes the description before lastUpdate, while addTopic takes it after.
			db.updateTopic(id, title, url, description, lastUpdate);
		} else {
			db.addTopic(id, title, url, lastUpdate, description);
		}
		// Old chapters are deleted in either case; callers add the fresh chapters right after.
		db.deleteGlossary(id);
	}

	private static void storeGallery(DbWork db, int id, Element channel) {
		final NodeList items = channel.getElementsByTagName(ITEM);
		// The first image's link serves as the gallery's preview, "" for an empty gallery.
		final String preview = items.getLength() > 0 ? text((Element) items.item(0), LINK) : "";
		db.insertGallery(id, text(channel, TITLE), preview, text(channel, TITLE), text(channel, DESCRIPTION));
		for (int i = 0; i < items.getLength(); i++) {
			final Element item = (Element) items.item(i);
			db.insertImageGallery(id, text(item, LINK), text(item, DESCRIPTION));
		}
	}

	/** The ids of the galleries that the stored chapters show. */
	private static HashSet<Integer> getGalleryIds(DbWork db) {
		final HashSet<Integer> ids = new HashSet<Integer>();
		// Matches only this exact markup, including the space before ">", e.g. <param
		// type="galleryid" >42</param> yields 42; other spacing is not found.
		final Pattern galleryId = Pattern.compile("<param type=\"galleryid\" >(\\d+)</param>");
		// LIKE narrows the rows cheaply, the regex extracts the ids, and the HashSet keeps one
		// entry when several chapters show the same gallery.
		final Cursor c = db.executeQuery("SELECT description FROM glossary WHERE description LIKE ?",
				new String[] { "%galleryid%" });
		if (c != null) {
			while (c.moveToNext()) {
				final Matcher m = galleryId.matcher(c.getString(0));
				while (m.find()) {
					ids.add(Integer.valueOf(m.group(1)));
				}
			}
			c.close();
		}
		return ids;
	}

	/** The feed's pubDate (RFC 822) as the yyyy-MM-dd that SQLite's date() reads; today if none. */
	private static String isoDate(String pubDate) {
		Date date = new Date();
		try {
			// Locale.US lets the English day and month names parse whatever the device language
			// is.
			date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
		} catch (Exception e) {
			Log.w(TAG, "pubDate " + pubDate + ": " + e);
		}
		// Formatting uses the device's time zone, so a pubDate close to midnight in another zone
		// can give the neighbouring day.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** The text of parent's first child element of that name, "" if there is none. */
	private static String text(Element parent, String name) {
		// Only direct children are searched, so text(channel, TITLE) reads the channel's own title
		// rather than an item's, which getElementsByTagName would also find.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return node.getTextContent().trim();
			}
		}
		return "";
	}

	private Element readChannel(String url) throws Exception {
		return parse(readText(url));
	}

	private static Element parse(String feed) throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(feed.getBytes("UTF-8")));
		// The first channel element of the feed, or null when the feed has none.
		return (Element) doc.getElementsByTagName("channel").item(0);
	}

	private String readText(String url) throws Exception {
		// getInputStream comes from BaseParser.
		final InputStream in = getInputStream(url);
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The bytes are always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
