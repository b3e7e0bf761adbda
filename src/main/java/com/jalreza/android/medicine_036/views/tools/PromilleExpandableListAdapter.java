/*
 * Builds the three-row expandable result list of a blood-alcohol calculation from values the
 * caller has already computed. Row 0 shows the per-mille value, row 1 drive-ability and row 2 a
 * health note. Rows 0 and 1 expand into a static HTML explanation. The adapter only picks texts
 * and icons from thresholds on P and formats the numbers. Each getGroupView inflates a fresh row,
 * stores its text and icon views in fields and then calls bindResultsData, which writes into those
 * fields, so that order must stay.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

public class PromilleExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * P drives every threshold choice and is shown with two decimals; Pm, Ag and K are shown
     * through format strings; Ft and N are minute counts split into hours and minutes.
     */
    private double P;
    private double Pm;
    private double Ag;
    private double K;
    private double Ft;
    private double N;
    private LayoutInflater inflater;

    /**
     * Views of the most recently inflated group row, shared between getGroupView and
     * bindResultsData; they are only valid right after inflation.
     */
    private TextView tvFirstLine;
    private TextView tvSecondLine;
    private TextView tvThirdLine;
    private ImageView ivResultIcon;

    public PromilleExpandableListAdapter(Context context, double P, double Pm, double Ag, double K, double Ft, double N) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.P = P;
        this.Pm = Pm;
        this.Ag = Ag;
        this.K = K;
        this.Ft = Ft;
        this.N = N;
    }

    @Override
    public int getGroupCount() {
        // The list is fixed at three groups, each with exactly one child, group 2 included.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // There are no backing objects; rows are built from the numeric fields, so both getters
        // return null.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;

        // convertView is ignored, so every call inflates a new row.
        view = inflater.inflate(MedicineActivity.getLayoutId("promille_results_parent_item"), null);
        tvFirstLine = (TextView)view.findViewById(R.id.tvPromilleResultFirstLine);
        tvSecondLine = (TextView)view.findViewById(R.id.tvPromilleResultSecondLine);
        tvThirdLine = (TextView)view.findViewById(R.id.tvPromilleResultThirdLine);
        ivResultIcon = (ImageView)view.findViewById(R.id.ivPromilleResultIcon);

        ImageView ivResultExpand = (ImageView)view.findViewById(R.id.ivPromilleResultExpand);
        // Only groups 0 and 1 set an expand or collapse arrow; group 2 keeps whatever the layout
        // shows.
        if (0 == groupPosition || 1 == groupPosition) {
            if (isExpanded) {
                ivResultExpand.setImageResource(R.drawable.btn_collapse);
            } else {
                ivResultExpand.setImageResource(R.drawable.btn_expand);
            }
        }

        bindResultsData(groupPosition);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;

        view = inflater.inflate(MedicineActivity.getLayoutId("promille_results_child_item"), null);
        WebView wv = (WebView)view.findViewById(R.id.wvPromilleResultsChild);

        // Group 2 gets no URL, so its child WebView stays empty.
        if (0 == groupPosition) {
            wv.loadUrl("file:///android_asset/promille_esp.html");
        } else if (1 == groupPosition) {
            wv.loadUrl("file:///android_asset/roadworthy_esp.html");
        }
        // The WebView is made non-focusable and non-clickable, which keeps touches on the list
        // row.
        wv.setFocusable(false);
        wv.setClickable(false);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }	

    private void bindResultsData(int groupPosition) {
        int alcoIconID;
        String driveTxt;
        int driveIconID;
        String healthTxt;
        int healthIconID;

    	String resultPromille;
    	String resultPromilleMax;
    	String resultReinerAlko;
    	String resultKilokalorien;
    	String resultVerkehrsfahig;
    	String resultNuchtern;

        // Bands are half-open, lower bound included and upper excluded; zero and any negative P
        // fall into this first band.
        if (0 == P || P < 0.3)
        {
            alcoIconID = R.drawable.alco_icon_blue;
            driveTxt = context.getString(R.string.promile_drive_00_03);
            driveIconID = R.drawable.drive_icon_blue;
            healthTxt = context.getString(R.string.promile_health_00_03);
            healthIconID = R.drawable.health_icon_blue;
        }
        else if (P >= 0.3 && P < 0.5)
        {
            alcoIconID = R.drawable.alco_icon_blue;
            driveTxt = context.getString(R.string.promile_drive_03_05);
            driveIconID = R.drawable.drive_icon_orange;
            healthTxt = context.getString(R.string.promile_health_03_05);
            healthIconID = R.drawable.health_icon_blue;
        }
        else if (P >= 0.5 && P < 1.1)
        {
            alcoIconID = R.drawable.alco_icon_orange;
            driveTxt = context.getString(R.string.promile_drive_05_11);
            driveIconID = R.drawable.drive_icon_red;
            healthIconID = R.drawable.health_icon_orange;
            // Example: P = 0.8 gets the 05_08 text because the test is strictly greater; P = 0.9
            // gives 08_10 and P = 1.05 gives 10_11.
            if (P > 0.8 && P < 1.0)
                healthTxt = context.getString(R.string.promile_health_08_10);
            else if (P >= 1.0 && P < 1.1)
                healthTxt = context.getString(R.string.promile_health_10_11);
            else
                healthTxt = context.getString(R.string.promile_health_05_08);
        }
        else if (P >= 1.1 && P < 1.6)
        {
            driveTxt = context.getString(R.string.promile_drive_11_16);
            driveIconID = R.drawable.drive_icon_red;
            
            // Example: P = 1.2 keeps the orange health icon and 1.25 turns red; from 1.5 up to
            // below 1.6 the alcohol icon is red and the 15_16 text is used.
            if (P <= 1.2)
                healthIconID = R.drawable.health_icon_orange;
            else
                healthIconID = R.drawable.health_icon_red;

            if (P < 1.5)
            {
                alcoIconID = R.drawable.alco_icon_orange;
                healthTxt = context.getString(R.string.promile_health_11_15);
            }
            else
            {
                alcoIconID = R.drawable.alco_icon_red;
                healthTxt = context.getString(R.string.promile_health_15_16);
            }
        }
        else if (P >= 1.6 && P < 2.0)
        {
            alcoIconID = R.drawable.alco_icon_red;
            driveTxt = context.getString(R.string.promile_drive_16_20);
            driveIconID = R.drawable.drive_icon_red;
            healthTxt = context.getString(R.string.promile_health_16_20);
            healthIconID = R.drawable.health_icon_red;
        }
        else if (P >= 2.0 && P < 3.0)
        {
            alcoIconID = R.drawable.alco_icon_red;
            driveTxt = context.getString(R.string.promile_drive_20_30);
            driveIconID = R.drawable.drive_icon_red;
            healthIconID = R.drawable.health_icon_red;

            // Example: P = 2.4 gives the 20_25 text and P = 2.5 gives 25_30.
            if (P < 2.5)
                healthTxt = context.getString(R.string.promile_health_20_25);
            else
                healthTxt = context.getString(R.string.promile_health_25_30);
        }
        else if (P >= 3.0 && P < 4.0)
        {
            alcoIconID = R.drawable.alco_icon_red;
            driveTxt = context.getString(R.string.promile_drive_30_40);
            driveIconID = R.drawable.drive_icon_red;
            healthTxt = context.getString(R.string.promile_health_30_40);
            healthIconID = R.drawable.health_icon_red;
        }
        else
        {
            alcoIconID = R.drawable.alco_icon_red;
            driveTxt = context.getString(R.string.promile_drive_40_);
            driveIconID = R.drawable.drive_icon_red;
            healthIconID = R.drawable.health_icon_red;

            // This branch takes every P of 4.0 and above. Example: 5.5 gives the 55_70 text, and
            // 7.0 or more gives 70_.
            if (P >= 4.0 && P < 5.5)
                healthTxt = context.getString(R.string.promile_health_40_55);
            else if (P >= 5.5 && P < 7.0)
                healthTxt = context.getString(R.string.promile_health_55_70);
            else
                healthTxt = context.getString(R.string.promile_health_70_);
        }

        // Formatted with the default locale, so the decimal separator follows the device settings.
        resultPromille = String.format("%.2f", P);
        resultPromilleMax = String.format(context.getString(R.string.promile_format_max), Pm);
        resultReinerAlko = String.format(context.getString(R.string.promile_format_reinerAlco), Ag);
        resultKilokalorien = String.format(context.getString(R.string.promile_format_kilokalorien), K);
    	// Minutes are split into whole hours and the rest. Example: Ft = 135 gives h = 2 and m =
    	// 15. Both are doubles, so the format strings must take floating-point arguments.
    	double h = Math.floor(Ft / 60);
    	double m = Ft - 60 * h;
        resultVerkehrsfahig = String.format(context.getString(R.string.promile_format_verkehrsfahig), h, m);
        h = Math.floor(N / 60);
    	m = N - 60 * h;
        resultNuchtern = String.format(context.getString(R.string.promile_format_nuchtern), h, m);

    	// Only group 0 recolors its first line. Group 2 sets just the first line and icon, so its
    	// second and third lines keep their layout text.
    	if (0 == groupPosition) {
            tvFirstLine.setTextColor(Color.rgb(156, 0, 19));
            tvFirstLine.setText(resultPromille + resultPromilleMax);
    	    tvSecondLine.setText(resultReinerAlko);
    	    tvThirdLine.setText(resultKilokalorien);
            ivResultIcon.setImageResource(alcoIconID);
    	} else if (1 == groupPosition) {
    	    tvFirstLine.setText(driveTxt);
    	    tvSecondLine.setText(resultVerkehrsfahig);
    	    tvThirdLine.setText(resultNuchtern);
            ivResultIcon.setImageResource(driveIconID);
        } else {
    	    tvFirstLine.setText(healthTxt);
            ivResultIcon.setImageResource(healthIconID);
        }
    }

}
