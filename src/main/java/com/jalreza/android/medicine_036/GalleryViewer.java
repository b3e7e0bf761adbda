/*
 * Shows a gallery's images full screen with a title, a back button and previous/next arrows.
 * onCreate takes the gallery either as a serialized item from the intent or as an id. With an id,
 * it loads the item and its images from the gallery and gallery_image tables, and it closes the
 * activity when neither extra is usable. initLayout then builds the views and an ImageAdapter over
 * that item. It runs again on each configuration change, and the selection listener keeps current
 * so the shown image survives the rebuild.
 */
package com.jalreza.android.medicine_036;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.helpers.lazylist.ImageLoader;
import com.jalreza.android.medicine_036.views.video.VideoTableView;

import java.util.ArrayList;

public class GalleryViewer extends Activity {
	
	/**
	 * Last selected position. Only the selection listener writes it, and it is reapplied after a
	 * configuration change.
	 */
	private int current = 0;
	
	private Button btnBack;
	private ImageView ivPrev;
	private ImageView ivNext;
	
	private TextView tvLabel;
	private Gallery g;
	
	private VideoTableView.GalleryItem galleryItem;
	private String galleryTitle;
	private int gallery_id;
	
	private ImageLoader imageLoader; 

	
	private View.OnClickListener mBtnBackListener = new View.OnClickListener() {		
		public void onClick(View v) {
			finish();		
		}
	};
	
	/**
	 * Moves back one image. The selection listener hides this arrow at the first image, so normal
	 * use stays within range.
	 */
	private View.OnClickListener mIvPrevListener = new View.OnClickListener() {		
		public void onClick(View v) {
			int currentPosition = g.getSelectedItemPosition();			
			g.setSelection(currentPosition -1);		
		}
	};
	
	private View.OnClickListener mIvNextListener = new View.OnClickListener() {		
		public void onClick(View v) {
			int currentPosition = g.getSelectedItemPosition();			
			g.setSelection(currentPosition +1); 
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens later in initLayout, because Android
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		System.gc();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		} else {
			// A serialized item wins over an id when both extras are present. With neither, the
			// activity finishes.
			if (extras.containsKey("EXTRA_GALLERY_ITEM")
					&& extras.getSerializable("EXTRA_GALLERY_ITEM") != null) {
				galleryItem = (VideoTableView.GalleryItem) extras
						.getSerializable("EXTRA_GALLERY_ITEM");
			} else if (extras.containsKey("EXTRA_GALLERY_ID")
					&& extras.get("EXTRA_GALLERY_ID") != null) {

				gallery_id = extras
						.getInt("EXTRA_GALLERY_ID");

				DbWork dbWork;
				try {
					// If the database cannot be opened, the viewer closes instead of showing an
					// empty gallery.
					dbWork = new DbWork(this);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return;
				}

				galleryItem = null;
				// The id is formatted with %d, so only an integer reaches the SQL text, and only
				// the first matching row is read.
				Cursor data = dbWork
						.executeQuery(String
								.format("SELECT id, title, preview_img, preview_headline, preview_descr from gallery WHERE id=%d",
										gallery_id));
				if (data != null) {
					if (data.moveToFirst()) {
						galleryItem = new VideoTableView.GalleryItem();
						galleryItem.id = data.getInt(0);
						galleryItem.title = data.getString(1);
						galleryItem.preview_img = data.getString(2);
						galleryItem.preview_headline = data.getString(3);
						galleryItem.preview_descr = data.getString(4);
						// The first cursor is closed before the image query opens a second one on
						// the same database.
						data.close();

						// request for gallery_images
						ArrayList<VideoTableView.GalleryImageItem> imageItems = new ArrayList<VideoTableView.GalleryImageItem>();
						// The list is attached before it is filled, so a gallery with no image
						// rows ends up with an empty list and an adapter count of 0.
						galleryItem.galleryImageItems = imageItems;
						Cursor c = dbWork
								.executeQuery(String
										.format("SELECT img_path, img_descr from gallery_image WHERE gallery_id=%d",
												gallery_id));
						if (c != null) {
							if (c.moveToFirst()) {
								do {
									VideoTableView.GalleryImageItem imgItem = new VideoTableView.GalleryImageItem();
									imgItem.img_path = c.getString(0);
									imgItem.img_descr = c.getString(1);
									imageItems.add(imgItem);
								} while (c.moveToNext());
							}

							c.close();
						}

						// The database is closed on each exit from this branch: after loading,
						// when no row matches, and when the query returns null.
						dbWork.closeDB();

					} else {
						data.close();
						dbWork.closeDB();
						finish();
						return;
					}
				} else {
					dbWork.closeDB();
					finish();
					return;
				}

			} else {
				finish();
				return;
			}
		}
		
		// Created only after galleryItem is set, because every early exit above calls finish and
		// returns first.
		imageLoader=new ImageLoader(this);

        initLayout();
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is rebuilt rather than reused, and current is reapplied only when it is past
		// the first image.
		initLayout();

		if (current > 0) {
			g.setSelection(current);
		}
	}
    
