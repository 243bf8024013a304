/*
 * Shows a two-column grid of frame thumbnails read from a Firebase Realtime Database path, and
 * opens the matching editor when a frame is tapped. onCreate sets up the toolbar, grid and banner
 * ad. It starts loadFrames only if a network is connected at that moment, and otherwise shows the
 * not-available text. Every data change rebuilds frames, in descending key order, and installs a
 * new FrameAdapter. A tap in the "dual" category opens EditDualFrameActivity at once. Any other
 * category goes through a permission check and an image picker, and onActivityResult then sends
 * the picked image plus selectedFrameUrl to EditSingleFrameActivity.
 */
package com.calritia.photoframe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.calritia.dual.photo.frame.R;

import gallery.SpacingDecoration;

import utils.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import l8.i_2;

public class SelectFrameActivity extends AppCompatActivity {

    TextView notAvailableView;
    String imageUri;
    /**
     * Replaced by a new instance on each onDataChange through showFrameList.
     */
    FrameAdapter adapter;
    /**
     * Reassigned to a new list on every data change, and read by showFrameList to build the next
     * adapter.
     */
    private ArrayList<FrameModel> frames;
    /**
     * Returned for every position, so the adapter only ever has this one view type.
     */
    private final int itemViewType = 1;
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Overwritten in onCreate from the "category" extra. It is compared with "dual" both to choose
     * the database path and to route taps.
     */
    private String category = "";
    /**
     * Stays empty until a tap in a category other than "dual". It is sent as the "Drawable" extra
     * from both result paths in onActivityResult.
     */
    private String selectedFrameUrl = "";
    /**
     * Holds only the last native ad passed to showNativeAd, which onDestroy destroys.
     */
    NativeAd nativeAd;

    /**
     * Reverses the list in place. orderByKey yields keys in ascending order, so keys k1, k2, k3
     * end up as k3, k2, k1 and the newest key shows first.
     */
    private void reverseFrames(List<FrameModel> onlineFrames) {

        // Reversing your ArrayList
        Collections.reverse(onlineFrames);
    }

    /**
     * Consulted only on the pre-API-29 branch of requestPermissionsAndPick.
     */
    private boolean isPermissionGranted() {

        return ImageHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * The ad is stored before the view is populated so that onDestroy can release it later.
     */
    private void showNativeAd(FrameLayout frameLayout, NativeAd nativeAd) {

        this.nativeAd = nativeAd;
        populateNativeAd(nativeAd, frameLayout);
    }

    /**
     * Runs only from requestPermissionsAndPick, after that method has decided not to defer.
     */
    private void openImagePicker() {

        l6.b_2.e(this)
                .d(new n6.a_2())
                .i(false)
                .j(1)
                .k(1)
                .l(4)
                .b(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false)
                .d(Color.parseColor("#ffffff"))
                .e(2, 4)
                .g(false)
                .h(false)
                .m(false)
                .f("All")
                .c("Image Library")
                .o("Do not select more then one")
                .p("Nothing Selected")
                .n();


    }

    /**
     * isAdReady is cleared before requestPermissions and set back to true only when picking goes
     * ahead. A deferred pick therefore leaves it false. From API 29 the deferral check always
     * runs.
     */
    private void requestPermissionsAndPick() {

        // Below API 29, an already granted permission skips the request and falls straight through
        // to openImagePicker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!isPermissionGranted()) {

                PhotoFrameApplication.isAdReady = false;
                // A true return means the request was deferred, so the method returns without
                // opening the picker.
                if (ImageHelper.getInstance(SelectFrameActivity.this).requestPermissions(this))
                    return;
                PhotoFrameApplication.isAdReady = true;
            }
        } else {
            PhotoFrameApplication.isAdReady = false;

            if (ImageHelper.getInstance(SelectFrameActivity.this).requestPermissions(this))
                return;
            PhotoFrameApplication.isAdReady = true;

        }

