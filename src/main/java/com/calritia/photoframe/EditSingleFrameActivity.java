/*
 * Runs the single-photo frame editor, where the user's photo sits under a frame image inside
 * mainLayout. The toolbar tools add stickers and text, flip the photo, apply GPUImage effects or
 * brightness and contrast, swap the frame from a Firebase list, or pick a new photo from the
 * gallery. onClick routes each tool tap: it hides the other sub-panels, then toggles its own and
 * highlights its icon. Saving renders mainLayout into a bitmap and stores it in the application's
 * bitmap cache under "FrameFinal". It then opens EditFrameActivity, with or without an
 * interstitial ad first.
 */
package com.calritia.photoframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calritia.dual.photo.frame.R;

import gallery.ColorFilterHelper;
import gallery.SpacingDecoration;
import gallery.TextEditorFragment;

import utils.ImageHelper;
import utils.MultiTouchListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import sticker.StickerView;
import textview.TextStickerView;

public class EditSingleFrameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Photo source as a string. It is set from the "imageUri" extra in onCreate and replaced by
     * gallery results in onActivityResult before loadImage runs again.
     */
    private String imageUri;
    ProgressBar progressBar;
    private RelativeLayout mainLayout;
    private ImageView frameImage;
    private ImageView photoImage;
    private ImageView effectsIcon;
    private ImageView brightnessIcon;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private ImageView textIcon;
    private ImageView stickerIcon;
    private ImageView flipIcon;
    private ImageView galleryIcon;
    private ImageView frameToolIcon;
    /**
     * Last seek bar positions, written by the seek bar listeners. They are pushed back into the
     * seek bars when the adjust panel opens or restoreSliders runs, so the panel reopens where it
     * was left.
     */
    int brightness;
    int contrast;

    private RecyclerView frameRecycler;
    /**
     * Stickers added to mainLayout, in the order onTop keeps. onDelete removes a sticker from both
     * this list and the layout.
     */
    private ArrayList<View> stickerViews;
    /**
     * Sticker currently in edit mode. setActiveSticker and onEdit swap it; deselectSticker ends
     * edit mode but keeps the reference.
     */
    public StickerView selectedSticker;

    /**
     * URL of the frame last tapped in the frame list. The frame loaded in onCreate comes from the
     * "Drawable" extra and does not set this field.
     */
    private String frameUrl;
    /**
     * Rebuilt as a new list on every database update in loadFrames, then handed to a new
     * FrameAdapter.
     */
    private ArrayList<ModelFrame> frames;

    private LinearLayout effectsLayout,textLayout,stickerLayout,bottomLayout,brightnessLayout,flipLayout,frameLayout,galleryLayout;
    private HorizontalScrollView effectsScroll;
    private TextView effectsText,textText,stickerText,brightnessText,flipsText,frameText,galleryText;
    private RelativeLayout adjustLayout;
    /**
     * Text style snapshot taken from currentTextView by openTextEditor and read back through the
     * public getters near the end of the class. Before any snapshot these hold 0 and null.
     */
    int backTextColor,textColor;
    String textString;
    Typeface typeface;

    /**
     * workingBitmap is the base that applyEffect and applyContrast filter from, and a flip
     * replaces it. defaultBitmap is what the effect_none button restores, and loadedBitmap is the
     * bitmap as decoded.
     */
    private Bitmap workingBitmap;
    private Bitmap loadedBitmap;
    private Bitmap defaultBitmap;

    ProgressDialog progressDialog;
    /**
     * Static, so it can be reached without this activity instance. It holds only the most recently
     * added or edited text view and is cleared in onDestroy, on the final back press and by
     * removeTextView.
     */
    public static TextStickerView currentTextView;

    /**
     * Clears every tool highlight, then starts EditFrameActivity with Category "Single". The
     * rendered image is not in the intent; SaveFrameTask has already put it in the application
     * bitmap cache.
     */
    private void openEditFrame() {
        this.highlightTool(null);
        Intent mIntent = new Intent(this, EditFrameActivity.class);
        mIntent.putExtra("Category", "Single");
        this.startActivity(mIntent);
    }
    /**
     * Resolves a drawable by resource name in this package. Resources.getIdentifier returns 0 when
     * no drawable has that name.
     */
    private int getDrawableId(String imageName) {
        return getResources().getIdentifier(this.getPackageName() + ":drawable/" + imageName, null, null);
    }

    /**
     * Builds the editor: binds views, sets up both horizontal lists, starts the banner ad, then
     * loads the frame and the photo. The photo stays hidden until the frame request reaches its
     * callback onResourceReady.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar)  findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar did not install an action bar, so the next
        // two calls can use getSupportActionBar without a check.
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("Photo Frame");
        // The StrictMode method is looked up by name through reflection. Any failure is only
        // printed and setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Allow file:// URIs to be handed to other apps on Android N and later
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.mainLayout =  (RelativeLayout) this.findViewById(R.id.rlMain);
        this.frameImage =  (ImageView) this.findViewById(R.id.ivFrame);
        this.photoImage =  (ImageView) this.findViewById(R.id.ivSinglePhto);
        this.effectsIcon =  (ImageView) this.findViewById(R.id.ivEffects);
        this.brightnessIcon =  (ImageView) this.findViewById(R.id.ivbrightness);
        this.brightnessSeekBar =  (SeekBar) this.findViewById(R.id.seekbarBrightness);
        this.contrastSeekBar =  (SeekBar) this.findViewById(R.id.seekbarContast);
        this.textIcon =  (ImageView) this.findViewById(R.id.ivText);
        this.frameToolIcon = (ImageView) this.findViewById(R.id.ivframetools);
        this.galleryIcon = (ImageView) this.findViewById(R.id.ivgallery);
        this.effectsScroll = (HorizontalScrollView) this.findViewById(R.id.scrollEffects);
        this.bottomLayout =  (LinearLayout) this.findViewById(R.id.ll_bottomview);
        this.progressBar =  (ProgressBar) this.findViewById(R.id.progressbarmain);
        this.effectsLayout =  (LinearLayout) this.findViewById(R.id.llfilter);
        this.textLayout =  (LinearLayout) this.findViewById(R.id.lltext);
        this.stickerLayout =  (LinearLayout) this.findViewById(R.id.llsticker);
        this.brightnessLayout =  (LinearLayout) this.findViewById(R.id.llbrightness);
        this.flipLayout =  (LinearLayout) this.findViewById(R.id.llflip);
        this.frameLayout = (LinearLayout) this.findViewById(R.id.llframe);
        this.galleryLayout = (LinearLayout) this.findViewById(R.id.llgallery);
        this.frameText = (TextView) this.findViewById(R.id.txt_frame);
        this.galleryText = (TextView) this.findViewById(R.id.txt_gallery);
        this.flipsText = (TextView) this.findViewById(R.id.txt_flips);
        this.brightnessText = (TextView) this.findViewById(R.id.txt_brightness);
        this.stickerText = (TextView) this.findViewById(R.id.txt_sticker);
        this.textText = (TextView) this.findViewById(R.id.txt_text);
        this.effectsText = (TextView) this.findViewById(R.id.txt_effects);
        this.adjustLayout =  (RelativeLayout) this.findViewById(R.id.llAdjust);
        // Photo gestures are handled by MultiTouchListener. Touches on the canvas around it go to
        // onCanvasTouch.
        this.photoImage.setOnTouchListener(new MultiTouchListener(this));
        RecyclerView stickerRecycler =  (RecyclerView)this.findViewById(R.id.rv_sticker);
        this.stickerIcon =  (ImageView) this.findViewById(R.id.ivSticker);
        this.flipIcon =  (ImageView) this.findViewById(R.id.ivFlip);
        this.frameRecycler = (RecyclerView) this.findViewById(R.id.mRecycleview);
        // onCanvasTouch returns false, so the touch is not consumed and any sticker in edit mode
        // is deselected on every touch that reaches mainLayout.
        this.mainLayout.setOnTouchListener((view, event) -> onCanvasTouch(view, event));
        LinearLayoutManager frameManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.frameRecycler.setLayoutManager(frameManager);
        LinearLayoutManager stickerManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerManager);
        // The sticker list is built from resource names in ImageHelper.getStickers. Each name is
        // turned into a drawable id only when its row is bound.
        stickerRecycler.setAdapter(new DrawableAdapter(ImageHelper.getStickers()));
        int spacing =  this.getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingDecoration(spacing));
        // The frame list starts hidden. The frame tool's toggleSubOptions shows it, and it fills
        // when loadFrames gets data.
        this.frameRecycler.setVisibility(View.GONE);
        this.frameRecycler.addItemDecoration(new SpacingDecoration(spacing));
        AdView bannerView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        // Brightness is a color filter on the ImageView, not a change to any bitmap. Each move
        // replaces the previous filter, and the filter stays when applyContrast or an effect swaps
        // the shown bitmap.
        this.brightnessSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged( SeekBar seekBar, int i, boolean fromUser) {
                brightness = i;
                photoImage.setColorFilter(ColorFilterHelper.brightness(brightness));
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar) {

            }
        });

        // Contrast is re-rendered through GPUImage from workingBitmap on every progress step,
        // including steps made by setProgress calls in code.
        this.contrastSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged( SeekBar seekBar, int i, boolean fromUser) {
                contrast = i;
                applyContrast(FilterTools.FilterType.CONTRAST, contrast);
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar) {


            }
        });

        this.textLayout.setOnClickListener( this);
        this.effectsLayout.setOnClickListener( this);
        this.stickerLayout.setOnClickListener( this);
        this.brightnessLayout.setOnClickListener( this);
        this.flipLayout.setOnClickListener( this);
        this.frameLayout.setOnClickListener( this);
        this.galleryLayout.setOnClickListener( this);

        Intent intent = getIntent();
        // "Drawable" holds the frame image location given to Glide, and "imageUri" holds the photo
        // location.
        String frameImageUrl = intent.getStringExtra("Drawable");
        imageUri = intent.getStringExtra("imageUri");
        loadImage();
        // Hidden until the frame load ends, so the photo does not appear before its frame.
        photoImage.setVisibility(View.GONE);
        Glide.with( this).load(frameImageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object ob, Target<Drawable> target, DataSource dataSource, boolean b) {
                photoImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object ob, Target<Drawable> target, boolean flag) {
                // On failure the photo is still made visible and the spinner hidden, the same as
                // on success, so the screen does not stay on the spinner.
                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                photoImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(frameImage);
        // Created here, before any sticker tap can reach addSticker, which appends to this list.
        this.stickerViews = new ArrayList<>();
        this.loadFrames();
        // frameType is a static field on EditDualFrameActivity, so the "single" value set here
        // stays after this screen is gone.
        EditDualFrameActivity.frameType = "single";
    }



    /**
     * Decodes imageUri through Glide as a bitmap requested at 640 by 480 and waits for it with
     * get(). On success the listener updates the view and the bitmap fields. Any exception from
     * the load or the wait is printed, and the previous photo and bitmaps stay as they were.
     */
    public void loadImage() {
        try {
            Glide
                    .with(this.getApplicationContext())
                    .asBitmap()
                    .load(imageUri)
                    .listener(new RequestListener<Bitmap>() {

        // workingBitmap is the result of copyBitmap, and defaultBitmap is set to that same object
        // rather than to a second copy. A null resource leaves all three fields unchanged except
        // loadedBitmap.
        private void onBitmapReady(Bitmap resource) {
            loadedBitmap = resource;
            if (loadedBitmap != null) {
                workingBitmap = copyBitmap(loadedBitmap);
                defaultBitmap = workingBitmap;
                photoImage.setImageBitmap(loadedBitmap);
            }
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object ob, Target<Bitmap> target, DataSource dataSource, boolean b) {
            // runOnUiThread runs the update at once when called on the UI thread and posts it
            // otherwise. Returning false lets Glide still deliver the bitmap to the future that
            // get() waits on.
            runOnUiThread(() -> onBitmapReady(resource));
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object ob, Target<Bitmap> target, boolean flag) {
            // Returning false lets the failure reach the future as well, so get() throws and the
            // catch in loadImage prints it.
            Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
            return false;
        }

    }).submit(640, 480).get();
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reverses the list in place.
     */
    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }

    /**
     * Reads the frame list from the database path in ImageHelper.SINGLE_FRAMES_PATH and rebuilds
     * the frame adapter from it.
     */
    public void loadFrames() {
        // addValueEventListener stays attached, so onDataChange runs with the full snapshot now
        // and again on every change under this path. Children arrive sorted by key.
        FirebaseDatabase.getInstance().getReference().child(ImageHelper.SINGLE_FRAMES_PATH).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                frames = new ArrayList<>();
                List<ModelFrame> templatesList = new ArrayList<>();

                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped field by field into a ModelFrame by the database
                    // client.
                    templatesList.add(childSnapshot.getValue(ModelFrame.class));
                }

                // Frames are added when there is at least one child. The order is reversed, so
                // the last child in the snapshot is listed first.
                if (templatesList.size() > 0) {
                    reverseList(templatesList);
                    frames.addAll(templatesList);
                }
                // Runs even with no children, which installs an adapter with an empty list.
                setupFrameList();
            }
        });
    }
    /**
     * A fresh adapter is set on each database update instead of updating the old one, so the list
     * scrolls back to its start.
     */
    private void setupFrameList() {
        FrameAdapter mAdapter = new FrameAdapter(this.frames);
        this.frameRecycler.setAdapter(mAdapter);
    }

    /**
     * Removes sticker edit marks and text selection first, so they are not drawn into the output.
     * The drawing cache supplies the canvas's current pixel size, and resizeCanvas fixes the
     * layout params to it. A new ARGB_8888 bitmap of that size then receives mainLayout's draw and
     * is handed to SaveFrameTask. Any exception while creating or drawing the bitmap is printed,
     * and nothing is saved.
     */
    private void saveFinalImage() {
        deselectSticker();
        clearCurrentTextFocus();
        this.mainLayout.setDrawingCacheEnabled(true);
        Bitmap mBitmap = mainLayout.getDrawingCache();
        // Must run before createBitmap below, which reads the width and height from the layout
        // params. This way they are pixel counts rather than constants such as MATCH_PARENT.
        resizeCanvas(mBitmap.getWidth(), mBitmap.getHeight());
        // Asks for a garbage collection before the full-size bitmap is allocated.
        System.gc();
        try {
            Bitmap b = Bitmap.createBitmap(mainLayout.getLayoutParams().width, mainLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Lays the view out again at its current bounds, so the draw into the canvas uses
            // up-to-date child positions.
            mainLayout.layout(mainLayout.getLeft(), mainLayout.getTop(), mainLayout.getRight(), mainLayout.getBottom());
            mainLayout.draw(c);
            new SaveFrameTask().execute(b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Hides the selection marks of the current text view. It does nothing when there is none.
     */
    private void clearCurrentTextFocus() {
        TextStickerView textView = currentTextView;
        if(textView != null) {
            textView.hideSelection(textView);
        }
    }




    /**
     * Acts only on a visible view, so calls for panels that are already gone start no animation.
     * The slide-out starts and the view is set to GONE in the same step.
     */
    private void hideView(View view) {
        if(view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createHideAnimation());
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Below API 29 the helper is asked only when storage permission is missing; with permission
     * the picker opens at once. isAdReady is false while a permission request is pending and goes
     * back to true when requestPermissions returns false.
     */
    private void checkPermissionAndPickImage() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(!this.hasStoragePermission()) {
                PhotoFrameApplication.isAdReady = false;
                if(ImageHelper.getInstance(this).requestPermissions(this)) {
                    return;
                }
                PhotoFrameApplication.isAdReady = true;
            }
        } else {
            // On API 29 and later the helper is always asked. When requestPermissions
            // returns true the picker is not opened here.
            PhotoFrameApplication.isAdReady = false;
            if(ImageHelper.getInstance(this).requestPermissions(this)) {
                return;
            }
            PhotoFrameApplication.isAdReady = true;
        }
        this.openImagePicker();
    }
    private boolean hasStoragePermission() {
        return ImageHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * Stores a text style for the getters. It is filled only from openTextEditor.
     */
    private void saveTextState(int color, int backColor,Typeface typeface, String text) {
       textColor = color;
       textString = text;
       this.typeface = typeface;
       backTextColor = backColor;
    }
    /**
     * Resets every tool icon to its unselected image and every label to white, then marks only the
     * given view in yellow. Passing null leaves all tools unselected. The brightness tool is
     * matched by adjustLayout, the panel, not by brightnessLayout, the button that onClick
     * receives.
     */
    private void highlightTool(View selectedView) {
        int toolTextColor = getResources().getColor(R.color.white);
        this.brightnessIcon.setImageResource(R.drawable.unselectedadjust);
        this.effectsIcon.setImageResource(R.drawable.unselectedeffect);
        this.stickerIcon.setImageResource(R.drawable.unselectedsticker);
        this.frameToolIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);
        this.frameText.setTextColor(toolTextColor);
        this.galleryText.setTextColor(toolTextColor);
        this.flipsText.setTextColor(toolTextColor);
        this.brightnessText.setTextColor(toolTextColor);
        this.stickerText.setTextColor(toolTextColor);
        this.textText.setTextColor(toolTextColor);
        this.effectsText.setTextColor(toolTextColor);
        if (selectedView != null) {
            int selectedColor = getResources().getColor(R.color.yellow);
            if(selectedView == this.flipLayout) {
                flipIcon.setImageResource(R.drawable.selectedflip);
                this.flipsText.setTextColor(selectedColor);
            }
            else if(selectedView == this.adjustLayout) {
                brightnessIcon.setImageResource(R.drawable.selectedadjust);
                this.brightnessText.setTextColor(selectedColor);
            }
            else if(selectedView == this.effectsLayout) {
                effectsIcon.setImageResource(R.drawable.selectedeffect);
                this.effectsText.setTextColor(selectedColor);
            }
            else if(selectedView == this.stickerLayout) {
                stickerIcon.setImageResource(R.drawable.selectedsticker);
                this.stickerText.setTextColor(selectedColor);
            }
            else if(selectedView == this.frameLayout) {
                this.frameToolIcon.setImageResource(R.drawable.selectedframe);
                this.frameText.setTextColor(selectedColor);
            }
            else if(selectedView == this.galleryLayout) {
                this.galleryIcon.setImageResource(R.drawable.selectedgallery);
                this.galleryText.setTextColor(selectedColor);
            }
            else if(selectedView == this.textLayout) {
                textIcon.setImageResource(R.drawable.selectedtext);
                textText.setTextColor(selectedColor);
            }
        }
    }



    /**
     * Takes the old sticker out of edit mode before marking the new one, so this path leaves one
     * sticker in edit mode.
     */
    private void setActiveSticker(StickerView stickerView) {
        StickerView selectedSticker = this.selectedSticker;
        if(selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        this.selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Shows a thumbnail for each ModelFrame. A tap loads that frame's full image URL into
     * frameImage.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelFrame> frames;
        LayoutInflater inflater;
        private FrameAdapter(ArrayList<ModelFrame> templates) {
            this.frames = templates;
            if(this.inflater == null) {
                this.inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameHolder holder1 = (FrameHolder) holder;
            ModelFrame frame = this.frames.get(position);
            // Clears the recycled image and shows the spinner before the new request, so a reused
            // row does not show the previous row's thumbnail while loading.
            holder1.image.setImageBitmap(null);
            holder1.progress.setVisibility(View.VISIBLE);
            // Rows load getFthumburl, while a tap loads getUrl for the frame itself.
            Glide.with(EditSingleFrameActivity.this).load(frame.getFthumburl()).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object ob, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // The row spinner is hidden both on success and on failure.
                    holder1.progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object ob, Target<Drawable> target, boolean flag) {
                    holder1.progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder1.image);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same row layout as DrawableAdapter, with the views img_display and
            // progressbar.
            View view = this.inflater.inflate(R.layout.displayview, parent, false);
            return new FrameHolder(view);
        }
        private class FrameHolder extends RecyclerView.ViewHolder {
            ProgressBar progress;
            ImageView image;

            private FrameHolder(View itemView) {
                super(itemView);
                this.progress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                this.image = (ImageView) itemView.findViewById(R.id.img_display);
                itemView.setOnClickListener(v -> onFrameClicked(v));
            }

            private void onFrameClicked(View view) {
                // frameUrl is set on the activity before the load starts. The photo is hidden
                // until the new frame's load ends, as in onCreate.
                getActivity().frameUrl = frames.get(getAdapterPosition()).getUrl();
                progressBar.setVisibility(View.VISIBLE);
                photoImage.setVisibility(View.GONE);
                Glide.with(EditSingleFrameActivity.this).load(frameUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object ob, Target<Drawable> target, DataSource dataSource, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        photoImage.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object ob, Target<Drawable> target, boolean flag) {
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        photoImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(frameImage);
            }
        }
        /**
         * Gives the holder access to this activity's fields under an explicit name.
         */
        final EditSingleFrameActivity getActivity() {
            return EditSingleFrameActivity.this ;
        }
    }

    /**
     * Fixes mainLayout to the given pixel size, centered in its parent, and records the same size
     * on the application through setDimensions. For example, a 1080 by 1350 canvas becomes params
     * of 1080 by 1350.
     */
    private void resizeCanvas(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.width = width;
        layoutParams.height = height;
        PhotoFrameApplication.getInstance().setDimensions(width, height);
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.requestLayout();
    }


    /**
     * Returns false so the touch is not consumed, which leaves it free for other handlers.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        deselectSticker();

        return false;
    }
    /**
     * Sets the sticker image from a non-null bitmap; otherwise it uses the drawable id, and the id
     * is unused when a bitmap is given. The sticker fills mainLayout in both directions, is
     * appended to stickerViews and becomes the active sticker.
     */
    private void addSticker(int stickerDrawableId, Bitmap stickerBitmap) {
        StickerView stickerView = new StickerView(this);
        if(stickerBitmap == null)
        {
            stickerView.setImageResource(stickerDrawableId);
        }
        else
        {
            stickerView.setBitmap(stickerBitmap);
        }
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                mainLayout.removeView(stickerView);
            }

            @Override
            public void onTop(StickerView sticker) {
                // Moves the sticker to the end of stickerViews, and a sticker already last is left
                // alone. For example, [A, B, C] with onTop(A) becomes [B, C, A]. Only the list is
                // reordered, not the children of mainLayout.
                int current = stickerViews.indexOf(sticker);
                if(current == stickerViews.size() - 1) {
                    return;
                }
                View lastView = stickerViews.remove(current);
                stickerViews.add(stickerViews.size(), lastView);
            }

            @Override
            public void onEdit(StickerView stickerView1) {
                // Hands edit mode from the current sticker to the one being edited.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView1;
                stickerView1.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }

    /**
     * Runs the whole bitmap through createBitmap with a 1:1 scale matrix, so the result has the
     * input's size and pixels.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Type 1 mirrors top to bottom by scaling y by -1, and type 2 mirrors left to right by scaling
     * x by -1. Any other type returns null; for example, flipBitmap(b, 3) is null. onClick only
     * uses type 2.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, int flip_type) {
        Matrix matrix = new Matrix();
        switch (flip_type) {
            case 1:
                matrix.preScale(1.0f, -1);
                break;
            case 2:
                matrix.preScale(-1, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    /**
     * Restyles currentTextView, and does nothing when there is none. A null font keeps the current
     * typeface. The text is replaced only when color is not 0, so a color of 0 sets the text color
     * to 0 but leaves the text as it was.
     */
    public void updateTextStyle(int color, int backColor, Typeface font, String editText) {
        if (currentTextView != null) {
            currentTextView.setTextColor(color);
            if(font != null) {
                currentTextView.setTypeface(font);
            }
            currentTextView.setBackTextColor(backColor);
            if(color != 0) {
                currentTextView.setText(editText);
            }
        }
    }


    /**
     * A backColor of 0 leaves the view's own background color, and a color of 0 falls back to
     * white. The previous text view loses its selection before this one becomes currentTextView,
     * and the new view handles its own touches.
     */
    public void addTextView(int color, int backColor, Typeface font, String editText) {
        TextStickerView textView = new TextStickerView( this);
        textView.setText(editText);
        if(font != null) {
            textView.setTypeface(font);
        }
        if(backColor != 0) {
            textView.setBackTextColor(backColor);
        }
        if(color != 0) {
            textView.setTextColor(color);
        }
        else {
            textView.setTextColor(Color.WHITE);
        }
        this.clearCurrentTextFocus();
        textView.setOnTouchListener( textView);
        this.mainLayout.addView( textView);
        currentTextView = textView;
    }

    /**
     * Builds a GPUImage filter for the type and value through FilterTools and shows the filtered
     * result. workingBitmap is not replaced, so each call starts from the same base. For example,
     * moving from 30 to 40 shows contrast 40 on the base, not 30 and then 40 stacked.
     */
    public void applyContrast(FilterTools.FilterType filter, float value) {
        if (workingBitmap !=null) {
            Bitmap filteredBitmap ;
            GPUImage gpuImage = new GPUImage( this);
            gpuImage.setImage(workingBitmap);
            gpuImage.setFilter(FilterTools.createAdjustedFilter(this, filter, value));
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            setPreviewBitmap(filteredBitmap);
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same path as applyContrast but without a value, so picking a second effect replaces the
     * first on screen rather than adding to it.
     */
    public void applyEffect(FilterTools.FilterType filter) {
        if (workingBitmap !=null) {
            Bitmap filteredBitmap ;
            GPUImage gpuImage = new GPUImage( this);
            gpuImage.setImage(workingBitmap);
            gpuImage.setFilter(FilterTools.createFilter(this, filter));
            filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            setPreviewBitmap(filteredBitmap);
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes only what photoImage shows. workingBitmap and defaultBitmap are left untouched.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        photoImage.setImageBitmap(bitmap);
    }

    /**
     * Ends edit mode but keeps selectedSticker set, so a later setActiveSticker still switches it
     * off.
     */
    public void deselectSticker() {
        if(selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }
    /**
     * Maps each effect button id to a filter type, and effect_none shows defaultBitmap again. An
     * id name and its filter type do not always share a name; e_vintage maps to VIGNETTE, for
     * example. An id that matches no branch changes nothing, but the dialog still shows.
     */
    public void buttonClicked(View buttonView) {
        if (workingBitmap != null) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();

            if (buttonView.getId() == R.id.effect_none) {
                setPreviewBitmap(defaultBitmap);

            } else if (buttonView.getId() == R.id.e_amatorka) {
                applyEffect(FilterTools.FilterType.LOOKUP_AMATORKA);

            } else if (buttonView.getId() == R.id.e_colorbalance) {
                applyEffect(FilterTools.FilterType.COLOR_BALANCE);

            } else if (buttonView.getId() == R.id.e_contrast) {
                applyEffect(FilterTools.FilterType.CONTRAST);

            } else if (buttonView.getId() == R.id.e_emboss) {
                applyEffect(FilterTools.FilterType.EMBOSS);

            } else if (buttonView.getId() == R.id.e_exposure) {
                applyEffect(FilterTools.FilterType.EXPOSURE);

            } else if (buttonView.getId() == R.id.e_falsecolor) {
                applyEffect(FilterTools.FilterType.FALSE_COLOR);

            } else if (buttonView.getId() == R.id.e_gamma) {
                applyEffect(FilterTools.FilterType.GAMMA);

            } else if (buttonView.getId() == R.id.e_haze) {
                applyEffect(FilterTools.FilterType.HAZE);

            } else if (buttonView.getId() == R.id.e_hightlightshadow) {

                applyEffect(FilterTools.FilterType.LEVELS_FILTER_MIN);

            } else if (buttonView.getId() == R.id.e_hue) {
                applyEffect(FilterTools.FilterType.HUE);

            } else if (buttonView.getId() == R.id.e_kuwahra) {
                applyEffect(FilterTools.FilterType.KUWAHARA);

            }  else if (buttonView.getId() == R.id.e_monochrome) {
                applyEffect(FilterTools.FilterType.MONOCHROME);

            } else if (buttonView.getId() == R.id.e_posterize) {
                applyEffect(FilterTools.FilterType.POSTERIZE);

            } else if (buttonView.getId() == R.id.e_saturation) {
                applyEffect(FilterTools.FilterType.SATURATION);

            } else if (buttonView.getId() == R.id.e_sepia) {
                applyEffect(FilterTools.FilterType.SEPIA);

            } else if (buttonView.getId() == R.id.e_sharpness) {
                applyEffect(FilterTools.FilterType.SHARPEN);

            } else if (buttonView.getId() == R.id.e_tonecurve) {
                applyEffect(FilterTools.FilterType.TONE_CURVE);

            }else if (buttonView.getId() == R.id.e_vintage) {
                applyEffect(FilterTools.FilterType.VIGNETTE);
            }
            // The dialog is dismissed after a fixed one second on this thread's looper, not when
            // the filter finishes.
            Handler handler = new Handler();
            handler.postDelayed(() -> dismissProgress(), 1000L);
        } else {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the dialog opened by the latest buttonClicked call.
     */
    private void dismissProgress()
    {
        progressDialog.dismiss();
    }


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
     * Only RESULT_OK results are handled, and every such result goes through the helper's
     * handleActivityResult. The gallery icon is reset to unselected for every result, OK or not.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode,  Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            ImageHelper.getInstance(this).handleActivityResult(requestCode, resultCode, intent, this, new l8.b_2() {

                @Override
                public void a( Throwable error,   l8.j_2 source) {
                    error.printStackTrace();
                }

                @Override
                public void c( l8.i_2[] imageFiles,   l8.j_2 source) {
                    // An empty array shows image_not_found. When several files arrive, only the
                    // first is used.
                    if (imageFiles.length > 0) {
                        if (requestCode == ImageHelper.REQUEST_PICK_GALLERY) {
                            imageUri = Uri.fromFile(imageFiles[0].a()).toString();

                            if (imageUri != null) {
                                // setProgress calls the seek bar listeners when the value changes,
                                // so brightness and contrast are also reset to 0. The color filter
                                // is cleared and contrast is reapplied to the old base before
                                // loadImage replaces it.
                                brightnessSeekBar.setProgress(0);
                                contrastSeekBar.setProgress(0);
                                loadImage();
                            }
                        }
                    } else {
                        Toast.makeText(EditSingleFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void b( l8.j_2 source) {

                }
            });
            if (requestCode == 27 && resultCode == RESULT_OK)
            {
                ArrayList<Uri> mPaths =  intent.getParcelableArrayListExtra( "intent_path");
                // Only the first URI is used. Glide shows it in photoImage at once, and loadImage
                // then decodes it into the bitmap fields.
                if (mPaths.size() > 0) {
                    Uri uri = mPaths.get(0);
                    imageUri = uri.toString();

                    if (imageUri != null) {
                        brightnessSeekBar.setProgress(0);
                        contrastSeekBar.setProgress(0);

                        Glide.with(this)
                                .load(imageUri)
                                .into(photoImage);
                        loadImage();
                    }
                }
            }
        }
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
    }

    /**
     * Pushes the saved brightness and contrast back into the seek bars, whose listeners rerun when
     * the value differs. Nothing is restored before a photo bitmap exists.
     */
    public void restoreSliders() {
        deselectSticker();
        if (workingBitmap != null) {
            brightnessSeekBar.setProgress(brightness);
            contrastSeekBar.setProgress(contrast);
        }
    }
    /**
     * Lists sticker drawables by resource name. Tapping one adds that drawable as a new sticker on
     * the canvas.
     */
    public class DrawableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> drawableNames;
        DrawableAdapter( ArrayList <String>names) {
            this.drawableNames = names;
        }

        @Override
        public int getItemCount() {
            return this.drawableNames.size();
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof DrawableHolder) {
                DrawableHolder drawableHolder = (DrawableHolder)holder;
                // Resolves the name the same way as getDrawableId, then loads the drawable by its
                // id.
                int id = getResources().getIdentifier( getPackageName() + ":drawable/" + this.drawableNames.get(position), null, null);
                Glide.with(getActivity()).load(id).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady( Drawable arg0,  Object model,  Target<Drawable> target,  DataSource dataSource, boolean isFirstResource) {
                        drawableHolder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed( GlideException arg0,  Object model,  Target<Drawable> target,  boolean isFirstResource) {
                        drawableHolder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(drawableHolder.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new DrawableHolder(view);
        }

        class DrawableHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ProgressBar progress;

             DrawableHolder( View view) {
                super(view);
                this.image  = view.findViewById(R.id.img_display);
                this.progress  = view.findViewById(R.id.progressbar);
                this.image.setOnClickListener((v) -> onImageClicked(v));
            }

            private void onImageClicked( View view) {
                DrawableAdapter adapter = DrawableAdapter.this;
                // Looks up the drawable id again from the tapped row's name and passes no bitmap,
                // so the sticker uses the drawable.
                getActivity().addSticker(getActivity().getDrawableId(adapter.drawableNames.get(this.getAdapterPosition())), null);
            }
        }

        final EditSingleFrameActivity getActivity() {
            return EditSingleFrameActivity.this;
        }
    }

    /**
     * Adds TextEditorFragment into fl_texteditorfragment and onto the back stack, so the
     * popBackStack in enterFullscreen removes it. The text tool passes false, and openTextEditor
     * passes true when an existing text is edited.
     */
    private void showTextEditor(boolean draggable) {

        TextEditorFragment textEditFragment = TextEditorFragment.newInstance( draggable);
        this.getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, textEditFragment).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

        /**
         * Every tool tap first ends sticker edit mode. The brightness and flip tools need a loaded
         * workingBitmap and only show a toast otherwise.
         */
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            this.deselectSticker();
        switch(v.getId()) {
                case R.id.llbrightness:
                    if (workingBitmap != null) {

                        // Passes the panel, not the tapped button, because highlightTool matches
                        // the brightness tool by adjustLayout.
                        this.highlightTool(adjustLayout);
                        this.hideView(frameRecycler);
                        this.hideView(bottomLayout);
                        this.hideView(this.effectsScroll);
                        this.toggleSubOptions(adjustLayout, brightnessIcon);
                        // Reopens the sliders at the last saved values. The contrast listener then
                        // re-renders if the value differs.
                        brightnessSeekBar.setProgress(brightness);
                        contrastSeekBar.setProgress(contrast);
                    } else {
                        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.llfilter:
                    this.highlightTool( this.effectsLayout);
                    this.hideView(frameRecycler);
                    this.hideView(bottomLayout);
                    this.hideView(adjustLayout);
                    this.toggleSubOptions(effectsScroll, effectsIcon);
                    break;
                case R.id.lltext:
                    this.highlightTool( this.textLayout);
                    this.hideView( frameRecycler);
                    this.hideView( bottomLayout);
                    this.hideView( adjustLayout);
                    this.hideView( effectsScroll);
                        this.showTextEditor(false);
                    break;
                case R.id.llflip:
                    if (workingBitmap != null) {
                    // Flips the bitmap currently shown, which can carry an effect or contrast.
                    // That flipped bitmap becomes workingBitmap, the base for later filters, while
                    // defaultBitmap is left unflipped.
                    Bitmap shownBitmap = ((BitmapDrawable) photoImage.getDrawable()).getBitmap();
                    photoImage.setImageBitmap(flipBitmap(shownBitmap, 2));
                    workingBitmap = ((BitmapDrawable) photoImage.getDrawable()).getBitmap();

                    this.hideView( effectsScroll);
                    this.hideView( bottomLayout);
                    this.hideView( adjustLayout);
                    this.hideView( frameRecycler);
                    this.highlightTool( flipLayout);
                } else {
                        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.llsticker:
                    this.highlightTool( this.stickerLayout);
                    this.hideView( frameRecycler);
                    this.hideView( effectsScroll);
                    this.hideView( adjustLayout);
                    this.toggleSubOptions(bottomLayout, stickerIcon);
                    break;
                case R.id.llframe:
                    this.highlightTool( this.frameLayout);
                    this.hideView( effectsScroll);
                    this.hideView( bottomLayout);
                    this.hideView( adjustLayout);
                    this.toggleSubOptions(frameRecycler, frameToolIcon);
                    break;
                case R.id.llgallery:
                    this.highlightTool( this.galleryLayout);
                    this.hideView( frameRecycler);
                    this.hideView( bottomLayout);
                    this.hideView( effectsScroll);
                    this.hideView( adjustLayout);
                    // Closes every panel before the permission check, which may open the picker.
                    this.checkPermissionAndPickImage();
                    break;
            }

    }

    /**
     * Shows a hidden panel or hides a visible one with the slide animations. On hide, it resets
     * the matching tool to unselected; only the brightness, effects, sticker and frame icons are
     * handled here.
     */
    private void toggleSubOptions(View selectedSubView, View selectedTool) {
        if(selectedSubView.getVisibility() == View.VISIBLE) {
            selectedSubView.startAnimation(createHideAnimation());
            selectedSubView.setVisibility(View.GONE);

            if (selectedTool == brightnessIcon) {
               brightnessIcon.setImageResource(R.drawable.unselectedadjust);
                this.brightnessText.setTextColor(getResources().getColor(R.color.white));
            }
            else if (selectedTool == effectsIcon) {
                effectsIcon.setImageResource(R.drawable.unselectedeffect);
                this.effectsText.setTextColor(getResources().getColor(R.color.white));
            }
            else if (selectedTool == stickerIcon) {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                this.stickerText.setTextColor(getResources().getColor(R.color.white));
            }
            else if (selectedTool == frameToolIcon) {
                this.frameToolIcon.setImageResource(R.drawable.unselectedframe);
                this.frameText.setTextColor(getResources().getColor(R.color.white));
            }
        }
        else {
            selectedSubView.startAnimation(createShowAnimation());
            selectedSubView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * These four getters return the style stored by saveTextState.
     */
    public String getTextString() {
        return textString;
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getBackTextColor() {
        return backTextColor;
    }
    /**
     * Slides a panel in from one parent width to the right to its place over 500 ms, accelerating;
     * y does not move.
     */
    private Animation createShowAnimation() {
        TranslateAnimation anim = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }
    /**
     * The reverse of createShowAnimation: it slides from the panel's place to one parent width to
     * the right over 500 ms.
     */
    private Animation createHideAnimation() {
        TranslateAnimation anim = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts as back, and next closes every panel before saving. Any other item is consumed
     * with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        int id = mItem.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.next) {
                this.hideView( frameRecycler);
                this.hideView( adjustLayout);
                this.hideView( bottomLayout);
                this.hideView( effectsScroll);
                this.saveFinalImage();

            }
            return true;
        } else {
            onBackPressed();
            return true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field, so it does not keep this screen's text view after the activity
        // is destroyed.
        currentTextView = null;
    }

    /**
     * Closes one layer per press in a fixed order: adjust panel, effects, stickers, frame list,
     * then the text editor fragment. Only when none is open does it leave the screen. For example,
     * with effects open and the editor showing, the first press hides effects and the second pops
     * the editor.
     */
    @Override
    public void onBackPressed() {
        this.highlightTool(null);
        Fragment textEditorFragment = this.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        if(adjustLayout.getVisibility() == View.VISIBLE) {
            this.hideView(adjustLayout);
        }
        else if(effectsScroll.getVisibility() == View.VISIBLE) {
            this.hideView(effectsScroll);
        }
        else if(bottomLayout.getVisibility() == View.VISIBLE) {
            this.hideView(bottomLayout);
        }
        else if(frameRecycler.getVisibility() == View.VISIBLE) {
            this.hideView(frameRecycler);
        }
        else if (textEditorFragment instanceof TextEditorFragment) {
            this.enterFullscreen();
        } else {
            currentTextView = null;
            super.onBackPressed();
        }
    }

    /**
     * Adds the fullscreen window flag and pops the newest back stack entry, which is the text
     * editor added by showTextEditor.
     */
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }
    /**
     * Removes the current text view from the canvas and clears the reference. It does nothing when
     * there is none.
     */
    public void removeTextView() {
            TextStickerView textView = currentTextView;
            if(textView != null) {
                mainLayout.removeView(textView);
                currentTextView = null;
            }
    }



    /**
     * Stores the current text view's style before opening the editor in edit mode, so the getters
     * already hold it when the editor starts. It does nothing when there is no current text.
     */
    public void openTextEditor() {
        if(currentTextView != null) {
            this.saveTextState(currentTextView.getTextColor(), currentTextView.getBackTextColor(), currentTextView.getTypeface(), currentTextView.getText());
            this.showTextEditor(true);
        }
    }


    /**
     * Stores the rendered canvas bitmap off the UI thread, then leads on to the next screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {

        private SaveFrameTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
           try {

               // Clears the application bitmap cache, then stores the bitmap under "FrameFinal".
               // Any exception makes the result false.
               PhotoFrameApplication.getInstance().clearBitmapCache();
               PhotoFrameApplication.getInstance().putBitmap("FrameFinal",  bitmaps[0]);
               return true;
            } catch (Exception ex) {
           }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // openEditFrame is reached when no ad is available and from callbacks
            // onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent, so moving on
            // does not depend on the ad. Callback onAdShowedFullScreenContent does nothing.
            InterstitialAdManager.getInstance().showAd(EditSingleFrameActivity.this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onAdUnavailable() {
                    openEditFrame();
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            openEditFrame();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            openEditFrame();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                    // The content callback is set before show, so a dismissal or a failure to show
                    // reaches openEditFrame.
                    interstitialAd.show(EditSingleFrameActivity.this);
                }
            });

        }
    }
}
