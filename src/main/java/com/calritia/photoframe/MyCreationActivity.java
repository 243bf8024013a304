/*
 * Shows the user's saved creations in a two-page ViewPager, with dual first and single second. Two
 * text tabs switch the pages, and the tabs and indicators are restyled when a page is selected.
 * CreationPagerAdapter builds the pages from a list of TabItem objects, each holding a title and a
 * folder taken from util.FrameUtils. Both the toolbar up button and the back key restart
 * MainActivity in a cleared task. The options menu also offers rate and share actions, and a
 * banner ad is loaded into the layout's AdView on creation.
 */
package com.calritia.photoframe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.calritia.dual.photo.frame.R;

import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

public class MyCreationActivity extends AppCompatActivity {

    TextView dualTab, singleTab;
    View dualIndicator, singleIndicator;
    /**
     * The order matters: index 0 is dual and index 1 is single, matching the page numbers used by
     * selectDualTab, selectSingleTab and onPageSelected.
     */
    ArrayList<TabItem> tabs = new ArrayList<>();
    ViewPager pager;
    private CreationPagerAdapter pagerAdapter;

    private void selectDualTab(View v) {
        pager.setCurrentItem(0);

    }

    private void selectSingleTab(View v) {
        pager.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent i = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this activity and everything else in the
            // task, so MainActivity becomes the only activity left.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation);
        // Runs only on API level N and above. disableDeathOnFileUriExposure is looked up by
        // reflection, and any exception is printed so that onCreate still continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Creation");

        pager = findViewById(R.id.pager);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        dualTab = findViewById(R.id.dualframe);
        singleTab = findViewById(R.id.singleframe);
        dualIndicator = findViewById(R.id.viewDualframe);
        singleIndicator = findViewById(R.id.viewSingleframe);
        // The folder values come from util.FrameUtils. The dual tab is added first so that it
        // becomes page 0.
        TabItem dualCreationTab = new TabItem("Dual", util.FrameUtils.dualFolder);
        TabItem singleCreationTab = new TabItem("Single", util.FrameUtils.defaultFolder);
        tabs.add(dualCreationTab);
        tabs.add(singleCreationTab);


        pagerAdapter = new CreationPagerAdapter(getSupportFragmentManager(), tabs);
        pager.setAdapter(pagerAdapter);
        // The limit equals the tab count, 2, so neither page is destroyed while the other is
        // shown.
        pager.setOffscreenPageLimit(tabs.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                // Position 0 highlights dual; any other position, which here can only be 1,
                // highlights single. For example, selecting page 1 gives singleTab colorPrimary,
                // gives dualTab windowBackground, shows singleIndicator and hides dualIndicator.
                if (position == 0) {
                    dualTab.setTextColor(getResources()
                            .getColor(R.color.colorPrimary));
                    singleTab.setTextColor(getResources()
                            .getColor(R.color.windowBackground));
                    dualIndicator.setVisibility(View.VISIBLE);
                    singleIndicator.setVisibility(View.GONE);
                } else {
                    singleTab.setTextColor(getResources()
                            .getColor(R.color.colorPrimary));
                    dualTab.setTextColor(getResources()
                            .getColor(R.color.windowBackground));
                    singleIndicator.setVisibility(View.VISIBLE);
                    dualIndicator.setVisibility(View.GONE);

                }
            }

        });

        dualTab.setOnClickListener(this::selectDualTab);

        singleTab.setOnClickListener(this::selectSingleTab);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rate_share_more, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled case breaks out of the switch, and the method then still returns
        // super.onOptionsItemSelected's result.
        switch (id) {
            case android.R.id.home:
                try {
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_rate: {

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // market app not installed, use browser
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            }
            case R.id.action_share:
                try {
                    // The shared text is the app name, a fixed request and the store link for this
                    // package.
                    String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ", Please download and review it.==> " + link);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                }
                break;


        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * This is a non-static inner class, so each TabItem holds a reference to the enclosing
     * activity; title and folder are package-private.
     */
    public class TabItem {
        String title;
        String folder;

        TabItem(String title, String folder) {
            this.title = title;
            this.folder = folder;
        }
    }

}
