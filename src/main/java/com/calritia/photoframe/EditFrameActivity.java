/*
 * Edits a frame bitmap that an earlier screen stored in the application under the key
 * "FrameFinal". The bitmap is scaled to fit the screen area left after two fixed dimension
 * resources and the adaptive banner, and shown in a canvas whose size matches it. From there the
 * user can flip it, send it to the filter screen, or add overlay, scratches and border layers
 * whose choices come from three Firebase nodes. Each node listener builds a FrameAdapter for its
 * strip. A tap in any strip reads currentCategory, which onClick sets, to decide which layer view
 * gets the image. Saving captures the whole canvas as drawn, writes a PNG to MediaStore or to
 * DCIM, and opens SaveActivity with the resulting Uri.
 */
package com.calritia.photoframe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.filters.Filters_Act;

import com.bumptech.glide.request.RequestOptions;

import gallery.SpacingDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import util.FrameUtils;

/**
 * A tab tap leaves at most one of the overlay panel, scratches panel and border recycler open,
 * because each tab handler hides the other two. The Effects and Flip tabs close all three.
 */
public class EditFrameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The base frame view plus the three layer views whose images come from the Firebase lists. A
     * layer is GONE until an item is picked for it, and it is hidden again when the "0" item is
     * picked.
     */
    ImageView frameView, frameOverlayView, frameBorderView, frameScratchesView;
    private LinearLayout filterButton, flipButton, borderButton, overlayButton, scratchesButton;
    RelativeLayout overlayPanel, scratchesPanel;
    SeekBar overlaySeekBar, scratchesSeekBar;
    RecyclerView overlayRecycler, scratchesRecycler, borderRecycler;
    RelativeLayout canvasLayout;
    ProgressBar progressBar;
    /**
     * Pixel bounds for scaling the preview. Both stay 0 until computeCanvasSize runs in onCreate.
     */
    int screenWidth;
    int availableHeight;
    /**
     * Uri of the last saved image. It is a MediaStore content Uri on Android 10 and later, and a
     * file Uri before that. openSaveScreen passes it on.
     */
    private Uri savedUri;
    /**
     * Each list is replaced with a new object on every Firebase update for its node and handed to
     * a new FrameAdapter. Each stays null until its node's first callback.
     */
    private ArrayList<ModelFrame> overlayFrames,scratchesFrames,borderFrames;
    /**
     * The bitmap currently shown in frameView. Flip and a returning filter result replace it. The
     * Effects tab hands it to the filter screen.
     */
    Bitmap currentBitmap = null;
    /**
     * Url of the item tapped most recently in any of the three strips. It is overwritten on each
     * tap.
     */
    String frameUrl;
    private LinearLayout topLayout;
    ImageView flipIcon,effectsIcon,overlayIcon,scratchesIcon,borderIcon;
    TextView effectsLabel,flipsLabel,overlayLabel,scratchesLabel,borderLabel;

    // Tracks which category panel is currently open: "overlay", "scratches", "border", or "" (none)
    String currentCategory = "";

    /**
     * Starts the view one parent width to the right and moves it to its own place over 500 ms. The
     * accelerate interpolator makes the motion start slow and end fast.
     */
    private Animation createSlideInAnimation() {
        final Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideIn.setDuration(500);
        slideIn.setInterpolator(new AccelerateInterpolator());
        return slideIn;
    }

    /**
     * Mirror of the slide-in: the view moves from its place to one parent width to the right over
     * 500 ms.
     */
    private Animation createSlideOutAnimation() {
        final Animation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOut.setDuration(500);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;
    }

    /**
     * Visibility is set right after the animation starts, so getVisibility reports the target
     * state at once. onBackPressed and hideWithSlide read that state on later taps.
     */
    private void toggleSlideIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        } else {
            view.startAnimation(createSlideInAnimation());
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a view that is already GONE or INVISIBLE. Callers can therefore close every
     * panel on each tap without replaying animations on closed ones.
     */
    private void hideWithSlide(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editframe_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no support action bar exists after setSupportActionBar. The
        // later unchecked calls depend on this check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit Frame");

        frameView = (ImageView) findViewById(R.id.ivFrame);
        frameOverlayView = (ImageView) findViewById(R.id.ivFrameOverlay);
        frameScratchesView = (ImageView) findViewById(R.id.ivFrameScratches);
        filterButton = (LinearLayout) findViewById(R.id.llfilter);
        flipButton = (LinearLayout) findViewById(R.id.llflip);
        overlayButton = (LinearLayout) findViewById(R.id.lloverlay);
        scratchesButton = (LinearLayout) findViewById(R.id.llScratches);
        overlayPanel = (RelativeLayout) findViewById(R.id.llOverlayView);
        overlaySeekBar = (SeekBar) findViewById(R.id.seekbarOverlay);
        overlayRecycler = (RecyclerView) findViewById(R.id.mRecycleviewOverlay);
        borderRecycler = findViewById(R.id.mRecycleviewBorder);
        scratchesPanel = (RelativeLayout) findViewById(R.id.llScratchesView);
        scratchesSeekBar = (SeekBar) findViewById(R.id.seekbarScratches);
        frameBorderView = (ImageView) findViewById(R.id.ivFrameBorder);
        borderButton = (LinearLayout) findViewById(R.id.llBorder);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        flipIcon = (ImageView) findViewById(R.id.ivFlip);
        effectsIcon = (ImageView) findViewById(R.id.ivEffects);
        overlayIcon = (ImageView) findViewById(R.id.ivOverlay);
        scratchesIcon = (ImageView) findViewById(R.id.ivScratches);
        borderIcon = (ImageView) findViewById(R.id.ivBorder);
        effectsLabel = (TextView) findViewById(R.id.txt_effects);
        flipsLabel = (TextView) findViewById(R.id.txt_flips);
        overlayLabel = (TextView) findViewById(R.id.txt_overlay);
        scratchesLabel = (TextView) findViewById(R.id.txt_scratches);
        borderLabel = (TextView) findViewById(R.id.txt_border);

        // The banner is loaded here. Its height in the layout is taken into account separately,
        // through getAdaptiveBannerSize in computeCanvasSize.
        AdView mAdView =  findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        scratchesRecycler = (RecyclerView) findViewById(R.id.mRecycleviewScratches);
        canvasLayout = (RelativeLayout) findViewById(R.id.rlMain);
        progressBar = (ProgressBar) findViewById(R.id.progressbarmain);
        //overlays recyclerview initialization
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(overlayLayoutManager);
        // The same dimension-resource spacing is applied to all three horizontal strips.
        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        overlayRecycler.addItemDecoration(new SpacingDecoration(spaceInPixels));
        //scratches recyclerview initialization
        LinearLayoutManager scratchesLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        scratchesRecycler.setLayoutManager(scratchesLayoutManager);
        scratchesRecycler.addItemDecoration(new SpacingDecoration(spaceInPixels));
        //border recyclerview initialization
        LinearLayoutManager borderLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        borderRecycler.setLayoutManager(borderLayoutManager);
        borderRecycler.addItemDecoration(new SpacingDecoration(spaceInPixels));

        // Must run before showPreview, which scales against screenWidth and availableHeight. Both
        // are 0 until this call.
        computeCanvasSize();

        // If nothing is stored under "FrameFinal", showPreview ignores the null. The canvas keeps
        // its layout size, and currentBitmap stays null, so Flip shows its retry toast.
        showPreview(PhotoFrameApplication.getInstance().getBitmap("FrameFinal"));

        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps progress to image alpha by a factor of 2.55. A progress of 100 gives 255
                // (fully opaque), 30 gives 76.5 truncated to 76, and 0 makes the overlay fully
                // transparent.
                double val = i * 2.55;
                frameOverlayView.setImageAlpha((int) val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        scratchesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same mapping as the overlay bar. For example, 50 gives 127.5, which becomes
                // alpha 127 on the scratches layer.
                double val = i * 2.55;
                frameScratchesView.setImageAlpha((int) val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each fetch registers a persistent value listener. Later changes to a node therefore
        // rebuild its list and adapter while this screen is alive. The three fetches finish in
        // whatever order Firebase answers.
        fetchBorderFrames();
        fetchScratchesFrames();
        fetchOverlayFrames();

        filterButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        scratchesButton.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event counts as handled whichever id it
        // carries.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                // Clears the tab highlight and closes the overlay and scratches panels before
                // capturing. The border recycler's visibility is not changed here.
                highlightSelectedTab(null);
                hideWithSlide(scratchesPanel);
                hideWithSlide(overlayPanel);
                // Picks the DCIM subfolder name: FrameUtils.dualFolder when the launching intent's
                // "Category" extra equals "Dual", otherwise FrameUtils.defaultFolder.
                String category = getIntent().getStringExtra("Category").equals("Dual") ? FrameUtils.dualFolder : FrameUtils.defaultFolder;
                saveFrameImage(category);
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Resets the highlight on every back press. It then closes only the first open panel,
        // checked in the order overlay, scratches, border. The screen is left only when none is
        // open.
        highlightSelectedTab(null);
        if (overlayPanel.getVisibility() == View.VISIBLE) {
            hideWithSlide(overlayPanel);
        } else if (scratchesPanel.getVisibility() == View.VISIBLE) {
            hideWithSlide(scratchesPanel);
        } else if (borderRecycler.getVisibility() == View.VISIBLE) {
            hideWithSlide(borderRecycler);
        } else {
            super.onBackPressed();
        }
    }

    private void openSaveScreen() {
        // Called only after saveFrameImage succeeds, so savedUri here belongs to the image just
        // written.
        Intent intent = new Intent(this, SaveActivity.class);
        // SaveActivity reads these keys. savedUri is what saveFrameImage has just stored there.
        intent.putExtra("filepath123", savedUri);
        // Tells SaveActivity that the image comes from this editor rather than the gallery.
        intent.putExtra("isfrom_gallery", "No");
        this.startActivity(intent);
    }

    private void saveFrameImage(String tag) {
        // Switching the drawing cache off and on discards any earlier capture. getDrawingCache
        // then renders the canvas as it looks now, including every visible layer.
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bmp = canvasLayout.getDrawingCache();
        try {
            // The millisecond timestamp keeps names distinct between saves. A save at time t is
            // named "WeddingFrame" + t + ".png".
            String fileName = "WeddingFrame" + System.currentTimeMillis() + ".png";
            // On Android 10 (Q) and later the image goes through MediaStore with a relative DCIM
            // path. Older versions write a file straight into the public DCIM/<tag> directory.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savedUri = insertImageToGallery(getApplicationContext(),bmp,Bitmap.CompressFormat.PNG,"image/png",fileName,tag);

            }
            else {
                final String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).toString() + "/" + tag;
                final File newdir = new File(path);
                // mkdirs creates DCIM/<tag> and any missing parents. Its boolean result is not
                // checked, so a failure surfaces when the stream opens.
                newdir.mkdirs();
                File newFile = new File(newdir, fileName);
                // A file with the same name is removed first, so createNewFile starts from an
                // empty file.
                if (newFile.exists()) {
                    newFile.delete();
                }
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(newFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                savedUri = Uri.fromFile(newFile);
            }

            // Asks the media scanner to index the new image so gallery apps list it. This runs for
            // both the content Uri and the file Uri branches.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));

        }
        catch (Exception ex) {
            // Any exception from either branch shows a toast and returns. SaveActivity opens only
            // after a write completes without an exception.
            ex.printStackTrace();
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_LONG).show();
            return;
        }

        openSaveScreen();
        }

    private void computeCanvasSize() {
        // The banner's real pixel height is subtracted, so the canvas is not laid out under the
        // ad.
        AdSize bannerSize = getAdaptiveBannerSize();
        int bannerHeight = bannerSize.getHeightInPixels(this);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int slabHeight = Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fourtwo));
        // Height left for the canvas: screen height minus the two dimension resources and the
        // banner. For example, a 2000 px screen with 300 px of dimensions and a 150 px banner
        // leaves 1550 px.
        availableHeight = displayMetrics.heightPixels - (slabHeight + bannerHeight);
        screenWidth = displayMetrics.widthPixels;

    }

    private void setCanvasSize(int w, int h) {
        // The layout params are changed in place, so requestLayout is needed for a new measure
        // pass. The parent layout is asked too, so it can re-measure around the new canvas size.
        canvasLayout.getLayoutParams().height = h;
        canvasLayout.getLayoutParams().width = w;
        canvasLayout.requestLayout();
        topLayout.requestLayout();
    }

    private void showPreview(Bitmap bitmap) {
        if (bitmap != null) {
            // FrameUtils.scaleToFit receives the screenWidth by availableHeight bounds. The canvas
            // then takes the exact size of the bitmap it returns, so the saved capture matches the
            // preview.
            Bitmap scaledBitmap = FrameUtils.scaleToFit(bitmap, screenWidth, availableHeight);
            setCanvasSize(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            frameView.setImageBitmap(scaledBitmap);
            // currentBitmap keeps the scaled copy, not the stored original. Later flips and filter
            // runs start from that scaled size.
            currentBitmap = scaledBitmap;
        }
    }

    private AdSize getAdaptiveBannerSize() {
        // Builds DisplayMetrics from the default display.
        // getCurrentOrientationAnchoredAdaptiveBannerAdSize takes the width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Pixels are divided by density and truncated. For example, 1080 px at density 2.75 gives
        // 392.7, which becomes 392 dp.
        int widthDp = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp);
    }

    /**
     * Mode 1 scales y by -1 (top to bottom), and mode 2 scales x by -1 (left to right). Any other
     * mode returns null. The result is a new bitmap of the same size, built with filtering because
     * the last argument is true. If createBitmap throws, the original is returned unchanged.
     */
    public static Bitmap mirrorBitmap(Bitmap original, int mirror) {
        try {
            Matrix matrix = new Matrix();
            switch (mirror) {
                case 1:
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case 2:
                    matrix.preScale(-1.0f, 1.0f);
                    break;
                default:
                    return null;
            }
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        } catch (Exception e) {
        }
        return original;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llfilter:
                // Hide all panels when Effects tab is clicked
                currentCategory = "";
                hideWithSlide(scratchesPanel);
                hideWithSlide(overlayPanel);
                hideWithSlide(borderRecycler);
                // Stores currentBitmap in the application under "FrameFinal" off the UI thread,
                // then opens the filter screen. The filtered image comes back through
                // onActivityResult with request code 50.
                new SaveFrameTask().execute(currentBitmap);
                highlightSelectedTab(effectsIcon);
                break;
            case R.id.llflip:
                // Hide all panels when Flip tab is clicked
                currentCategory = "";
                hideWithSlide(scratchesPanel);
                hideWithSlide(overlayPanel);
                hideWithSlide(borderRecycler);
                highlightSelectedTab(flipIcon);
                // Flip needs both a drawable in frameView and a non-null currentBitmap. Each tap
                // mirrors horizontally again, so two taps restore the original orientation.
                if (frameView != null && frameView.getDrawable() != null && currentBitmap != null) {
                    Bitmap mirrorImage = mirrorBitmap(currentBitmap, 2);
                    frameView.setImageBitmap(mirrorImage);
                    currentBitmap = mirrorImage;
                } else {
                    Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.lloverlay:
                // Track active category and close other panels
                currentCategory = "overlay";
                toggleSlideIn(overlayPanel);
                hideWithSlide(scratchesPanel);
                hideWithSlide(borderRecycler);
                // The panel view, not the icon, is passed. highlightSelectedTab matches the panel
                // to choose the overlay icon and label.
                highlightSelectedTab(overlayPanel);
                break;
            case R.id.llScratches:
                // Track active category and close other panels
                currentCategory = "scratches";
                toggleSlideIn(scratchesPanel);
                hideWithSlide(overlayPanel);
                hideWithSlide(borderRecycler);
                // Passing scratchesPanel selects the scratches branch in highlightSelectedTab by
                // identity.
                highlightSelectedTab(scratchesPanel);
                break;
            case R.id.llBorder:
                // Track active category and close other panels
                currentCategory = "border";
                toggleSlideIn(borderRecycler);
                hideWithSlide(overlayPanel);
                hideWithSlide(scratchesPanel);
                // The border tab has no panel of its own, so the recycler itself is both the
                // toggled view and the highlight key.
                highlightSelectedTab(borderRecycler);
                break;

        }
    }

    /**
     * Hands a bitmap to the application store and then opens the filter screen. onPostExecute
     * ignores the Boolean result, so the filter screen opens whether the store succeeded or not.
     */
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                // Only the first bitmap passed to execute is stored. The activity passes
                // currentBitmap, which may be null if no preview was loaded.
                PhotoFrameApplication.getInstance().putBitmap("FrameFinal", bitmaps[0]);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Intent i = new Intent(EditFrameActivity.this, Filters_Act.class);
            // Request code 50 is the value onActivityResult checks to reload the filtered bitmap.
            startActivityForResult(i,50);

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 50 with RESULT_OK and a non-null intent reloads the bitmap. Cancelling the
        // filter screen keeps the current image.
        if(resultCode == RESULT_OK && data != null) {
            if(requestCode == 50) {
                // The returned bitmap goes straight into frameView without passing through
                // showPreview. The canvas keeps the size set when the screen opened.
                currentBitmap = PhotoFrameApplication.getInstance().getBitmap("FrameFinal");
                frameView.setImageBitmap(currentBitmap);
                highlightSelectedTab(null);
            }

        }
    }

    /**
     * One adapter class serves all three strips. Which layer a tap changes depends on
     * currentCategory at tap time, not on which list the adapter was built from.
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ModelFrame> frames;

        FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frames = frames;
        }

        @Override
        public int getItemCount() {
            // frames must not be null. The bind methods are called only from Firebase callbacks,
            // after the list has been assigned.
            return frames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the shared item layout, which holds a thumbnail image and its own small
            // progress bar.
            View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new FrameViewHolder(parentView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Thumbnails load center-cropped from getFthumburl. Both listener callbacks hide the
            // item's spinner and return false, so Glide still sets the image or error drawable
            // itself.
            final ModelFrame frame = frames.get(position);
            final FrameViewHolder frameHolder = (FrameViewHolder) holder;
            com.bumptech.glide.Glide.with(EditFrameActivity.this).load(frame.getFthumburl())
                    .apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            frameHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            frameHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(frameHolder.thumbnail);
        }

        /**
         * The thumbnail, not the whole row, receives clicks. The id check in onClick matches that
         * view.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            FrameViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
                thumbnail = (ImageView) itemView.findViewById(R.id.img_display);
                thumbnail.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.img_display) {
                    // Shows the screen-wide spinner until the chosen layer image loads or fails.
                    // For the "0" item it is hidden at once.
                    EditFrameActivity.this.progressBar.setVisibility(View.VISIBLE);
                    // The position is read when the tap happens, so it reflects the list the
                    // adapter currently holds.
                    frameUrl = frames.get(getAdapterPosition()).getUrl();
                    switch (currentCategory) {
                        case "overlay":
                            // An item whose fid is "0" works as the "none" choice. It hides the
                            // layer and sets its seek bar to 0 instead of loading an image.
                            if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                frameOverlayView.setVisibility(View.GONE);
                                overlaySeekBar.setProgress(0);
                            } else {
                                frameOverlayView.setVisibility(View.VISIBLE);
                                com.bumptech.glide.Glide.with(EditFrameActivity.this).load(frameUrl)
                                        .apply(new RequestOptions())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(frameOverlayView);
                                // A new overlay starts at progress 30, which the seek bar listener
                                // turns into alpha 76. If the bar already sits at 30, no change
                                // event fires and the alpha stays as it was.
                                overlaySeekBar.setProgress(30);
                            }
                            break;
                        case "scratches":
                            // Same "0" rule as the overlay case, applied to the scratches layer
                            // and its seek bar.
                            if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                frameScratchesView.setVisibility(View.GONE);
                                scratchesSeekBar.setProgress(0);
                            } else {
                                frameScratchesView.setVisibility(View.VISIBLE);
                                com.bumptech.glide.Glide.with(EditFrameActivity.this).load(frameUrl)
                                        .apply(new RequestOptions())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(frameScratchesView);
                                // Same starting progress as the overlay: 30 gives alpha 76 through
                                // the scratches seek bar listener.
                                scratchesSeekBar.setProgress(30);
                            }
                            break;
                        case "border":
                            // Border images have no seek bar, so picking one never changes the
                            // border layer's alpha.
                            if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                frameBorderView.setVisibility(View.GONE);
                            } else {
                                frameBorderView.setVisibility(View.VISIBLE);
                                com.bumptech.glide.Glide.with(EditFrameActivity.this).load(frameUrl)
                                        .apply(new RequestOptions())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(frameBorderView);
                            }
                            break;
                    }
                }
            }
        }
    }

    private void bindBorderFrames() {
        // Each call builds a fresh adapter around the current list. Every Firebase update for the
        // node swaps the strip's adapter.
        FrameAdapter frameAdapter = new FrameAdapter(borderFrames);
        borderRecycler.setAdapter(frameAdapter);
    }

    private void bindOverlayFrames() {
        FrameAdapter frameAdapter = new FrameAdapter(overlayFrames);
        overlayRecycler.setAdapter(frameAdapter);
    }

    private void bindScratchesFrames() {
        FrameAdapter frameAdapter = new FrameAdapter(scratchesFrames);
        scratchesRecycler.setAdapter(frameAdapter);
    }

    // Saves the bitmap through MediaStore under DCIM/<desc>
    private Uri insertImageToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat, String mimeType, String name, String desc) throws IOException {
        // The relative path is DCIM followed by the tag. A tag of "Frames" gives "DCIM/Frames",
        // which MediaStore uses as the target folder.
        String relativeLocation = Environment.DIRECTORY_DCIM+"/"+desc;
        if(new File(relativeLocation).exists()){
            new File(relativeLocation).mkdir();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;
        try {
            // insert creates the MediaStore row before any bytes are written. If an IOException
            // follows, the catch deletes that row so no empty entry remains, then rethrows the
            // exception to saveFrameImage.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            stream = resolver.openOutputStream(uri);
            bitmap.compress(compressFormat, 100, stream);
            return uri;
        }catch (IOException e) {
            if(uri != null){
                resolver.delete(uri, null, null);
            }
            throw e;
        }finally {
            // The stream is closed in finally on both the success and failure paths, once
            // openOutputStream has returned one.
            if(stream != null)        stream.close();
        }
    }

    public void fetchBorderFrames() {

        // Reads the border node with children ordered by key, so strip order follows the child
        // keys.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(FrameUtils.borderNode).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                borderFrames = new ArrayList<>();
                List<ModelFrame> items = new ArrayList<>();
                // Each child is mapped to a ModelFrame through Firebase's bean mapping. A child
                // that maps to null is still added to the list.
                for (com.google.firebase.database.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ModelFrame frame = snapshot.getValue(ModelFrame.class);
                    items.add(frame);
                }
                // A node with zero or one child leaves borderFrames empty, so the strip shows no
                // items. With two or more children all are kept, including a "0" none item if
                // present.
                if (items.size() > 1) {
                    borderFrames.addAll(items);
                }
                // Binding runs on every update, even when the list ended up empty.
                bindBorderFrames();
            }
        });
    }

    public void fetchOverlayFrames() {
        // Same flow as fetchBorderFrames, reading the overlay node into overlayFrames.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(FrameUtils.overlayNode).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                overlayFrames = new ArrayList<>();
                List<ModelFrame> items = new ArrayList<>();
                for (com.google.firebase.database.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ModelFrame frame = snapshot.getValue(ModelFrame.class);
                    items.add(frame);
                }
                // As with borders, only a node with at least two children fills the overlay list.
                if (items.size() > 1) {
                    overlayFrames.addAll(items);
                }
                bindOverlayFrames();
            }
        });
    }

    public void fetchScratchesFrames() {
        // Same flow as fetchBorderFrames, reading the scratches node into scratchesFrames.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(FrameUtils.scratchesNode).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                scratchesFrames = new ArrayList<>();
                List<ModelFrame> items = new ArrayList<>();
                for (com.google.firebase.database.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ModelFrame frame = snapshot.getValue(ModelFrame.class);
                    items.add(frame);
                }

                // Fewer than two children leave scratchesFrames empty, and the scratches strip
                // then shows nothing.
                if (items.size() > 1) {
                    scratchesFrames.addAll(items);
                }
                bindScratchesFrames();
            }
        });
    }


    /**
     * Resets all five icons and labels to their plain state, then marks at most one tab in yellow.
     * A null argument, or any view not matched below, just clears the highlight.
     */
    private void highlightSelectedTab(View selectedView) {
        // Reset all icons to their unselected state
        effectsIcon.setImageResource(R.drawable.iv_filter);
        overlayIcon.setImageResource(R.drawable.iv_overlay);
        scratchesIcon.setImageResource(R.drawable.iv_scratch);
        borderIcon.setImageResource(R.drawable.iv_border);
        flipIcon.setImageResource(R.drawable.iv_flip);

        // Reset all labels to white
        effectsLabel.setTextColor(getResources().getColor(R.color.white));
        flipsLabel.setTextColor(getResources().getColor(R.color.white));
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        scratchesLabel.setTextColor(getResources().getColor(R.color.white));
        borderLabel.setTextColor(getResources().getColor(R.color.white));

        // Highlight selected tab
        if (selectedView != null) {
            // Matching is by identity. Effects and Flip pass their icons, while Overlay, Scratches
            // and Border pass their panel or recycler. The onClick and highlight code must keep
            // passing the same views.
            if (selectedView == effectsIcon) {
                effectsIcon.setImageResource(R.drawable.iv_filter2);
                effectsLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedView == flipIcon) {
                flipIcon.setImageResource(R.drawable.iv_flip2);
                flipsLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedView == overlayPanel) {
                overlayIcon.setImageResource(R.drawable.iv_overlay2);
                overlayLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedView == scratchesPanel) {
                scratchesIcon.setImageResource(R.drawable.iv_scratch2);
                scratchesLabel.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedView == borderRecycler) {
                borderIcon.setImageResource(R.drawable.iv_border2);
                borderLabel.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }
}
