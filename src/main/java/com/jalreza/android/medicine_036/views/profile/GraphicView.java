/*
 * Draws a horizontally scrolling BMI history chart. Each stored record gets a 32-pixel column,
 * whose background bitmap depends on the record's age group, and a numbered marker button placed
 * at a height derived from its BMI and result id. setCursor loads the records and builds the
 * per-record arrays (ages, markerX, markerY) and the buttons, which onMeasure, onDraw and
 * scrollToButton then read. onDraw paints only the columns visible in the FullScrollView parent,
 * joins the visible markers with a white line, and performs one pending scroll requested through
 * buttonToScrollAtStart. Tapping a marker passes its record id to the BMIView given to
 * setCallBack.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.helpers.AbsoluteLayout;
import com.jalreza.android.medicine_036.helpers.FullScrollView;

public class GraphicView extends AbsoluteLayout {

    private final int STRIP_WIDTH = 32;
    private final int STRIP_HEIGHT = 400;
    private int numStrips = 0;
    /**
     * Lower bound on the number of columns, so the chart fills the view even with few records.
     * onMeasure may lower it to fit the parent width, and nothing raises it again.
     */
    private int MIN_NUM_ITEMS = 20;
    private final int BTN_SIZE = 25; // 25x25
    private final int BTN_ORIG_WIDTH = 23;
    private final int BTN_ORIG_OFFSET_X = 15;
    
    /**
     * Marker x is the strip centre, so subtracting half a strip puts a button's left edge on its
     * strip's left edge: record 2 has markerX 80 and its button starts at 64.
     */
    private final int BTN_OFFSET_LEFT = 16;
    
    // rows: age groups, columns: result id
    static final float[][] colImgBlockOffsets =
            {
            { 400f, 330f, 220f, 100f }, // bmi_age_19_24
            { 400f, 300f, 200f, 100f }, // bmi_age_25_34
            { 400f, 280f, 180f, 100f }, // ... etc
            { 400f, 260f, 160f, 100f },
            { 400f, 240f, 140f, 100f },
            { 400f, 260f, 160f, 100f } }; // ... etc

    /**
     * Block heights matching colImgBlockOffsets, whose values are each block's bottom y. The
     * blocks stack: for ages 19-24 they run 400-70=330, 330-110=220, 220-120=100, and the last
     * block runs from 100 to 0.
     */
    static final float[][] colImgBlockSizes =
            { { 70f, 110f, 120f, 100f },
            { 100f, 100f, 100f, 100f },
            { 120f, 100f, 80f, 100f },
            { 140f, 100f, 60f, 100f },
            { 160f, 100f, 40f, 100f },
            { 140f, 100f, 60f, 100f } };
    
    
    Bitmap[] stripes;
    /**
     * Holds drawable resource ids, not bitmaps: index 0 is used for result id 3, index 1 for
     * result id 1, and index 2 for any other result id.
     */
    private int[] markerBitmaps;
    /**
     * Parallel arrays indexed by record position and filled by addButtons. markerX is the strip's
     * centre x and markerY is the button's top y.
     */
    private int[] markerX;
    private int[] markerY;
    private int[] ages;
    private Button[] markers;
    private BMIView bmiView;
    private FullScrollView parent;
    View.OnClickListener chartButtonListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The tag is the record's _id, set in addButtons. Clicks before setCallBack has run
            // change nothing.
            Integer tag = (Integer) v.getTag();
            if(bmiView != null) {
                System.out.println("setSelection: " + tag);
                bmiView.setSelectedID(tag);
            }
        }
    };
    // button (1-based) to scroll to on the next draw, or -1 for none
    public int buttonToScrollAtStart; 

    public GraphicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        stripes = new Bitmap[6];
        stripes[0] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_19_24);
        stripes[1] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_25_34);
        stripes[2] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_35_44);
        stripes[3] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_45_54);
        stripes[4] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_55_64);
        stripes[5] = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bmi_age_65);

        markerBitmaps = new int[3];
        markerBitmaps[0] = R.drawable.graphic_marker_red;
        markerBitmaps[1] = R.drawable.graphic_marker_blue;
        markerBitmaps[2] = R.drawable.graphic_marker_yellow;
        
        // Until records are loaded, every column uses the 19-24 strip.
        defaultBitmap = stripes[0];
        
        // ViewGroups skip onDraw by default, so without this the strips and line would not paint.
        setWillNotDraw(false);
        
        parent = (FullScrollView) getParent();
        buttonToScrollAtStart = -1;
    }

    public GraphicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    

    Bitmap defaultBitmap;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        FullScrollView p = (FullScrollView) getParent();
        if (p != null && p.getMeasuredWidth() > 0) {
            int w = p.getMeasuredWidth();
            // With a parent 480 pixels wide, 19*32=608 exceeds 480, so MIN_NUM_ITEMS becomes
            // 479/32+1=15, giving exactly 480 pixels.
            if ((MIN_NUM_ITEMS - 1) * STRIP_WIDTH > w)
                MIN_NUM_ITEMS = (w - 1) / STRIP_WIDTH + 1;
        }
        int num = Math.max(numStrips, MIN_NUM_ITEMS);
        setMeasuredDimension(num * STRIP_WIDTH, STRIP_HEIGHT);
    }
    
    public void setCursor(DbWork db) {
        Cursor c = db.executeQuery(
                "select id as _id, bmi, age, weight, height, result_id, date from bmi_verlauf order by id ASC");
        if (c != null) {
            // addButtons sizes its arrays from numStrips, so this must match the cursor's row
            // count. If the query returns null, the earlier buttons and arrays stay in place.
            numStrips = c.getCount();
            addButtons(c);
            c.close();
        }
    }  
    
    public void setCallBack(BMIView b){
    	bmiView=b;
    }

    
    private void addButtons(Cursor c) {
        // Drops the buttons from an earlier load, so repeated setCursor calls don't stack markers.
        removeAllViews();
        markers = new Button[numStrips];
        markerX = new int[numStrips];
        markerY = new int[numStrips];
        ages = new int[numStrips];

        int age = -1;
        c.moveToFirst();
        for (int i = 0; i < numStrips; i++) {
            float bmi = c.getFloat(1);
            age = c.getInt(2);
            int resultId = c.getInt(5);
            ages[i] = age;

            // Must run before the button is added, because the layout params below read markerX[i]
            // and markerY[i].
            pixelMarkerOffsetForColumn(i, bmi, age, resultId);

            Button btn = new Button(getContext());
            int bmp = markerBitmaps[2];
            if (resultId == 3) {
                bmp = markerBitmaps[0];
            } else if (resultId == 1) {
                bmp = markerBitmaps[1];
            }
            btn.setBackgroundResource(bmp);
            btn.setTextColor(Color.WHITE);
            // text size in raw pixels
            btn.setTextSize(0, 11);
            // From the 101st record on, the label is an ellipsis instead of a number.
            if (i < 100) {
                btn.setText("" + (i + 1));
            } else {
                btn.setText("...");
            }
            btn.setTag(c.getInt(0));
            btn.setOnClickListener(chartButtonListener);
            addView(btn, new AbsoluteLayout.LayoutParams(BTN_SIZE, BTN_SIZE,
                    markerX[i] - BTN_OFFSET_LEFT, markerY[i]));
            c.moveToNext();
        }
        // The columns to the right of the data reuse the strip for the last record's age. Ages
        // under 19 keep the first strip.
        if (numStrips > 0) {
            int colIndex = 0;
            if (age >= 19 && age <= 24) {
                colIndex = 0;
            } else if (age > 24 && age <= 34) {
                colIndex = 1;
            } else if (age > 34 && age <= 44) {
                colIndex = 2;
            } else if (age > 44 && age <= 54) {
                colIndex = 3;
            } else if (age > 54 && age <= 64) {
                colIndex = 4;
            } else if (age >= 65) {
                colIndex = 5;
            }
            defaultBitmap = stripes[colIndex];
        }
    }

    @Override
    protected void onDraw(Canvas c) {

        Bitmap b;
        int num = Math.max(numStrips, MIN_NUM_ITEMS);

        // the parent may not have been attached yet when the constructor ran
        if (parent == null) {
            System.out.println("Parent was null");
            parent = (FullScrollView) getParent();
        }

        int parentLeft = parent.getScrollX();
        int parentRight = parentLeft + parent.getWidth();

        // The range is widened by one column on each side and then clamped. For example, scrollX
        // 100 and width 480 give columns 2 up to 19.
        int minIdx = parentLeft / STRIP_WIDTH - 1;
        int maxIdx = parentRight / STRIP_WIDTH + 1;

        if (minIdx < 0) {
            minIdx = 0;
        }
        if (maxIdx > num) {
            maxIdx = num;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);

        Path p = new Path();
        boolean bPathSetted = false;
        boolean bHaveLine = false;

        for (int i = minIdx; i < maxIdx; ++i) {
            // draw image strip
            b = imageForColumn(i);
            c.drawBitmap(b, i * STRIP_WIDTH, 0, null);
            // draw line, if it must be drawed
            if(i<numStrips){
                 if (!bPathSetted) {
                     // Points sit STRIP_HEIGHT/16 = 25 pixels below the marker's top, which is the
                     // bottom edge of its 25-pixel button. Only visible columns join the path, so
                     // the line is rebuilt on each draw as the user scrolls.
                     p.moveTo(markerX[i], markerY[i] + STRIP_HEIGHT / 16);
                     bPathSetted = true;
                 }
                 else {
                    p.lineTo(markerX[i], markerY[i] + STRIP_HEIGHT / 16);
                    bHaveLine=true;
                 }
             }

        }
        // A single visible record yields only a moveTo, so nothing is stroked.
        if (bHaveLine) {
            c.drawPath(p, paint);
        }

        if (buttonToScrollAtStart > 0) {
            // The request is cleared before scrolling, so later draws do not scroll again.
            int tmp = buttonToScrollAtStart;
            buttonToScrollAtStart = -1;
            scrollToButton(tmp);
        }
    }

    private Bitmap imageForColumn(int index) {
        Bitmap result = null;

        // Padding columns past the data use defaultBitmap, and so do records with ages below 19.
        if (index >= numStrips) {
            return defaultBitmap;
        } else {
            int age = ages[index];
            if (age >= 19 && age <= 24) {
                result = stripes[0];
            } else if (age > 24 && age <= 34) {
                result = stripes[1];
            } else if (age > 34 && age <= 44) {
                result = stripes[2];
            } else if (age > 44 && age <= 54) {
                result = stripes[3];
            } else if (age > 54 && age <= 64) {
                result = stripes[4];
            } else if (age >= 65) {
                result = stripes[5];
            } else {
                result = defaultBitmap;
            }
        }
        return result;
    }

    private void pixelMarkerOffsetForColumn(int index, float bmi, int age, int resultId) {

        // Zeroed first, so a record with a resultId above 3 keeps its marker at the top-left
        // corner.
        markerX[index] = 0;
        markerY[index] = 0;

        if (resultId > 3) {
            System.out.println("WARN. Unexpected resultId. Skipping.");            
        } else { 
            int colIndex; // #row
            float y;
            int iOffset;
            float minBmi = BMICalculator.minBMIforAge(age, resultId);
            float maxBmi = BMICalculator.maxBMIforAge(age, resultId);
    
            // Clamping keeps the step count below in the range 0 to 10.
            if (bmi < minBmi) {
                bmi = minBmi;
            } else if (bmi > maxBmi) {
                bmi = maxBmi;
            }
    
            if (age >= 19 && age <= 24) {
                colIndex = 0;
            } else if (age > 24 && age <= 34) {
                colIndex = 1;
            } else if (age > 34 && age <= 44) {
                colIndex = 2;
            } else if (age > 44 && age <= 54) {
                colIndex = 3;
            } else if (age > 54 && age <= 64) {
                colIndex = 4;
            } else if (age >= 65) {
                colIndex = 5;
            } else {
                // Ages below 19 use the 25-34 row here, while imageForColumn draws defaultBitmap
                // for them.
                colIndex = 1;
            }
    
            // each block is split into 10 steps between minBmi and maxBmi
            y = colImgBlockOffsets[colIndex][resultId];
            float blockH = colImgBlockSizes[colIndex][resultId];
            // For example, ages 19-24 with resultId 1 and a BMI halfway between min and max give 5
            // steps. y is then 330 - 5*11 = 275, and 255 after the lift below.
            iOffset = (int)((bmi - minBmi) / ((maxBmi - minBmi) / 10) );
            iOffset *= (iOffset < 0 ? -1 : 1);
            
            if (iOffset != 10) iOffset %= 10; 
            
            y -= iOffset * (blockH / 10);
    
            // Markers are lifted 20 more pixels unless the BMI is at maxBmi (10 steps), which
            // places the marker exactly at the block top.
            if (iOffset < 10) {
                y -= 20;
            }
            // This keeps the whole button inside the strip. For example, resultId 0 at minBmi
            // gives y = 400 - 20 = 380, and 380 + 25 > 400 moves it to 375.
            if (y + BTN_SIZE > STRIP_HEIGHT) y = STRIP_HEIGHT - BTN_SIZE;
            float x = index * STRIP_WIDTH + STRIP_WIDTH / 2;
            System.out.println(String.format("%d marker offset. x: %f | y: %f", index, x, y));            
    
            markerX[index] = (int) x;
            markerY[index] = (int) y;    
        }
    }

    /**
     * Scrolls the parent so that the given button is centered where possible.
     * 
     * @param id Index of button need scrolling. Indexed from 1.
     */
    public void scrollToButton(int id) {
        // Callers must pass 1 to numStrips, since the value indexes the marker arrays after
        // subtracting one.
        int position = id - 1;
        int targetX = markerX[position];
        int targetY = markerY[position];
        int parentW = parent.getWidth();
        int parentH = parent.getHeight();
        int targetScrollX = targetX - parentW / 2;
        int targetScrollY = targetY - parentH / 2;

        // The view is clamped on each axis so it stays inside the chart. For example, markerX 80
        // in a parent 480 pixels wide gives 80-240 = -160, which becomes 0.
        if (targetScrollX + parentW > getMeasuredWidth()) {
            targetScrollX = getMeasuredWidth() - parentW;
        }
        if (targetScrollX < 0)
            targetScrollX = 0;
        if (targetScrollY + parentH > getMeasuredHeight()) {
            targetScrollY = getMeasuredHeight() - parentH;
        }
        if (targetScrollY < 0)
            targetScrollY = 0;

        parent.scrollTo(targetScrollX, targetScrollY);
    }
    
}
