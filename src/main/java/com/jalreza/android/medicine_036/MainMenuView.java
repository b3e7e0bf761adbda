/*
 * Builds the start screen's grid of twelve menu buttons from the database's main menu rows. In
 * edit mode it also lets the user drag a button's icon onto the bottom navigation panel to place
 * that item there. The constructor inflates the layout, then setupView fills mainMenuItems and
 * idToPos, then setIconsAndBackground styles each slot. setIconsAndBackground must run after
 * setupView because it reads all twelve slots. The top button toggles edit mode; while it is on,
 * the icon touch listener creates a floating copy of the icon, dragMove highlights the navigation
 * slot under the finger, and dragFinished inserts the item and cleans up.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.MainMenuItem;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class MainMenuView extends MiddleViewTemplate {

	/**
	 * Icon resources indexed by grid slot, not by menu item id; the touched icon shows its green
	 * entry while it is being dragged.
	 */
	private final int iconsGreen[] = {
			R.drawable.main_menu_icon_green_start,
			R.drawable.main_menu_icon_green_suchen,
			R.drawable.main_menu_icon_green_mein_profil,
			R.drawable.main_menu_icon_green_symptome,
			R.drawable.main_menu_icon_green_krankheiten,
			R.drawable.main_menu_icon_green_behanduling,
			R.drawable.main_menu_icon_green_fit_active,
			R.drawable.main_menu_icon_green_sp_tests,
			R.drawable.main_menu_icon_green_erste_hilfe,
			R.drawable.main_menu_icon_green_tests,
			R.drawable.main_menu_icon_green_arztsuche,
			R.drawable.main_menu_icon_green_sdk };

	/**
	 * Icon resources indexed by grid slot; used for normal display and as the source image for the
	 * floating drag copy.
	 */
	private final int iconsWhite[] = {
			R.drawable.main_menu_icon_white_start,
			R.drawable.main_menu_icon_white_suchen,
			R.drawable.main_menu_icon_white_mein_profil,
			R.drawable.main_menu_icon_white_symptome,
			R.drawable.main_menu_icon_white_krankheiten,
			R.drawable.main_menu_icon_white_behanduling,
			R.drawable.main_menu_icon_white_fit_active,
			R.drawable.main_menu_icon_white_sp_tests,
			R.drawable.main_menu_icon_white_erste_hilfe,
			R.drawable.main_menu_icon_white_tests,
			R.drawable.main_menu_icon_white_arztsuche,
			R.drawable.main_menu_icon_white_sdk };

	private FrameLayout frameLayout;
	private boolean isEditMode;
	private ViewGroup.LayoutParams params;

	/**
	 * Slot-ordered menu items, one per button; index k matches buttonsResIDs and both icon arrays.
	 */
	private MainMenuItem[] mainMenuItems;
	/**
	 * Maps a menu item id, as stored in the image layout's tag, to its slot in mainMenuItems and
	 * the icon arrays.
	 */
	private HashMap<Integer, Integer> idToPos;

	private Bitmap draggedImageBitmap;
	private ImageView draggedImage;

	/**
	 * Offset subtracted from the raw touch point to place the floating icon through its padding;
	 * set on each ACTION_DOWN.
	 */
	private int startX;
	private int startY;
	/**
	 * Moves only take effect while this holds START_DRAGGING; ACTION_UP sets STOP_DRAGGING.
	 */
	private int dragStatus;
	private final int START_DRAGGING = 0;
	private final int STOP_DRAGGING = 1;

	/**
	 * Screen y of the bottom edge of frameLayout; touches at or below it count as being over the
	 * navigation panel.
	 */
	private int maxY;
	/**
	 * Navigation column currently highlighted during a drag, or -1 when none is.
	 */
	private int prevSelectedBottomItem;

	/**
	 * Menu item id of the dragged icon, taken from its parent's tag and passed to
	 * insertItemIntoNaviPanel on release.
	 */
	private int draggedItemType;

	public MainMenuView(final MedicineActivity mActivity) {
		super(mActivity, R.string.topPanelLabelMenu, false, -1,
				R.string.topPanelBtnStartEdit);
		trackingName = "/Start";

		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must be in the content view before setupView, which looks the
		// buttons up through getLinearLayoutContent.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(MedicineActivity
						.getLayoutId("content_main_menu"), null), 0,
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		mActivity.getLinearLayoutContent().setBackgroundResource(
				R.drawable.main_menu_background);

		frameLayout = (FrameLayout) mActivity.getLinearLayoutContent()
				.findViewById(R.id.frameLayoutAll);

		isEditMode = false;
		params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mainMenuItems = new MainMenuItem[12]; // hard-coded
		idToPos = new HashMap<Integer, Integer>(12);

		setupView();
		setIconsAndBackground(isEditMode);

		if (!MedicineActivity.is_large_screen) {
			mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
		}
		mActivity.showBottomPanel();
		mActivity
				.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_MENU);
		
		EasyTracker.getTracker().trackPageView(trackingName);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_NONE;
	}

	private void setupView() {
		// Cleared so that a repeat call does not keep ids from an earlier load.
		idToPos.clear();
		final DbWork dbWork = mActivity.getDB();
		final Cursor cur = dbWork.getMainMenuItems();
		
		final int buttonsResIDs[] = {R.id.MainMenuButton1, R.id.MainMenuButton2, R.id.MainMenuButton3,
								     R.id.MainMenuButton4, R.id.MainMenuButton5, R.id.MainMenuButton6,
								     R.id.MainMenuButton7, R.id.MainMenuButton8, R.id.MainMenuButton9,
								     R.id.MainMenuButton10, R.id.MainMenuButton11, R.id.MainMenuButton12 };
		
		final LinearLayout llContent = mActivity.getLinearLayoutContent();
		if (cur != null) {
			int i = 0;
			// Each row gives the id in column 0 and the title in column 1. The cursor must yield
			// at most twelve rows and keep every k within 0..11. All twelve slots must be filled,
			// because setIconsAndBackground dereferences each one.
			while (cur.moveToNext()) {
				final int id = cur.getInt(0);
				// SDK and Arztsuche swap slots, so that SDK lands on the hidden last button
				final int k = i + ((id == Constants.MENU_ITEM_TYPE_SDK) ? 1 : (id == Constants.MENU_ITEM_TYPE_ARZTSUCHE) ? -1 : 0);
				final String title = cur.getString(1);
				// Example: an SDK row read at i=10 is stored at k=11, and an Arztsuche row read at
				// i=11 is stored at k=10.
				mainMenuItems[k] = new MainMenuItem(id, title);
				mainMenuItems[k].viewGroupItem = (ViewGroup) llContent.findViewById(buttonsResIDs[k]);
				mainMenuItems[k].llImageLayout = (LinearLayout) mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuBtnLLImage);
				mainMenuItems[k].imgIcon = (ImageView) mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuButtonImageView);
				mainMenuItems[k].tvLabel = (TextView) mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuButtonTextView);
				mainMenuItems[k].tvLabel.setText(title);
				// The id tag lets the click listener dispatch the selection and lets the touch
				// listener find the dragged item through idToPos.
				mainMenuItems[k].llImageLayout.setTag(id);
				mainMenuItems[k].llImageLayout.setOnClickListener(menuOnClickListener);
				mainMenuItems[k].imgIcon.setOnTouchListener(menuOnTouchListener);
				idToPos.put(id, k);
				i++;
			}
			cur.close();
		}
		//hide button 12: 'hack' to keep the same style and behaviour for all buttons
		llContent.findViewById(buttonsResIDs[11]).setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * @param bEditMode
	 *            if {@code true}, removes the button backgrounds and shows
	 *            white labels; otherwise sets the blue button background
	 *            without padding and shows black labels.
	 */
	private void setIconsAndBackground(final boolean bEditMode) {
		// Walks all twelve slots; both branches set the slot's white icon, so the two modes differ
		// in background, padding and label color.
		for (int i = 12 - 1; i >= 0; i--) {
			final ImageView img = mainMenuItems[i].imgIcon;
			final LinearLayout llBackground = mainMenuItems[i].llImageLayout;
			if (bEditMode) {
				llBackground.setBackgroundDrawable(null);
				img.setImageResource(iconsWhite[i]);
			} else {
				llBackground.setBackgroundResource(R.drawable.main_menu_blue_btn_background);
				llBackground.setPadding(0, 0, 0, 0);
				img.setImageResource(iconsWhite[i]);
			}
			mainMenuItems[i].tvLabel.setTextColor(bEditMode ? Color.WHITE
					: Color.BLACK);
		}
	}

	public boolean isInEditMode() {
		return isEditMode;
	}

	@Override
	public void handleTopBtn() {
		toggleEditMode();
	}

	@Override
	public void handleBackBtn() {
		// The menu is the root screen, so back closes the activity instead of the inherited return
		// to the menu.
		mActivity.finish();
	}

	/**
	 * Flips the mode and restyles the buttons. It then swaps the content background between a
	 * solid green and the menu image, and relabels the top button and title to match.
	 */
	private void toggleEditMode() {
		isEditMode = !isEditMode;

		setIconsAndBackground(isEditMode);

		if (isEditMode) {
			mActivity.getLinearLayoutContent().setBackgroundColor(0xFF63A328);
		} else {
			mActivity.getLinearLayoutContent().setBackgroundResource(R.drawable.main_menu_background);
		}

		mActivity.updateTopBtnLabel(isEditMode ? R.string.topPanelBtnStopEdit: R.string.topPanelBtnStartEdit);
		mActivity.updateTopLabel(isEditMode ? R.string.topPanelLabelMenuEdit	: R.string.topPanelLabelMenu);
	}

	View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Tags set in setupView are Integer menu ids; any other tag is only logged.
			Object obj = v.getTag();
			if (obj != null && (obj instanceof Integer)) {
				System.out.println("clicked menu item with tag: " + obj);
				mActivity.handleMenuItemSelection(((Integer) obj).intValue());
			} else {
				System.out.println("Unknown action");
			}
		}
	};

	View.OnTouchListener menuOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, final MotionEvent me) {
			// Outside edit mode, returning false leaves the touch to normal handling, so taps
			// reach the click listener on the icon's tagged parent.
			if (!isEditMode) {
				return false;
			}

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				dragStatus = START_DRAGGING;

				// The parent is the image layout that setupView tagged with the item id.
				int tag = (Integer) ((ViewGroup) v.getParent()).getTag();
				draggedItemType = tag;
				// The copy is scaled to the touched drawable's bounds so the floating icon matches
				// its on-screen size.
				Rect imgBounds = ((ImageView) v).getDrawable().getBounds();
				int imgW = imgBounds.width();
				int imgH = imgBounds.height();
				draggedImageBitmap = BitmapFactory.decodeResource(
						mActivity.getResources(), iconsWhite[idToPos
								.get(draggedItemType)]);
				// scale to the size of the touched icon
				draggedImageBitmap = Bitmap.createScaledBitmap(
						draggedImageBitmap, imgW, imgH, false);
				draggedImage = new ImageView(mActivity);
				draggedImage.setImageBitmap(draggedImageBitmap);
				draggedImage.setScaleType(ScaleType.CENTER);

				prevSelectedBottomItem = -1;
				// Example: with left 100 and width 80, startX is 140, so a raw touch x of 300
				// gives a left padding of 160.
				startX = v.getLeft() + (v.getWidth() / 2);
				startY = v.getTop() + v.getHeight() * 2; // hard-coded

				int loc[] = new int[2];
				frameLayout.getLocationOnScreen(loc);
				maxY = loc[1] + frameLayout.getHeight();

				draggedImage.setPadding((int) me.getRawX() - startX, (int) me.getRawY()
						- startY, 0, 0);
				// The copy is layered over frameLayout with wrap-content params and is moved by
				// changing its padding rather than its position.
				frameLayout.addView(draggedImage, params);
				((ImageView) v) .setImageResource(iconsGreen[idToPos.get(draggedItemType)]);
			}
			if (me.getAction() == MotionEvent.ACTION_UP) {
				dragStatus = STOP_DRAGGING;
				dragFinished();
			} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
				if (dragStatus == START_DRAGGING) {
					draggedImage.setPadding((int) me.getRawX() - startX, (int) me.getRawY()
							- startY, 0, 0);
					draggedImage.invalidate();

					dragMove((int) me.getRawX(), (int) me.getRawY());
				}
			}
			// In edit mode every event is consumed so the drag keeps receiving moves and the up
			// event.
			return true;
		}
	};

	private void dragMove(int x, int y) {
		// Only touches at or below maxY are over the navigation panel; moving back above it clears
		// any highlight, so a release there inserts nothing.
		if (y >= maxY) {
			// Splits the width into five equal columns, and only columns 0 to 3 are highlighted.
			// Example: width 480 and x 250 give 1250/480 = 2; x 450 gives 4, which clears any
			// previous highlight and selects none.
			int posToHighlight = (x * 5) / frameLayout.getWidth(); // hard-coded 
			if (prevSelectedBottomItem != posToHighlight) {
				if (prevSelectedBottomItem == -1) {
					if (posToHighlight <= 3) { // hard-coded
						prevSelectedBottomItem = posToHighlight;
						mActivity.highlighNaviItemBackground(posToHighlight, true);
					}
				} else {
					// The old column is unhighlighted before the new one is chosen, so at most one
					// column stays highlighted.
					mActivity.highlighNaviItemBackground(prevSelectedBottomItem, false);
					prevSelectedBottomItem = -1;
					if (posToHighlight <= 3) { // hard-coded
						prevSelectedBottomItem = posToHighlight;
						mActivity.highlighNaviItemBackground(posToHighlight, true);
					}
				}
			}
		} else {
			if (prevSelectedBottomItem >= 0) {
				mActivity.highlighNaviItemBackground(prevSelectedBottomItem, false);
				prevSelectedBottomItem = -1;
			}
		}
	}

	private void dragFinished() {
		// The copy is removed only if it is still attached to frameLayout, so a repeated call
		// leaves the layout unchanged.
		if (draggedImage != null && draggedImage.getParent() == frameLayout) {
			frameLayout.removeView(draggedImage);
		}
		draggedImage = null;

		if (draggedImageBitmap != null) {
			// Recycling frees the scaled bitmap's pixels; the field is then nulled so it is not
			// recycled twice.
			draggedImageBitmap.recycle();
		}
		draggedImageBitmap = null;

		// Restores the normal icon on the slot that was turned green at ACTION_DOWN.
		setIconsAndBackground(isEditMode);
		// A release over a highlighted column inserts the dragged item there; a release anywhere
		// else changes nothing.
		if (prevSelectedBottomItem >= 0) {
			mActivity.insertItemIntoNaviPanel(prevSelectedBottomItem, draggedItemType);
		}
		// Reapplies the menu's navigation highlighting once the drag has ended.
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_MENU);
	}
}
