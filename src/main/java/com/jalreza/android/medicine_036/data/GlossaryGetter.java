/*
 * Turns glossary and article HTML from the database into HTML ready for a web view. getGlossary
 * loads one entry and runs the full chain: internal links, then video and gallery objects, then
 * image tags, then three-column tables, and finally closes the body. getDescriptionGlossaryText
 * runs only the first two steps on an article description. The link step reads and extends two
 * caller-owned sets of present and missing topic ids, so passing the same sets across calls saves
 * queries. The CSS header, video block size and image wrapping depend on
 * MedicineActivity.is_large_screen.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.Cursor;

import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.sdk.Settings;
import com.jalreza.android.medicine_036.views.video.VideoTableView;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlossaryGetter {
	
	/**
	 * Opening markup with the page CSS. %d receives the font size in getHeader, so any literal
	 * percent sign added here must be written %%. The glossary methods close body and html but do
	 * not prepend this header.
	 */
	private static final String header = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"  \"http://www.w3.org/TR/html4/strict.dtd\">" +
			"<html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<style type=\"text/css\" media=\"screen\">" +
			"img {\tmax-width:280px;}" +
			"body {\tbackground-color:transparent;\tfont-family:Helvetica Neue;\tfont-size:%dpx;}" +
			"table th {\tborder-bottom:3px solid #8ed440;\ttext-align:left;}" +
			"table td {\tborder-bottom:1px solid #8ed440;\ttext-align:left;\tword-break:break-all;}" +
			".TABELLEN_KOPF {\tborder-bottom:2px; height:50px;\ttext-align:left;}" +
			"label {\tdisplay:block;\tfont-style:italic;}" +
			"sublabel { font-style:italic; }" +
			"description {\tdisplay:none;}" +
			"</style><script type=\"text/javascript\">$(document).ready(function() " +
			"{});</script></head><body>";
	
	/**
	 * Large-screen variant with a wider image limit and the immmg wrapper rules that
	 * parseImgSourcesLarge relies on.
	 */
	private static final String header_land = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"  \"http://www.w3.org/TR/html4/strict.dtd\">" +
			"<html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<style type=\"text/css\" media=\"screen\">" +
			"img {\tmax-width:700px;}" +
			".immmg { float:left; margin-right:10px; margin-bottom:15px; }" +
			".immmg img { display:block; }" +
			".immmg label { display:block; margin-top:3px; font-style:italic; }" +
			".immmg sublabel { font-style:italic; }" +
			"body {\tbackground-color:transparent;\tfont-family:Helvetica Neue;\tfont-size:%dpx;}" +
			"table th {\tborder-bottom:3px solid #8ed440;\ttext-align:left;}" +
			"table td {\tborder-bottom:1px solid #8ed440;\ttext-align:left;}" +
			".TABELLEN_KOPF {\tborder-bottom:2px; height:50px;\ttext-align:left;}" +
			"label {\tdisplay:block;\tfont-style:italic;}" +
			"sublabel {\tfont-style:italic;}" +
			"description {\tdisplay:none;}" +
			"</style><script type=\"text/javascript\">$(document).ready(function() " +
			"{});</script></head><body>";
	
	/**
	 * String.format fills it with the video url, the preview image path, the title and the short
	 * teaser, in that order; each %% prints one percent sign for the centred play overlay.
	 */
	private static String VIDEO_REPL = "<a href='video://%s'  style='text-decoration: none; color: #0195d1;'>" +
			"<div style='background:#ffffff;'><div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
			"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;width:160px;height:100px;'></IMG>" +
			"<IMG SRC='file:///android_asset/video_preview_pic.png' ALT='[Preview]' " +
			"style='position:absolute;" +
				   "top:50%%;" + 
				   "left:50%%;" + 
				   "width:45px;" +
				   "height:45px;" +
				   "margin-left: -22px;" +
				   "margin-top: -22px;" +
				   "'></IMG></div>" + 
			"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div></br>" +
			"<div style='padding:0px 10px 5px 0px;margin-left: 170px; '>%s</div>" +
			"<p style='clear:both'></p></div></a></div>";
	
	/**
	 * Takes the same four arguments as VIDEO_REPL, with a bigger preview and overlay, and the
	 * teaser indented to clear the wider picture.
	 */
	private static String VIDEO_REPL_LAND = "<a href='video://%s'  style='text-decoration: none; color: #0195d1;'>" +
			"<div style='background:#ffffff;'><div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
			"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;width:260px;height:200px;'></IMG>" +
			"<IMG SRC='file:///android_asset/video_preview_pic.png' ALT='[Preview]' " +
			"style='position:absolute;" +
				   "top:50%%;" + 
				   "left:50%%;" + 
				   "width:77px;" +
				   "height:77px;" +
				   "margin-left: -38px;" +
				   "margin-top: -38px;" +
				   "'></IMG></div>" + 
			"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div></br>" +
			"<div style='padding:0px 10px 5px 0px;margin-left: 270px; '>%s</div>" +
			"<p style='clear:both'></p></div></a></div>";
	

	
	/**
	 * Arguments in order: the gallery id as an integer for %d, then the preview image path,
	 * headline and description; both screen sizes use it.
	 */
	private static String GALLERY_REPL = "<a href='gallery://%d'  style='text-decoration: none; color: #10324b;'>" +
			"<div style='background:#dbeaef;'><div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
			"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;'></IMG>" +
			"<IMG SRC='file:///android_asset/gallery_preview_pic.png' ALT='[Preview]' " +
			"style='position:absolute;" +
				   "top:50%%;" + 
				   "left:50%%;" + 
				   "width:50px;" +
				   "height:44px;" +
				   "margin-left: -22px;" +
				   "margin-top: -22px;" +
				   "'></IMG></div>" + 
			"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div></br>" +
			"<div style='padding:0px 10px 5px 0px; '>%s</div>" +
			"<p style='clear:both'></p></div></a></div>";
	
	private Context mContext;
	
	/**
	 * Picks the header variant by screen size and inserts the font height from the settings.
	 */
	public static String getHeader(Settings sets) {
		int fontSize = sets.getFontHeight();
		return String.format( MedicineActivity.is_large_screen ? header_land : header, fontSize);
	}
	
	public GlossaryGetter(Context context) {		
		mContext = context;
	}
	
	/**
	 * Returns null when the entry has no row for the current locale, when its text is shorter than
	 * 20 characters, or on any exception. A 15-character description, for example, yields null
	 * even though ret was built. Doubled quotes in the stored text are collapsed first ("" to "
	 * and '' to ') so the patterns below see ordinary attribute quoting.
	 */
	public String getGlossary(Article article, int glossolId,
			DbWork mDatabaseHelper, HashSet<Integer> existingTopics, HashSet<Integer> missingTopics, boolean bLastGlossary) {
		String s = null;
		String ret = null;
		Cursor c = null;
		
		try {
			StringBuilder text = new StringBuilder();
			String query = "select description from glossary where id = "+glossolId+" AND "+MedicineActivity.getWhereLocaleQ();
			
			String s2 = null;
			c = mDatabaseHelper.executeQuery(query);
			
			if (c != null && c.moveToFirst()) {
				s2 = c.getString(0).replaceAll("\"\"", "\"").replaceAll("''", "'");
				
				text.append(s2);
				ret = text.toString();
				ret = parseIlinks(ret, mDatabaseHelper,existingTopics,missingTopics);
				ret = parseVideoAndGallery(ret, mDatabaseHelper);									
				ret = parseImgSources(ret);
				ret = parseTableSources(ret);
				ret = ret.concat("</body></html>");
			}
			
			// Closes the cursor on the normal path; the catch closes it when an exception comes
			// earlier.
			if(c!=null) c.close();
			
			//too short descriptions are treated as missing
			if (s2 != null &&  s2.length() >= 20 )
				s = ret;
		}
		catch (Exception ex) {
			if (c != null) c.close();
			ex.printStackTrace();
		}			
						
		return s;
	}
	
	/**
	 * Applies the same quote collapsing and the same link, video and gallery steps as getGlossary,
	 * with no image or table rewriting and no minimum length. Nothing is caught here. A null
	 * description throws NullPointerException, and a non-numeric link or object id throws
	 * NumberFormatException to the caller.
	 */
	public String getDescriptionGlossaryText(Article article,
			DbWork mDatabaseHelper, HashSet<Integer> existingTopics, HashSet<Integer> missingTopics) {
		String ret = article.description.replaceAll("\"\"", "\"").replaceAll("''", "'");
		ret = parseIlinks(ret, mDatabaseHelper,existingTopics,missingTopics);
		ret = parseVideoAndGallery(ret, mDatabaseHelper);		
		
		ret = ret.concat("</body></html>");
		
		return ret;
	}

	/**
	 * For each ILINK_REGEX match, group 1 must be a decimal topic id. The match becomes one of two
	 * fixed strings, depending on whether the topic exists in the current locale. These strings
	 * pass through appendReplacement, so $n refers to groups of ILINK_REGEX, and a literal $ or
	 * backslash must be escaped.
	 */
	public String parseIlinks(String origStr,  DbWork mDatabaseHelper, HashSet<Integer> existingTopics, HashSet<Integer> missingTopics) {
    	
    	//filter out ilinks
		Pattern pattern = Pattern.compile(Constants.ILINK_REGEX); 
		
		Matcher matcher = pattern.matcher(origStr);
		
		StringBuffer sb = new StringBuffer(origStr.length() + 20);
		      
		while (matcher.find()) {
			
			Integer id = Integer.parseInt(matcher.group(1));
			
			// Cached answers are checked first; an id found in both sets counts as existing.
			if (existingTopics.contains(id)) {
				matcher.appendReplacement(sb, Constants.ILINK_REPLACE_FOR_EXISTING_TOPICS); 
				continue;
			}
			
			if (missingTopics.contains(id)) {
				matcher.appendReplacement(sb, Constants.ILINK_REPLACE_FOR_MISSING_TOPICS);
				continue;
			}
			
			// A null cursor leaves this false, so the topic is recorded as missing.
			boolean present = false;
			
			//check if there's the topic to the currently fetched locale
			Cursor c = mDatabaseHelper.executeQuery("select id from glossary where topic=="+id +
					" AND "+MedicineActivity.getWhereLocaleQ()+";");
				
				if (c != null) {

					// Only the row count matters: one or more rows means the topic exists for this
					// locale.
					if (c.getCount() > 0)
						present = true;
					else 
						present = false;
				
					c.close();
				}
				
			if (present) {
				matcher.appendReplacement(sb, Constants.ILINK_REPLACE_FOR_EXISTING_TOPICS);
				// Recording the result lets later links to the same topic skip the query, in this
				// call and in later calls that share these sets.
				existingTopics.add(id);
			}
			else { 
				matcher.appendReplacement(sb, Constants.ILINK_REPLACE_FOR_MISSING_TOPICS);
				missingTopics.add(id);
			}
		}
		// Copies the text after the last match; without it, everything after the final link would
		// be lost.
		matcher.appendTail(sb);
		
		return sb.toString();
	}
	
	/**
	 * Videos go first and galleries are parsed from that result; the two patterns differ only in
	 * the param type, id or galleryid.
	 */
	public String parseVideoAndGallery(String origStr, DbWork mDatabaseHelper) {
		String videoResult  = parseVideo(origStr, mDatabaseHelper);
		
		return parseGallery(videoResult, mDatabaseHelper);
	}
	
	/**
	 * Each match is swapped in origStr with a literal String.replace, not appendReplacement, which
	 * changes every identical copy of that object at once. The matcher keeps scanning the
	 * unchanged original input, so later matches still line up. sb only carries the final string.
	 */
	public String parseVideo(String origStr, DbWork mDatabaseHelper) {
	
			//filter out only videos
		  	String pat = "<onmeda_object type=\"(.+?)\".*<param type=\"id\" >(\\d*)</param>.*</onmeda_object>";
    	
    		// Without DOTALL, the dot stops at line breaks, so an object is found only when its
    		// opening tag, id param and closing tag share one line. An empty id makes parseInt
    		// throw.
    		Pattern pattern = Pattern.compile( pat ); 
    		
    		Matcher matcher = pattern.matcher(origStr);
    		      
    		StringBuffer sb = new StringBuffer(origStr.length() + 20);
    		      
    		while (matcher.find()) {
    			String type = matcher.group(1);
    			Integer content_id = Integer.parseInt(matcher.group(2));
    			// the video's preview; an id with no row leaves the object empty
    			String repl = matcher.group().replace(content_id.toString(), "");
    			Cursor c = mDatabaseHelper.executeQuery("select video_url, image_path, title, shrt_teaser from video where id=?",
    					new String[] { content_id.toString() });
    			// With no video row, repl is the matched text with every occurrence of the id
    			// digits removed; id 42 turns >42</param> into ></param>, and the rest of the
    			// object markup remains.
    			if (c != null) {
    				if (c.moveToFirst()) {
    					// the link handler puts the http:// back
    					repl = String.format(MedicineActivity.is_large_screen ? VIDEO_REPL_LAND : VIDEO_REPL,
    							c.getString(0).replaceFirst("^http://", ""), c.getString(1), c.getString(2), c.getString(3));
    				}
    				c.close();
    			}
   				origStr = origStr.replace(matcher.group(), repl);
    		}
    		
    		sb.append(origStr);
		return sb.toString();
	}
	
	public String parseGallery(String origStr, DbWork mDatabaseHelper) {
		
		//filter out only galleries
	  	String pat = "<onmeda_object type=\"(.+?)\".*<param type=\"galleryid\" >(\\d*)</param>.*</onmeda_object>";
    	
    		Pattern pattern = Pattern.compile( pat ); 
    		
    		Matcher matcher = pattern.matcher(origStr);
    		      
    		StringBuffer sb = new StringBuffer(origStr.length() + 20);
    		      
    		while (matcher.find()) {
    			String type = matcher.group(1);
    			Integer content_id = Integer.parseInt(matcher.group(2));
    			// the gallery's preview; an id with no row leaves the object empty
    			String repl = matcher.group().replace(content_id.toString(), "");
    			Cursor c = mDatabaseHelper.executeQuery("select preview_img, preview_headline, preview_descr from gallery where id=?",
    					new String[] { content_id.toString() });
    			if (c != null) {
    				if (c.moveToFirst()) {
    					repl = String.format(GALLERY_REPL, content_id, c.getString(0), c.getString(1), c.getString(2));
    				}
    				c.close();
    			}
   				origStr = origStr.replace(matcher.group(), repl);
    		}
    		
    		sb.append(origStr);
		return sb.toString();
	}
	
	
	/**
	 * Builds a timed gallery: a script that runs startGallery on domready, then one imageElement
	 * per image. Each element uses img_descr as both heading and paragraph, and img_path as both
	 * the full image and the thumbnail.
	 */
	private static String createGallery2(VideoTableView.GalleryItem galleryItem) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(
			"<script type='text/javascript'>" +
			"function startGallery() {" +
			"\tvar myGallery = new gallery($('myGallery'), {" +
			"\t\ttimed: true" +
			"\t});" +
			"}" +
			"window.addEvent('domready',startGallery);" +
			"</script>");
					
		
		sb.append("<div class='content'><div id='myGallery'>");
		for (VideoTableView.GalleryImageItem imageItem : galleryItem.galleryImageItems) {
			
			sb.append(String.format("<div class='imageElement'><h3>%s</h3><p>%s</p><a href='#' title='open image' class='open'></a><img src='%s' class=''full' /><img src='%s' class='thumbnail' /></div>",
					imageItem.img_descr, imageItem.img_descr, imageItem.img_path, imageItem.img_path));
		}		
		
		sb.append("</div></div>");
		
		return sb.toString();
	}
	
	/**
	 * Builds a script that creates a PhotoViewer and adds each image path in list order, followed
	 * by a Slideshow link that opens index 0.
	 */
	private static String createGallery3(VideoTableView.GalleryItem galleryItem) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(
			"<script type='text/javascript'>" +
			"var viewer = new PhotoViewer();");
					
		
		sb.append("<div class='content'><div id='myGallery'>");
		for (VideoTableView.GalleryImageItem imageItem : galleryItem.galleryImageItems) {
			
			sb.append(String.format("viewer.add('%s');", 
				imageItem.img_path));
		}		
		
		sb.append( "</script> " +
					"\t<a href='javascript:void(viewer.show(0))'>Slideshow</a>");
		
		return sb.toString();
	}
	
			
	/**
	 * Chooses the image rewriting by screen size; both variants prefix sources with the fixed
	 * image host and hide images that fail to load.
	 */
	public String parseImgSources(String origStr) {
		
		return MedicineActivity.is_large_screen ? parseImgSourcesLarge(origStr) : parseImgSourcesPhone(origStr);
	}
	
	/**
	 * Each IMG_SRC_REGEX match becomes an absolute src built from group 1 plus an onerror handler,
	 * so group 1 must capture the file name; appendReplacement keeps the text between matches.
	 */
	public String parseImgSourcesPhone(String origStr) {        
		Pattern pattern = Pattern.compile(Constants.IMG_SRC_REGEX);
			
		Matcher matcher = pattern.matcher(origStr);
		
		StringBuffer sb = new StringBuffer(origStr.length() + 20);
		      
		while (matcher.find()) {
		
			matcher.appendReplacement(sb, "src=\"http://img.medicine.example/$1\" onerror=\"this.style.display='none';\"");			
		}
		matcher.appendTail(sb);
		
		// "right" turns to "center" inside tags only, so the article's own words stay
		return sb.toString().replaceAll("right(?=[^<>]*>)", "center").replace("<img_pop", "<img");
	}
	
	
	/**
	 * Splits on "<img", so each piece after the first starts inside one image tag; piece 0, the
	 * text before the first image, is copied unchanged. Every image is wrapped in a div of class
	 * immmg, with a pixel width when the tag gives one.
	 */
	public String parseImgSourcesLarge(String origStr) {
    	// img_pop is renamed first, so those tags are split and wrapped too.
    	String s = origStr.replace("<img_pop", "<img");
    	
    	StringBuffer sbb = new StringBuffer(s.length() + 50);    	
    	// Captures the digits of width="N" only when width directly follows the src attribute,
    	// separated by whitespace alone.
    	Pattern pat = Pattern.compile("src=\"[\\w\\-_0-9.]*\"\\s+width=\"([\\d]+)\"");
    	String[] splits = s.split("<img"); 
    	
    	for (int i = 0; i < splits.length; ++i) {    		
    		if (i == 0) {
    			sbb.append(splits[0]);    			
    		}
    		else {
    			String imgW = null;
    			
    			Matcher m = pat.matcher(splits[i]);
    			if (m.find()) {
    				imgW = m.group(1);
    			}
    			
    			boolean singleImgTag;
    			
    			// A piece without </img> is treated as a self-closing tag ending in />.
    			if (splits[i].indexOf("</img>") == -1 ) 
    				singleImgTag = true;
    			else 
    				singleImgTag = false;
    			
    			// Only the first src in the piece is made absolute. The split consumed "<img", and
    			// divStr puts it back.
    			String str = splits[i].replaceFirst("src=\"([\\w\\-_0-9.\\s]*)\"", 
	    				"src=\"http://img.medicine.example/$1\" onerror=\"this.style.display='none';\"");
    			
    			String divStr;
    			
    			if (imgW != null)
    				divStr = String.format("<div class=\"immmg\" style=\"width:%spx;\"><img", imgW);
    			else
    				divStr = "<div class=\"immmg\"><img";
	    			

	    		
	    		// Paired tag: the div closes right after the first </img>.
	    		if (singleImgTag == false) {
	    			sbb.append(divStr);
	    			sbb.append(str.replaceFirst("</img>", "</img></div>"));  			
	    		}
	    		else {
	    			// Self-closing tag: the div opening is placed before everything up to the
	    			// first />, and the div closes after it. For example, ' src="a.png"
	    			// width="120"/> text' becomes '<div class="immmg" style="width:120px;"><img'
	    			// followed by the rewritten src, ' width="120"/></div> text'.
	    			String replaceStr = String.format("%s$1/></div>", divStr);
	    			sbb.append(str.replaceFirst("(.*?)\\/>", replaceStr));   	    			
	    		}
    		}
    	}
    	
    	return sbb.toString();
	}

	
	public String parseTableSources(String origStr) {
        // Three bare <td> cells written back to back on one line get a grey left border on the
        // second and third cells; a four-cell row matches only its first three. Cells may be
        // empty, and an unmatched group adds nothing, so <td></td> stays empty.
        String ret = origStr.replaceAll("<td>(.+?)?</td><td>(.+?)?</td><td>(.+?)?</td>", 
        		"<td>$1</td><td style=\"border-left:1px solid #c0c0c0;\">$2</td><td style=\"border-left:1px solid #c0c0c0;\">$3</td>");
        // Header rows with three bare <th> cells get the same borders.
        ret = ret.replaceAll("<th>(.+?)?</th><th>(.+?)?</th><th>(.+?)?</th>", 
        		"<th>$1</th><th style=\"border-left:1px solid #c0c0c0;\">$2</th><th style=\"border-left:1px solid #c0c0c0;\">$3</th>");
        // Cells spanning three columns get a fixed 30px height.
        ret = ret.replaceAll("<td colspan=\"3\">(.+?)?</td>","<td colspan=\"3\" style=\"height:30px\">$1</td>");
		return ret;

	}
}