    /**
     * Passes the whole item as a serializable extra, which onCreate prefers over an id.
     */
    private static void showGallery(Activity activity, VideoTableView.GalleryItem galleryItem) {
    	Intent intent = new Intent(activity, GalleryViewer.class);
    	intent.putExtra("EXTRA_GALLERY_ITEM", galleryItem);
    	activity.startActivity(intent);
    }
    
    public static void showGallery(Activity activity, int gallery_id) {
    	Intent intent = new Intent(activity, GalleryViewer.class);
    	intent.putExtra("EXTRA_GALLERY_ID", gallery_id);
    	activity.startActivity(intent);
    }
    
    /**
     * Replaces the whole view tree and reattaches the listeners and a new adapter. galleryItem
     * must already be non-null, because its title is read here.
     */
    private void initLayout() {
    	
    	setContentView(MedicineActivity.getLayoutId("gallery_viewer"));
		
		btnBack = (Button) findViewById(R.id.btnGalleryViewerBack);
		btnBack.setOnClickListener(mBtnBackListener);
		
		ivPrev = (ImageView) findViewById(R.id.ivGalleryViewerPrev);
		ivPrev.setOnClickListener(mIvPrevListener);

		ivNext = (ImageView) findViewById(R.id.ivGalleryViewerNext);
		ivNext.setOnClickListener(mIvNextListener);
		
		tvLabel = (TextView) findViewById(R.id.tvGalleryViewerLabel);
		tvLabel.setText(galleryItem.title);
		
		g = (Gallery) findViewById(R.id.gallery1);
		
		g.setAdapter(new ImageAdapter(this, galleryItem));
		
		g.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> adapter , View view, int position, long id) {
				
				current = position;
				
				// With three images, position 0 hides prev and shows next, 1 shows both, and 2
				// shows prev and hides next. With one image, both arrows are hidden.
				if (position == 0) {
					ivPrev.setVisibility(View.GONE);
					ivNext.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
				} else if (position == adapter.getCount() -1 ) {
					ivPrev.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.GONE);
				} else {
					ivPrev.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
				}
				
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		   });

	}
    
	public void setCurrent(int position) {
		g.setSelection(position);
	}
	
    private class ImageAdapter extends BaseAdapter {
    	
    	private LayoutInflater factory;
    	
    	private Context mContext;
    	
    	private VideoTableView.GalleryItem galleryItem;

    	public ImageAdapter(Context c, VideoTableView.GalleryItem galleryItem) {
    		mContext = c;
    		this.galleryItem = galleryItem;
    		factory = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
		/**
		 * Returns 0 when either the item or its image list is null, so the gallery stays empty.
		 */
		public int getCount() {
			return (galleryItem != null && galleryItem.galleryImageItems != null) ? galleryItem.galleryImageItems.size() : 0;
		}

		/**
		 * Positions at or beyond the list size return null instead of throwing.
		 */
		public Object getItem(int position) {
			return galleryItem != null
					&& galleryItem.galleryImageItems != null
					&& galleryItem.galleryImageItems.size() > position ? galleryItem.galleryImageItems
					.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new item view is inflated on every call, and convertView is not reused.
			View v = factory.inflate(
					MedicineActivity.getLayoutId("gallery_viewer_item"), null);

			ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);

			com.jalreza.android.medicine_036.views.video.VideoTableView.GalleryImageItem galleryImageItem = (com.jalreza.android.medicine_036.views.video.VideoTableView.GalleryImageItem) getItem(position);
			// Image and caption are set only when the item has a path; otherwise the inflated
			// layout is returned as it is. The caption text is parsed as HTML.
			if (galleryImageItem != null && galleryImageItem.img_path != null) {

				imageLoader.DisplayImage(galleryImageItem.img_path, imageView1);

				textView1.setText(Html.fromHtml(galleryImageItem.img_descr));

			}

			v.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			return v;
		}
    }

}