        openImagePicker();


    }


    /**
     * Inflates a fresh ad layout on every call and appends it to frameLayout without clearing it.
     * Calling this again with the same container stacks another ad view.
     */
    private void populateNativeAd(NativeAd nativeAd, FrameLayout frameLayout) {


        // Inflated with no parent, so the root's layout params are applied only when addView
        // attaches it.
        View adView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.unifiednativeads, null, false);

        NativeAdView nativeAdView = (NativeAdView) adView.findViewById(R.id.ad_view);
        ((TextView) nativeAdView.findViewById(R.id.txtplaceholderview)).setVisibility(View.GONE);
        // Set the media view.
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));

        // Set other ad assets.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) nativeAdView.getCallToActionView()).setVisibility(View.VISIBLE);
        // Optional assets: hide their views when they are missing.
        NativeAd.Image nativeImage = nativeAd.getIcon();
        if (nativeImage == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeImage.getDrawable());

            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // The star rating and advertiser use INVISIBLE, which keeps their space in the layout,
        // while a missing icon uses GONE and collapses.
        if (nativeAd.getStarRating() == null) {
            nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAdView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with the native ad.
        nativeAdView.setNativeAd(nativeAd);


        frameLayout.addView(adView);

    }

    /**
     * Creates a new adapter over the current frames list and swaps it into the grid, replacing the
     * previous one.
     */
    private void showFrameList() {
        adapter = new FrameAdapter(frames);

        recyclerView.setAdapter(adapter);

    }


    /**
     * Issues a new ad request on each call. The failure callback is empty, so the container stays
     * unchanged when loading fails.
     */
    private void loadNativeAd(FrameLayout frameLayout) {

        //--------------------- Code for admob native ad ---------------------------------
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        // On success, the loaded ad goes to showNativeAd, which records it and fills the given
        // container.
        builder.forNativeAd(nativeAd -> showNativeAd(frameLayout, nativeAd));


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * addValueEventListener delivers the current contents of dir once and then again after each
     * change beneath it, so onDataChange can run many times.
     */
    public void loadFrames(String dir) {

        com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference().child(dir)
                .orderByKey()
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Shows the not-available text but leaves any grid already on screen.
                        notAvailableView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A fresh list is built so that the adapter already installed keeps its
                        // own list until showFrameList swaps in the next adapter.
                        frames = new ArrayList<>();
                        List<FrameModel> onlineFrames = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            onlineFrames.add(snapshot.getValue(FrameModel.class));
                        }


                        // If there are no children, frames stays empty and showFrameList still
                        // runs. The grid then shows zero items and the not-available text stays
                        // hidden.
                        if (onlineFrames.size() > 0) {

                            reverseFrames(onlineFrames);

                            frames.addAll(onlineFrames);


                        }
                        showFrameList();

                    }


                });
    }

    /**
     * Everything is skipped unless the result is RESULT_OK. The result is first handed to
     * ImageHelper, and then request code 27 is checked separately. Each of these paths can start
     * EditSingleFrameActivity.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // In this callback, a prints the error, b does nothing, and c handles the returned
            // file array.
            ImageHelper.getInstance(SelectFrameActivity.this).handleActivityResult(requestCode, resultCode, data, SelectFrameActivity.this, new l8.b_2() {
                @Override
                public void a(Throwable error, l8.j_2 source) {
                    error.printStackTrace();
                }

                @Override
                public void b(l8.j_2 source) {

                }

                @Override
                public void c(i_2[] imageFiles, l8.j_2 source) {


                    // An empty array shows the image_not_found toast instead of opening the
                    // editor.
                    if (imageFiles.length > 0) {

                        // A non-empty result opens the editor only for the gallery request code.
                        // Files returned under any other code are dropped here.
                        if (requestCode == ImageHelper.REQUEST_PICK_GALLERY) {

                            // Uri.fromFile gives a file-scheme URI, and its string form is passed
                            // on as the "imageUri" extra.
                            imageUri = Uri.fromFile(imageFiles[0].a()).toString();
                            if (imageUri != null) {

                                Intent intent = new Intent(getApplicationContext(), EditSingleFrameActivity.class);
                                intent.putExtra("Drawable", selectedFrameUrl);
                                intent.putExtra("imageUri", imageUri);
                                startActivity(intent);

                            }
                        }


                    } else {
                        Toast.makeText(SelectFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This path reads the picked images as a list of Uris from the "intent_path" extra and
            // uses only the first one.
            if (requestCode == 27) {

                if (resultCode == RESULT_OK) {


                    final ArrayList<Uri> paths = data.getParcelableArrayListExtra("intent_path");

                    // An empty list does nothing here, with no toast, unlike the empty-array case
                    // above.
                    if (paths.size() > 0) {

                        imageUri = paths.get(0).toString();
                        if (imageUri != null) {

                            Intent intent = new Intent(getApplicationContext(), EditSingleFrameActivity.class);
                            intent.putExtra("Drawable", selectedFrameUrl);
                            intent.putExtra("imageUri", imageUri);
                            startActivity(intent);

                        }
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the action bar first, or getSupportActionBar would return null
        // and requireNonNull would throw.
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Frame");

        notAvailableView = (TextView) findViewById(R.id.txtnotavailable);
        recyclerView = findViewById(R.id.mRecycleview);
        // Sets a grid with 2 columns that scrolls vertically in normal order.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.three);
        SpacingDecoration itemDecoration = new SpacingDecoration(spacing);
        recyclerView.addItemDecoration(itemDecoration);

        // Firebase is initialised here, before loadFrames calls FirebaseDatabase.getInstance.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        Firebase.setAndroidContext(getApplicationContext());
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Connectivity is checked only once. If there is no connection at creation, frames are not
        // requested again while this activity lives.
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        category = getIntent().getStringExtra("category");


        if(connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()) {

            // "dual" reads DUAL_FRAMES_PATH, and any other value reads SINGLE_FRAMES_PATH.
            loadFrames(category.equals("dual") ? ImageHelper.DUAL_FRAMES_PATH : ImageHelper.SINGLE_FRAMES_PATH);
        }
        else {
            notAvailableView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * No menu is inflated; the call only defers to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recently shown native ad is held in this field, so only that one is passed
        // to destroy() here.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * The toolbar's up arrow acts as back. Returning true marks every item, home or not, as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public class FrameAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;
        /**
         * Holds the list passed at construction, so a later reassignment of the activity's frames
         * does not affect this adapter.
         */
        private ArrayList<FrameModel> frames;


        private FrameAdapter(ArrayList<FrameModel> frames) {
            this.frames = frames;

            if (inflater == null) {
                // The inflater is taken from the application context rather than the activity.
                inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public int getItemViewType(final int position) {


            return itemViewType;
        }

        /**
         * The old bitmap is cleared and the spinner shown before loading, so a recycled holder
         * does not keep the previous frame while the new thumbnail loads.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof FrameViewHolder) {

                final FrameViewHolder frameHolder = (FrameViewHolder) holder;

                FrameModel model = frames.get(position);

                frameHolder.imageView.setImageBitmap(null);
                frameHolder.progressBar.setVisibility(View.VISIBLE);


                // Glide.with(activity) ties the request to the activity's lifecycle. Both listener
                // callbacks return false, so Glide still sets the result or error state on
                // imageView itself.
                com.bumptech.glide.Glide.with(SelectFrameActivity.this)
                        .load(model.getFthumburl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // image ready, hide progress now
                                frameHolder.progressBar.setVisibility(View.GONE);
                                return false;   // return false if you want Glide to handle everything else.
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                frameHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(frameHolder.imageView);


            } else if (holder instanceof AdContainerHolder) {

                final AdContainerHolder adContainerHolder = (AdContainerHolder) holder;

                loadNativeAd(adContainerHolder.adContainer);

            }

        }

        /**
         * viewType is ignored, and every item is inflated from image_item as a FrameViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemLayoutView = inflater.inflate(R.layout.image_item, parent, false);

            return new FrameViewHolder(itemLayoutView);


        }

        class AdContainerHolder extends RecyclerView.ViewHolder {
            FrameLayout adContainer;

            protected AdContainerHolder() {
                super(null);
            }
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            /**
             * The views are looked up once per holder, and the click listener is attached here, so
             * taps resolve through getAdapterPosition at click time.
             */
            private FrameViewHolder(final View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.progressbar);
                imageView = (ImageView) itemView.findViewById(R.id.ivImage);

                itemView.setOnClickListener(view -> onItemClick(view));


            }

            private void onItemClick(View view) {
                // Example: in the "dual" category, tapping position 2 sends frames[2]'s url as
                // "Drawable" plus its dir, with no permission or picker step.
                if (getOuterActivity().category.equals("dual")) {

                    Intent intent = new Intent(getApplicationContext(), EditDualFrameActivity.class);
                    intent.putExtra("Drawable", frames.get(getAdapterPosition()).getUrl());
                    intent.putExtra("dir", frames.get(getAdapterPosition()).getDir());
                    startActivity(intent);
                } else {

                    // The frame URL is stored after the permission and picker call returns.
                    // onActivityResult reads it when building the editor intent.
                    requestPermissionsAndPick();
                    getOuterActivity().selectedFrameUrl = frames.get(getAdapterPosition()).getUrl();
                }

            }
        }

        /**
         * Gives the inner holder a reference to the enclosing activity, which it uses to read
         * category and write selectedFrameUrl.
         */
        final SelectFrameActivity getOuterActivity() {
            return SelectFrameActivity.this;
        }
    }
}
