/*
 * Robolectric tests of the video module, the video player and the image gallery viewer, built on
 * the AppTest helpers. The list tests write videos and a category straight into the activity's
 * database. The article-link tests instead start the server and wait for a content update, so they
 * work on served articles and galleries. Robolectric records a started activity without launching
 * it, so the tests read its intent from the shadow and, where they need the new screen, build that
 * activity from the same intent.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.jalretia.android.medicine_036_sp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class VideoGalleryTest extends AppTest {

	private static final String YOGA_URL = "http://go.medportal-de.example/videos/yoga.mp4";

	/**
	 * Videos 1 and 2 go into category 7 and Dieta stays outside it, so the category list can be
	 * told apart from the A to Z one. The tap on the tenth main-menu button's image opens
	 * VideoModuleView, as the first test checks.
	 */
	private MedicineActivity startWithVideos() {
		final MedicineActivity a = startAtMenu();
		a.getDB().insertVideo(1, YOGA_URL, "", "Yoga", "", "Estiramientos suaves");
		a.getDB().insertVideo(2, "http://go.medportal-de.example/videos/pilates.mp4", "", "Pilates", "", "Para la espalda");
		a.getDB().insertVideo(3, "http://go.medportal-de.example/videos/dieta.mp4", "", "Dieta", "", "Comer bien");
		a.getDB().insertVCategory(7, "Deporte");
		a.getDB().insertVideoToCategory(7, 1);
		a.getDB().insertVideoToCategory(7, 2);
		a.findViewById(R.id.MainMenuButton10).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
		return a;
	}

	private static ListView table(MedicineActivity a) {
		return (ListView) a.findViewById(R.id.TableViewListResults);
	}

	/**
	 * performItemClick takes the clicked row's view, so a fresh one is built from the adapter; the
	 * id passed is 0.
	 */
	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	@Test
	public void azTabListsTheVideosWithTeaserAndTheFilterNarrowsThem() {
		final MedicineActivity a = startWithVideos();
		assertTrue(a.getMiddleView() instanceof VideoModuleView);
		// A header row with the first letter comes before each group, so Yoga sits at position 5:
		// D, Dieta, P, Pilates, Y, Yoga.
		assertEquals(Arrays.asList("D", "Dieta", "P", "Pilates", "Y", "Yoga"), rows(table(a)));
		final View yoga = table(a).getAdapter().getView(5, null, table(a));
		assertEquals("Estiramientos suaves", text(yoga.findViewById(R.id.tvDescription)));

		((EditText) a.findViewById(R.id.TableViewEditFilter)).setText("yo");
		idle();
		assertEquals(Arrays.asList("Y", "Yoga"), rows(table(a)));
	}

	@Test
	public void aCategoryListsItsVideosAndATapPlaysOne() {
		final MedicineActivity a = startWithVideos();
		a.findViewById(R.id.btnHaufigste).performClick();
		idle();
		assertEquals(Arrays.asList("Deporte"), rows(table(a)));

		// Deporte holds only videos 1 and 2, so Dieta is missing from its list.
		clickRow(table(a), 0);
		assertEquals(Arrays.asList("P", "Pilates", "Y", "Yoga"), rows(table(a)));
		assertEquals("Atrás", text(a.findViewById(R.id.topBarBtnBack)));

		// Position 3 is Yoga under its Y header; the tap starts VideoViewer with the video's
		// address in videofilename.
		clickRow(table(a), 3);
		final Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewer.class.getName(), play.getComponent().getClassName());
		assertEquals(YOGA_URL, play.getStringExtra("videofilename"));

		a.findViewById(R.id.topBarBtnBack).performClick();
		idle();
		assertEquals(Arrays.asList("Deporte"), rows(table(a)));
	}

	@Test
	public void playerShowsCloseAndRepeatWhenTheVideoEnds() {
		final Intent play = new Intent().putExtra("videofilename", YOGA_URL);
		final VideoViewer player = Robolectric.buildActivity(VideoViewer.class, play).setup().get();
		final VideoView video = (VideoView) player.findViewById(R.id.videoView1);
		assertEquals(YOGA_URL, shadowOf(video).getVideoPath());
		assertEquals(View.GONE, player.findViewById(R.id.llControl).getVisibility());

		// Robolectric plays nothing, so the viewer's completion listener is called by hand, with a
		// null MediaPlayer that the viewer's handler must cope with.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, player.findViewById(R.id.llControl).getVisibility());

		player.findViewById(R.id.btnRepeat).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.llControl).getVisibility());
		player.findViewById(R.id.btnClose).performClick();
		assertTrue(player.isFinishing());
	}

	/** Opens the served article, then follows the link of its chapter page that shows it. */
	private static void followLink(MedicineActivity a, int topic, String link) {
		a.showArticleView(topic);
		final LinearLayout pages = (LinearLayout) a.findViewById(R.id.ArticleViewLlContent);
		// Only WebView children are chapter pages; the match needs the exact text href='…' with
		// single quotes.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i) instanceof WebView) {
				final WebView page = (WebView) pages.getChildAt(i);
				if (shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href='" + link + "'")) {
					// Passing the link to the page's WebViewClient acts as the tap, since
					// Robolectric's WebView renders nothing to click.
					shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
					return;
				}
			}
		}
		// No loaded page held the link; the error names it.
		throw new AssertionError(link);
	}

	@Test
	public void anArticlesVideoLinkPlaysTheVideo() throws Exception {
		startServer();
		final MedicineActivity a = startAtMenu();
		awaitContentUpdate();
		waitForRows(a.getDB(), "SELECT * FROM video");
		// The expected videofilename is this link's address with the video scheme replaced by
		// http.
		followLink(a, 1005, "video://go.medportal-de.example/videos/yoga.mp4");
		final Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewer.class.getName(), play.getComponent().getClassName());
		assertEquals(YOGA_URL, play.getStringExtra("videofilename"));
	}

	@Test
	public void anArticlesGalleryLinkOpensTheViewerWhoseArrowsPageThroughTheImages() throws Exception {
		startServer();
		final MedicineActivity a = startAtMenu();
		awaitContentUpdate();
		followLink(a, 1001, "gallery://501");
		final Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryViewer.class.getName(), open.getComponent().getClassName());

		// Built from the captured intent, so the viewer opens gallery 501, the one the link named.
		final ActivityController<GalleryViewer> viewer = Robolectric.buildActivity(GalleryViewer.class, open).setup();
		idle();
		final GalleryViewer g = viewer.get();
		assertEquals("Inhaladores", text(g.findViewById(R.id.tvGalleryViewerLabel)));
		final Gallery gallery = (Gallery) g.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals("Inhalador de cartucho presurizado", text(gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.textView1)));
		assertEquals(View.GONE, g.findViewById(R.id.ivGalleryViewerPrev).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.ivGalleryViewerNext).getVisibility());
		// the image comes from the server off the UI thread
		final ImageView image = (ImageView) gallery.getSelectedView().findViewById(R.id.imageView1);
		// Polls at most 100 times, 50 ms apart, so the test waits up to about 5 seconds for the
		// bitmap.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// With two images, one step reaches the last: the previous arrow shows and the next arrow
		// hides.
		g.findViewById(R.id.ivGalleryViewerNext).performClick();
		idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(View.VISIBLE, g.findViewById(R.id.ivGalleryViewerPrev).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.ivGalleryViewerNext).getVisibility());
		// Runs the viewer's pause, stop and destroy steps before the test ends.
		viewer.pause().stop().destroy();
	}

	@Test
	public void aGalleryWithOneImageShowsNoArrowAndOneThatIsNotThereClosesTheViewer() {
		final MedicineActivity a = startAtMenu();
		a.getDB().insertGallery(6, "Piel", "", "", "");
		a.getDB().insertImageGallery(6, "http://go.medportal-de.example/img/3.png", "Eccema");
		GalleryViewer g = Robolectric.buildActivity(GalleryViewer.class,
				new Intent().putExtra("EXTRA_GALLERY_ID", 6)).setup().get();
		idle();
		assertEquals(View.GONE, g.findViewById(R.id.ivGalleryViewerNext).getVisibility());

		// Gallery 99 was never inserted; setup() alone already leaves the viewer finishing, with
		// no idle() needed.
		g = Robolectric.buildActivity(GalleryViewer.class, new Intent().putExtra("EXTRA_GALLERY_ID", 99)).setup().get();
		assertTrue(g.isFinishing());
	}
}
