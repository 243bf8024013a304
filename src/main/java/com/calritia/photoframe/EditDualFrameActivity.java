/*
 * Builds a two-photo picture: the user places two photos into a frame image, edits them, and
 * renders the result to a bitmap. onCreate loads the frame named by the Drawable extra into
 * ivFrame, shows the add-photo markers chosen by the dir code, and starts listening to the
 * database frame list. Tapping a slot through selectImageOne or selectImageTwo sets
 * selectedImageIndex, and most later steps read that index: image loading, sliders, effects and
 * flips. Stickers and text views are added as children of rlMain. The next menu item draws rlMain
 * into a bitmap, caches it under FrameFinal, shows an interstitial and then opens
 * EditFrameActivity.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.calritia.dual.photo.frame.R;

import gallery.ColorFilterHelper;
import gallery.SpacingDecoration;
import gallery.TextEditorFragment;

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
import utils.ImageHelper;
import utils.MultiTouchListener;

/**
 * Activity for the dual frame editor. As the OnClickListener, it serves the seven tool layouts
 * wired up in onCreate.
 */
public class EditDualFrameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last brightness slider position for photo one. BrightnessSeekBarListener writes it, and it
     * is pushed back to the slider whenever photo one is selected again.
     */
    int brightness1;
    /**
     * Frames from the database, newest key first. It is null until the first onDataChange and is
     * replaced as a whole on every later change.
     */
    private ArrayList<ModelFrame> frames;
    /**
     * typeface, textColor, text and backTextColor hold the snapshot taken by openTextEditor. They
     * are read back through the getters near the end of the class.
     */
    Typeface typeface;
    /**
     * String form of the last picked image URI. onActivityResult sets it just before
     * loadImageFromUri reads it.
     */
    private String imageUri;
    int textColor;
    private HorizontalScrollView scrollEffects;
    private ImageView photo1View;
    private ImageView photo2View;
    private LinearLayout bottomLayout;
    private RecyclerView frameListRecycler;
    /**
     * Most recently added text sticker. It is static, so it outlives this instance until onDestroy
     * or the last back press clears it. Text editing and removal act on this view alone.
     */
    public static TextStickerView currentTextView;
    String text;
    private RelativeLayout llAdjust;
    /**
     * Static marker of the current editor kind, set to "dual" at the end of onCreate.
     */
    public static String frameType;
    private LinearLayout textLayout;
    /**
     * Last bitmap delivered by loadImageFromUri, shown as is in the selected photo view.
     */
    private Bitmap loadedBitmap;
    /**
     * Source for contrast and effects on photo one. It is set on load and replaced by each flip. A
     * null value means no photo yet, and most tools check that before acting.
     */
    private Bitmap image1Original;
    private Bitmap image2Original;
    /**
     * Photo one as loaded, kept apart from image1Original. The None effect puts it back on screen,
     * and flips do not change it.
     */
    private Bitmap image1Base;
    private Bitmap image2Base;
    private ImageView topOverlay1;
    private ImageView topOverlay2;
    private ImageView rightOverlay1;
    private ImageView rightOverlay2;
    private ImageView leftOverlay1;
    private ImageView leftOverlay2;
    private ImageView centerOverlay2;
    private ImageView centerOverlay1;
    private ImageView bottomOverlay1;
    private ImageView bottomOverlay2;
    int backTextColor;
    private String frameUrl;
    /**
     * -1 until a slot is tapped, then 1 or 2. Sliders, effects and loading write to photo one only
     * for 1; any other value, the initial -1 included, goes to photo two.
     */
    private int selectedImageIndex = -1;
    private FirebaseAnalytics firebaseAnalytics;
    int brightness2;
    private LinearLayout galleryLayout;
    /**
     * Sticker currently in edit mode. deselectSticker turns its edit mode off but keeps the
     * reference, so the next setActiveSticker or onEdit still has it.
     */
    private StickerView activeSticker;
    /**
     * Stickers on the canvas in list order. onTop moves an entry to the end and onDelete removes
     * it.
     */
    private ArrayList<View> stickerList;
    private SeekBar seekbarBrightness;
    /**
     * Slot layout code for the starting frame. onCreate replaces the default with the dir extra
     * before the frame finishes loading.
     */
    private String frameDir = "c";
    private LinearLayout stickerLayout;
    private ImageView ivframetools;
    private LinearLayout adjustLayout;
    private ImageView textLayout1;
    private ImageView adjustLayout1;
    private RelativeLayout rlMain;
    private ImageView ivFrame;
    private ImageView flipLayout1;
    ProgressBar progressBarmain;
    private LinearLayout flipLayout;
    private ImageView galleryIcon;
    private ImageView effectsLayout1;

    private LinearLayout filterLayout;
    private ImageView stickerLayout1;
    private SeekBar seekbarContrast;
    ProgressDialog mProgressDialog;
    private TextView txt_frame;
    private TextView txt_gallery;
    private TextView txt_flips;
    private TextView txt_brightness;
    private TextView txt_sticker;
    private TextView txt_text;
    private TextView txt_effects;
    /**
     * True while a tap on slot one should ask for an image. It is cleared when the request starts
     * and again on a successful load, and set back on a failed pick while the slot is still empty.
     */
    private boolean needsImage1Setup = true;
    private boolean needsImage2Setup = true;

    public void selectImageOne() {
        // The index is set before the sliders move, because setProgress can run the slider
        // listeners, and they use the index to pick which slot to write.
        selectedImageIndex = 1;
        deselectSticker();
        // Only a loaded photo has meaningful stored slider values, so an empty slot leaves the
        // sliders where they are.
        if (image1Original != null) {
            seekbarBrightness.setProgress(brightness1);
            seekbarContrast.setProgress(contrast1);
        }

        // First tap on an empty slot: close every panel, clear the highlights and request an
        // image. The flag is cleared at once, so another tap while the request is open does not
        // start a second one.
        if (needsImage1Setup) {
            hideView(frameListRecycler);
            hideView(scrollEffects);
            hideView(bottomLayout);
            hideView(llAdjust);
            resetToolHighlights(null);
            checkPermissionsAndPickImage();
            needsImage1Setup = false;
        }
    }

    /**
     * Mirror of selectImageOne for slot two, using brightness2, contrast2 and needsImage2Setup.
     */
    public void selectImageTwo() {
        selectedImageIndex = 2;
        deselectSticker();
        if (image2Original != null) {
            seekbarBrightness.setProgress(brightness2);
            seekbarContrast.setProgress(contrast2);
        }

        if (needsImage2Setup) {
            hideView(frameListRecycler);
            hideView(scrollEffects);
            hideView(bottomLayout);
            hideView(llAdjust);
            resetToolHighlights(null);
            checkPermissionsAndPickImage();
            needsImage2Setup = false;
        }
    }

    int contrast1;
    int contrast2;

    private LinearLayout frameLayout;

    /**
     * Adds a sticker that fills rlMain. It is built from the drawable resId when bitmap is null,
     * otherwise from bitmap. The new sticker joins stickerList and takes edit mode from any
     * earlier sticker.
     */
    private void addSticker(int resId, Bitmap bitmap) {
        StickerView sticker = new StickerView(this);

        if (bitmap == null) {
            sticker.setImageResource(resId);
        } else {
            sticker.setBitmap(bitmap);
        }

        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Drops the sticker from both the list and the canvas, so neither keeps a
                // reference to it.
                stickerList.remove(sticker);
                rlMain.removeView(sticker);
            }

            @Override
            public void onTop(StickerView topSticker) {
                // Moves the sticker to the end of stickerList; only the list order changes here,
                // not the child order in rlMain. Example: with [A, B, C], onTop(A) removes index 0
                // and appends, giving [B, C, A]. A sticker that is already last stays where it is.
                int index = stickerList.indexOf(topSticker);
                if (index != stickerList.size() - 1) {
                    StickerView lastSticker = (StickerView) stickerList.remove(index);
                    stickerList.add(stickerList.size(), lastSticker);
                }
            }

            @Override
            public void onEdit(StickerView editedSticker) {
                // Passes edit mode from the current active sticker to the one being edited, so
                // only one sticker is in edit mode at a time.
                activeSticker.setInEdit(false);
                activeSticker = editedSticker;
                activeSticker.setInEdit(true);
            }
        });

        // MATCH_PARENT in both directions, so each sticker view covers the whole canvas, and
        // rlMain's size sets its bounds.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlMain.addView(sticker, layoutParams);
        stickerList.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * While requestPermissions runs, isAdReady is false. It is set back to true only when that
     * call returns false. When it returns true, the picker is not opened here. Below API 29
     * with storage access, the picker opens directly.
     */
    private void checkPermissionsAndPickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // hasStorageAccess asks the same ImageHelper instance that makes the request below, so
            // the check and the request agree.
            if (!hasStorageAccess()) {
                PhotoFrameApplication.isAdReady = false;
                if (ImageHelper.getInstance(this).requestPermissions(this)) {
                    return;
                }
                PhotoFrameApplication.isAdReady = true;
            }
        } else {
            PhotoFrameApplication.isAdReady = false;
            if (ImageHelper.getInstance(this).requestPermissions(this)) {
                return;
            }
            PhotoFrameApplication.isAdReady = true;
        }
        openImagePicker();
    }

    private boolean hasStorageAccess() {
        return ImageHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * Both colour arguments resolve R.color.colorAccent against the application context. The rest
     * of the chain passes fixed literals.
     */
    private void openImagePicker() {
        l6.b_2.e(this).d(new n6.a_2()).i(false)
                .j(1).k(1).l(4).b(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), false).d(Color.parseColor("#ffffff")).e(2, 4).g(false).h(false).m(false).f("All").c("Image Library").o("Do not select more then one").p("Nothing Selected").n();
    }

    /**
     * Turns off edit mode on the previous sticker before the new one takes it, so at most one
     * sticker is in edit mode.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * A fresh adapter wraps the current frames list. Only onDataChange calls this, once per
     * database update.
     */
    private void setupFrameList() {
        FrameAdapter adapter = new FrameAdapter(this.frames);
        frameListRecycler.setAdapter(adapter);
    }

    /**
     * Reverses in place. loadFrames uses it to put the last key first.
     */
    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }

    /**
     * Turns off edit mode but keeps activeSticker set, so onEdit and setActiveSticker can still
     * reach it.
     */
    public void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Opens the next screen tagged with Category "Dual". The rendered image is not placed in the
     * Intent; it travels through the application bitmap cache under FrameFinal.
     */
    private void openEditFrameActivity() {
        resetToolHighlights(null);
        Intent intent = new Intent(this, EditFrameActivity.class);
        intent.putExtra("Category", "Dual");
        startActivity(intent);
    }

    /**
     * Returning false leaves the touch unconsumed. The only effect here is ending sticker edit
     * mode.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        deselectSticker();
        return false;
    }
    /**
     * Centres rlMain at the given pixel size and records that size in PhotoFrameApplication, so
     * the next screen can read the canvas dimensions there.
     */
    private void resizeCanvas(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.rlMain.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.width = width;
        layoutParams.height = height;

        PhotoFrameApplication.getInstance().setDimensions(width, height);

        this.rlMain.setLayoutParams(layoutParams);
        this.rlMain.requestLayout();
    }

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
                // The cache is cleared before the new frame is stored. An exception in either step
                // makes the task return false.
                PhotoFrameApplication.getInstance().clearBitmapCache();
                PhotoFrameApplication.getInstance().putBitmap("FrameFinal", bitmaps[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Every ad outcome ends in openEditFrameActivity: no ad available, a failed show, or a
            // dismissal. Showing the ad does not navigate by itself.
            InterstitialAdManager.getInstance().showAd(EditDualFrameActivity.this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onAdUnavailable() {
                    EditDualFrameActivity.this.openEditFrameActivity();
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            EditDualFrameActivity.this.openEditFrameActivity();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            EditDualFrameActivity.this.openEditFrameActivity();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                    ad.show(EditDualFrameActivity.this);
                }
            });
        }
    }

    /**
     * Renders rlMain to a bitmap and hands it to SaveFrameTask. Sticker edit mode and text
     * selection are turned off first, so the render shows both in their deselected state.
     */
    private void saveFinalFrame() {
        deselectSticker();
        deselectText();
        rlMain.setDrawingCacheEnabled(true);

        // The drawing cache only supplies the current size. rlMain is pinned to that size so the
        // layout and the new bitmap agree. Example: a 1080 x 1080 canvas gives a 1080 x 1080
        // ARGB_8888 bitmap of 4,665,600 bytes.
        Bitmap drawingCache = rlMain.getDrawingCache();
        int width = drawingCache.getWidth();
        int height = drawingCache.getHeight();
        resizeCanvas(width, height);
        System.gc();
        try {
            Bitmap outputBitmap = Bitmap.createBitmap(
                    rlMain.getLayoutParams().width,
                    rlMain.getLayoutParams().height,
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(outputBitmap);
            // Lays rlMain out at its current bounds before drawing it into the bitmap's canvas.
            rlMain.layout(rlMain.getLeft(), rlMain.getTop(), rlMain.getRight(), rlMain.getBottom());
            rlMain.draw(canvas);
            new SaveFrameTask().execute(outputBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-size bitmap from original with a 1 x 1 scale, so width and height match the
     * source; filtering is on.
     */
    public static Bitmap cloneBitmap(Bitmap original) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Type 1 mirrors top to bottom and type 2 left to right; any other type returns null. Example:
     * a 640 x 480 image with type 2 stays 640 x 480, and a pixel at x = 0 moves to x = 639. The
     * flip tool in onClick passes 2.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Looks up a drawable by name in this package. Resources.getIdentifier returns 0 when no such
     * drawable exists.
     */
    private int getDrawableId(String resourceName) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + resourceName, null, null);
    }

    /**
     * Slides a view in from one parent width to the right over 500 ms, speeding up as it goes.
     */
    private Animation createSlideInAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Reverse of the slide-in: from its place to one parent width to the right over 500 ms.
     */
    private Animation createSlideOutAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Slides panel out if it is visible, otherwise in. On closing, toolLayout's icon and label go
     * back to unselected; only the adjust, filter, sticker and frame tools are handled. The
     * highlight on opening is set by the caller through resetToolHighlights.
     */
    private void toggleToolPanel(View panel, View toolLayout) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);

            if (toolLayout == adjustLayout) {
                adjustLayout1.setImageResource(R.drawable.unselectedadjust);
                txt_brightness.setTextColor(getResources().getColor(R.color.white));
            } else if (toolLayout == filterLayout) {
                effectsLayout1.setImageResource(R.drawable.unselectedeffect);
                txt_effects.setTextColor(getResources().getColor(R.color.white));
            } else if (toolLayout == stickerLayout) {
                stickerLayout1.setImageResource(R.drawable.unselectedsticker);
                txt_sticker.setTextColor(getResources().getColor(R.color.white));
            } else if (toolLayout == frameLayout) {
                ivframetools.setImageResource(R.drawable.unselectedframe);
                txt_frame.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            panel.startAnimation(createSlideInAnimation());
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view is animated and set GONE. GONE or INVISIBLE views are left alone, so
     * callers can hide every panel without checking first.
     */
    private void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * isEdit is true when opened from openTextEditor and false from the text tool.
     */
    private void showTextEditorFragment(boolean isEdit) {
        // Each call adds a new fragment into fl_texteditorfragment with its own back stack entry.
        // closeTextEditor and the back key pop that entry.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(isEdit)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * Puts all seven tool icons and labels into their unselected, white state. If selectedTool
     * matches a tool, that tool then gets its selected icon and a yellow label. Null or any other
     * view leaves all seven unselected.
     */
    private void resetToolHighlights(View selectedTool) {
        adjustLayout1.setImageResource(R.drawable.unselectedadjust);
        effectsLayout1.setImageResource(R.drawable.unselectedeffect);
        stickerLayout1.setImageResource(R.drawable.unselectedsticker);
        ivframetools.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipLayout1.setImageResource(R.drawable.unselectedflip);
        textLayout1.setImageResource(R.drawable.unselectedtext);
        txt_frame.setTextColor(getResources().getColor(R.color.white));
        txt_gallery.setTextColor(getResources().getColor(R.color.white));
        txt_flips.setTextColor(getResources().getColor(R.color.white));
        txt_brightness.setTextColor(getResources().getColor(R.color.white));
        txt_sticker.setTextColor(getResources().getColor(R.color.white));
        txt_text.setTextColor(getResources().getColor(R.color.white));
        txt_effects.setTextColor(getResources().getColor(R.color.white));

        if (selectedTool != null) {
            if (selectedTool == flipLayout) {
                flipLayout1.setImageResource(R.drawable.selectedflip);
                txt_flips.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == llAdjust) {
                adjustLayout1.setImageResource(R.drawable.selectedadjust);
                txt_brightness.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == filterLayout) {
                effectsLayout1.setImageResource(R.drawable.selectedeffect);
                txt_effects.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == stickerLayout) {
                stickerLayout1.setImageResource(R.drawable.selectedsticker);
                txt_sticker.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == frameLayout) {
                ivframetools.setImageResource(R.drawable.selectedframe);
                txt_frame.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == galleryLayout) {
                galleryIcon.setImageResource(R.drawable.selectedgallery);
                txt_gallery.setTextColor(getResources().getColor(R.color.yellow));
            } else if (selectedTool == textLayout) {
                textLayout1.setImageResource(R.drawable.selectedtext);
                txt_text.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
    }

    public void loadFrames() {
        // Subscribes to the dual frame node ordered by key. The listener stays attached, so every
        // later change rebuilds frames and the adapter. A cancellation is ignored, and the list
        // then stays as it was.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(ImageHelper.DUAL_FRAMES_PATH).orderByKey().addValueEventListener(new ValueEventListener() {
            public void onCancelled(DatabaseError databaseError) {
            }

            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // A new list on every call, so an update replaces the earlier frames rather than
                // adding to them.
                EditDualFrameActivity.this.frames = new ArrayList<>();
                List<ModelFrame> list = new ArrayList<>();
                for (com.google.firebase.database.DataSnapshot modelFrame : dataSnapshot.getChildren()) {
                    list.add(modelFrame.getValue(ModelFrame.class));
                }
                // Keys arrive in ascending order and are reversed. Example: keys f1, f2, f3 are
                // shown as f3, f2, f1. An empty node gives an empty list and an adapter with no
                // items.
                if (list.size() > 0) {
                    EditDualFrameActivity.this.reverseList(list);
                    EditDualFrameActivity.this.frames.addAll(list);
                }
                EditDualFrameActivity.this.setupFrameList();
            }
        });
    }

    /**
     * Brightness is applied as a colour filter on the view, not by rewriting the bitmap, so it
     * sits on top of any contrast or effect result shown in the view.
     */
    class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        BrightnessSeekBarListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The slider value is saved per slot so selectImageOne, selectImageTwo and the adjust
            // tool can restore it. Any index other than 1 writes to photo two.
            if (selectedImageIndex == 1) {
                brightness1 = progress;
                photo1View.setColorFilter(ColorFilterHelper.brightness(progress));
            } else {
                brightness2 = progress;
                photo2View.setColorFilter(ColorFilterHelper.brightness(progress));
            }
        }
    }

    /**
     * Contrast re-renders the slot's original bitmap through applyAdjustedFilter. The filtered
     * result replaces the image in the view.
     */
    class ContrastSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        ContrastSeekBarListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A null original for the chosen slot still stores the value; applyAdjustedFilter then
            // shows the toast instead of rendering.
            if (selectedImageIndex == 1) {
                contrast1 = progress;
                applyAdjustedFilter(FilterTools.FilterType.CONTRAST, progress, image1Original);
            } else {
                contrast2 = progress;
                applyAdjustedFilter(FilterTools.FilterType.CONTRAST, progress, image2Original);
            }
        }

    }

    /**
     * Each call starts from originalImage, so values do not stack: moving to 40 and then 60 shows
     * the original rendered at 60. A new GPUImage is made per call. A null original gives a toast
     * and no change.
     */
    public void applyAdjustedFilter(FilterTools.FilterType filterType, float intensity, Bitmap originalImage) {
        if (originalImage != null) {
            GPUImage imageFilter = new GPUImage(this);
            imageFilter.setImage(originalImage);
            imageFilter.setFilter(FilterTools.createAdjustedFilter(this, filterType, intensity));
            setEffectBitmap(imageFilter.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders a preset over the selected slot's original. A second preset replaces the first
     * rather than adding to it, because both start from the same original.
     */
    public void applyFilter(FilterTools.FilterType filterType) {
        GPUImage imageFilter;
        if (selectedImageIndex == 1) {
            if (image1Original != null) {
                imageFilter = new GPUImage(this);
                imageFilter.setImage(image1Original);
                imageFilter.setFilter(FilterTools.createFilter(this, filterType));
                setEffectBitmap(imageFilter.getBitmapWithFilterApplied());
            } else {
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (image2Original != null) {
                imageFilter = new GPUImage(this);
                imageFilter.setImage(image2Original);
                imageFilter.setFilter(FilterTools.createFilter(this, filterType));
                setEffectBitmap(imageFilter.getBitmapWithFilterApplied());
            } else {
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Index 1 targets photo one; every other value targets photo two, matching the slider
     * listeners.
     */
    private void setEffectBitmap(Bitmap bitmap) {
        if (selectedImageIndex == 1) {
            this.photo1View.setImageBitmap(bitmap);
        } else {
            this.photo2View.setImageBitmap(bitmap);
        }
    }

    /**
     * Click handler for the effect buttons. It needs a slot selected, and the second test accepts
     * a photo in either slot; applyFilter checks the selected slot's own photo again.
     */
    public void buttonClicked(View view) {
        if (selectedImageIndex != 1 && selectedImageIndex != 2) {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        } else if (image1Original == null && image2Original == null) {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the filter runs on this thread and is closed by a timer,
            // not by the end of the work.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Applying Effect");
            mProgressDialog.show();
            FilterTools.FilterType filterType = null;
            if (view.getId() == R.id.effect_none) {
                // None restores the slot's base bitmap, which is the image as loaded and before
                // any flip.
                setEffectBitmap(selectedImageIndex == 1 ? image1Base : image2Base);
            } else if (view.getId() == R.id.e_amatorka) {
                filterType = FilterTools.FilterType.LOOKUP_AMATORKA;
            } else if (view.getId() == R.id.e_colorbalance) {
                filterType = FilterTools.FilterType.COLOR_BALANCE;
            } else if (view.getId() == R.id.e_contrast) {
                filterType = FilterTools.FilterType.CONTRAST;
            } else if (view.getId() == R.id.e_emboss) {
                filterType = FilterTools.FilterType.EMBOSS;
            } else if (view.getId() == R.id.e_exposure) {
                filterType = FilterTools.FilterType.EXPOSURE;
            } else if (view.getId() == R.id.e_falsecolor) {
                filterType = FilterTools.FilterType.FALSE_COLOR;
            } else if (view.getId() == R.id.e_gamma) {
                filterType = FilterTools.FilterType.GAMMA;
            } else if (view.getId() == R.id.e_haze) {
                filterType = FilterTools.FilterType.HAZE;
            } else if (view.getId() == R.id.e_hightlightshadow) {
                filterType = FilterTools.FilterType.LEVELS_FILTER_MIN;
            } else if (view.getId() == R.id.e_hue) {
                filterType = FilterTools.FilterType.HUE;
            } else if (view.getId() == R.id.e_kuwahra) {
                filterType = FilterTools.FilterType.KUWAHARA;
            } else if (view.getId() == R.id.e_monochrome) {
                filterType = FilterTools.FilterType.MONOCHROME;
            } else if (view.getId() == R.id.e_posterize) {
                filterType = FilterTools.FilterType.POSTERIZE;
            } else if (view.getId() == R.id.e_saturation) {
                filterType = FilterTools.FilterType.SATURATION;
            } else if (view.getId() == R.id.e_sepia) {
                filterType = FilterTools.FilterType.SEPIA;
            } else if (view.getId() == R.id.e_sharpness) {
                filterType = FilterTools.FilterType.SHARPEN;
            } else if (view.getId() == R.id.e_tonecurve) {
                filterType = FilterTools.FilterType.TONE_CURVE;
            } else if (view.getId() == R.id.e_vintage) {
                filterType = FilterTools.FilterType.VIGNETTE;
            }
            // "None" and unknown buttons apply no filter
            if (filterType != null) {
                applyFilter(filterType);
            }
            // new Handler() binds to the current thread's looper, so the dismissal runs there 1000
            // ms after the click.
            new Handler().postDelayed(() -> dismissProgressDialog(), 1000);
        }
    }

    /**
     * Dismisses whichever dialog the last click created, because mProgressDialog is replaced on
     * each click.
     */
    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * Copies the current text sticker's colours, typeface and text into fields that the getters
     * expose, then opens the editor in edit mode. With no current text, nothing happens.
     */
    public void openTextEditor() {
        if (currentTextView != null) {
            storeTextState(currentTextView.getTextColor(), currentTextView.getBackTextColor(), currentTextView.getTypeface(), currentTextView.getText());
            showTextEditorFragment(true);
        }
    }

    private void storeTextState(int textColor, int backTextColor, Typeface typeface, String text) {
        this.textColor = textColor;
        this.text = text;
        this.typeface = typeface;
        this.backTextColor = backTextColor;
    }

    /**
     * Creates a text sticker on rlMain and makes it current. Example: (0, 0, null, "Hi") gives
     * white "Hi" in the default typeface, with no back colour set.
     */
    public void addTextView(int textColor, int backTextColor, Typeface typeface, String text) {
        TextStickerView textView = new TextStickerView(this);
        textView.setText(text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        // A back colour of 0 means none, so the view keeps its own default background colour.
        if (backTextColor != 0) {
            textView.setBackTextColor(backTextColor);
        }

        if (textColor == 0) {
            textColor = Color.WHITE;
        }
        textView.setTextColor(textColor);

        // The previous current text loses its selection before the new view replaces it in
        // currentTextView.
        deselectText();
        // The text view handles its own touches.
        textView.setOnTouchListener(textView);
        rlMain.addView(textView);
        currentTextView = textView;
    }

    /**
     * The back colour is applied even when 0. The text itself is replaced only when textColor is
     * non-zero.
     */
    public void applyTextStyle(int textColor, int backTextColor, Typeface typeface, String text) {
        // Acts only on currentTextView; with none, the call does nothing.
        if (currentTextView != null) {
            currentTextView.setTextColor(textColor);

            if (typeface != null) {
                currentTextView.setTypeface(typeface);
            }

            currentTextView.setBackTextColor(backTextColor);

            if (textColor != 0) {
                currentTextView.setText(text);
            }
        }
    }

    private void deselectText() {
        if (currentTextView != null) {
            // The view is passed to its own hideSelection; with no current text, nothing happens.
            currentTextView.hideSelection(currentTextView);
        }
    }

    /**
     * Afterwards there is no current text, so openTextEditor and applyTextStyle do nothing until
     * another text is added.
     */
    public void removeCurrentText() {
        if (currentTextView != null) {
            rlMain.removeView(currentTextView);
            currentTextView = null;
        }
    }

    public void closeTextEditor() {
        // Restores the full-screen window flag before popping the editor's back stack entry.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads imageUri as a bitmap sized for 640 x 480 and waits on get(). The listener hands the
     * bitmap to the main thread, where applyBitmap stores it in the selected slot. Exceptions from
     * get() are printed.
     */
    public void loadImageFromUri() {
        try {
            com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(imageUri).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide finish delivering to the request's target as
                    // usual.
                    runOnUiThread(() -> applyBitmap(bitmap));
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    return false;
                }

                private void applyBitmap(Bitmap newBitmap) {
                    // The clone becomes the slot's original, and base points at that same clone.
                    // The view shows loadedBitmap itself.
                    loadedBitmap = newBitmap;
                    if (loadedBitmap != null) {
                        if (selectedImageIndex == 1) {
                            image1Original = cloneBitmap(loadedBitmap);
                            image1Base = image1Original;
                            photo1View.setImageBitmap(loadedBitmap);
                            // With a photo in place, all five markers of slot one are hidden,
                            // whatever the frame layout.
                            centerOverlay1.setVisibility(View.GONE);
                            topOverlay1.setVisibility(View.GONE);
                            bottomOverlay1.setVisibility(View.GONE);
                            leftOverlay1.setVisibility(View.GONE);
                            rightOverlay1.setVisibility(View.GONE);
                            // Clearing the flag makes later taps on slot one only select it and
                            // restore its slider values.
                            needsImage1Setup = false;
                        } else {
                            image2Original = cloneBitmap(loadedBitmap);
                            image2Base = image2Original;
                            photo2View.setImageBitmap(loadedBitmap);
                            centerOverlay2.setVisibility(View.GONE);
                            topOverlay2.setVisibility(View.GONE);
                            bottomOverlay2.setVisibility(View.GONE);
                            leftOverlay2.setVisibility(View.GONE);
                            rightOverlay2.setVisibility(View.GONE);
                            needsImage2Setup = false;
                        }
                    }
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // requireNonNull fails fast if no action bar is set after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            try{
                // The StrictMode method is called by reflection. If the call throws, the stack
                // trace is printed and setup goes on.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        ivFrame = (ImageView) findViewById(R.id.ivFrame);
        photo1View = (ImageView) findViewById(R.id.ivPhto);
        photo2View = (ImageView) findViewById(R.id.ivPhto2);
        centerOverlay1 = (ImageView) findViewById(R.id.ivaad1);
        centerOverlay2 = (ImageView) findViewById(R.id.ivadd2);
        topOverlay1 = (ImageView) findViewById(R.id.ivaadTop1);
        topOverlay2 = (ImageView) findViewById(R.id.ivaddTop2);
        bottomOverlay1 = (ImageView) findViewById(R.id.ivaadBottom1);
        bottomOverlay2 = (ImageView) findViewById(R.id.ivaddBottom2);
        leftOverlay1 = (ImageView) findViewById(R.id.ivaadLeft1);
        leftOverlay2 = (ImageView) findViewById(R.id.ivaadLeft2);
        rightOverlay1 = (ImageView) findViewById(R.id.ivaadRight1);
        rightOverlay2 = (ImageView) findViewById(R.id.ivaadRight2);
        effectsLayout1 = (ImageView) findViewById(R.id.ivEffects);
        adjustLayout1 = (ImageView) findViewById(R.id.ivbrightness);
        seekbarBrightness = (SeekBar) findViewById(R.id.seekbarBrightness);
        seekbarContrast = (SeekBar) findViewById(R.id.seekbarContast);
        textLayout1 = (ImageView) findViewById(R.id.ivText);
        ivframetools = (ImageView) findViewById(R.id.ivframetools);
        galleryIcon = (ImageView) findViewById(R.id.ivgallery);
        filterLayout = (LinearLayout) findViewById(R.id.llfilter);
        textLayout = (LinearLayout) findViewById(R.id.lltext);
        stickerLayout = (LinearLayout) findViewById(R.id.llsticker);
        adjustLayout = (LinearLayout) findViewById(R.id.llbrightness);
        flipLayout = (LinearLayout) findViewById(R.id.llflip);
        frameLayout = (LinearLayout) findViewById(R.id.llframe);
        galleryLayout = (LinearLayout) findViewById(R.id.llgallery);
        txt_frame=findViewById(R.id.txt_frame);
        txt_gallery=findViewById(R.id.txt_gallery);
        txt_flips=findViewById(R.id.txt_flips);
        txt_brightness=findViewById(R.id.txt_brightness);
        txt_sticker=findViewById(R.id.txt_sticker);
        txt_text=findViewById(R.id.txt_text);
        txt_effects=findViewById(R.id.txt_effects);
        llAdjust = (RelativeLayout) findViewById(R.id.llAdjust);
        scrollEffects = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottomview);
        progressBarmain = (ProgressBar) findViewById(R.id.progressbarmain);
        Intent firstIntent = getIntent();
        // Drawable is the frame image source handed to Glide. dir is the code that picks which
        // slot markers to show.
        String drawableName = firstIntent.getStringExtra("Drawable");
        frameDir = firstIntent.getStringExtra("dir");

        // The main spinner is hidden on success and on failure. Markers appear only once the frame
        // image is ready.
        com.bumptech.glide.Glide.with(this).load(drawableName)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBarmain.setVisibility(View.GONE);
                        // Show the "add photo" markers for the frame's two photo slots
                        switch (frameDir) {
                            // Example: "tb" shows the top marker of photo one and the bottom
                            // marker of photo two. A code not listed shows no marker.
                            // FrameViewHolder holds the same table, so a new code must be added to
                            // both.
                            case "lc":
                                leftOverlay1.setVisibility(View.VISIBLE);
                                centerOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "rc":
                                rightOverlay1.setVisibility(View.VISIBLE);
                                centerOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "tc":
                                topOverlay1.setVisibility(View.VISIBLE);
                                centerOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "bb":
                                bottomOverlay1.setVisibility(View.VISIBLE);
                                bottomOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "tb":
                                topOverlay1.setVisibility(View.VISIBLE);
                                bottomOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "ct":
                                centerOverlay1.setVisibility(View.VISIBLE);
                                topOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "cb":
                                centerOverlay1.setVisibility(View.VISIBLE);
                                bottomOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "bt":
                                bottomOverlay1.setVisibility(View.VISIBLE);
                                topOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "rl":
                                rightOverlay1.setVisibility(View.VISIBLE);
                                rightOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "tt":
                                topOverlay1.setVisibility(View.VISIBLE);
                                topOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "c":
                                centerOverlay1.setVisibility(View.VISIBLE);
                                centerOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "cl":
                                centerOverlay1.setVisibility(View.VISIBLE);
                                rightOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "cr":
                                centerOverlay1.setVisibility(View.VISIBLE);
                                leftOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "lr":
                                leftOverlay1.setVisibility(View.VISIBLE);
                                leftOverlay2.setVisibility(View.VISIBLE);
                                break;
                            case "bc":
                                bottomOverlay1.setVisibility(View.VISIBLE);
                                centerOverlay2.setVisibility(View.VISIBLE);
                                break;
                        }

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        progressBarmain.setVisibility(View.GONE);
                        return false;
                    }
                }).into(ivFrame);

        // Each photo view gets its own MultiTouchListener instance.
        photo1View.setOnTouchListener(new MultiTouchListener(this));
        photo2View.setOnTouchListener(new MultiTouchListener(this));
        RecyclerView rv_sticker = (RecyclerView) findViewById(R.id.rv_sticker);
        stickerLayout1 = (ImageView) findViewById(R.id.ivSticker);
        flipLayout1 = (ImageView) findViewById(R.id.ivFlip);
        frameListRecycler = (RecyclerView) findViewById(R.id.mRecycleview);

        // Touches on the canvas background end sticker edit mode and pass on unconsumed.
        rlMain.setOnTouchListener((view, motionEvent) -> onCanvasTouch(view, motionEvent));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        frameListRecycler.setLayoutManager(layoutManager);
        rv_sticker.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        // Sticker names from ImageHelper feed the horizontal sticker strip. The same spacing
        // resource is used for the frame list below.
        rv_sticker.setAdapter(new StickerAdapter(ImageHelper.getStickers()));
        int spacing = getResources().getDimensionPixelSize(R.dimen.two);
        rv_sticker.addItemDecoration(new SpacingDecoration(spacing));
        // The frame list starts hidden. The frame tool slides it in, and loadFrames fills it.
        frameListRecycler.setVisibility(View.GONE);
        frameListRecycler.addItemDecoration(new SpacingDecoration(spacing));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        // Both sliders route through the selected slot, so the slot index must be set before they
        // mean anything.
        seekbarBrightness.setOnSeekBarChangeListener(new BrightnessSeekBarListener());
        seekbarContrast.setOnSeekBarChangeListener(new ContrastSeekBarListener());

        // Seven tool layouts share this activity's onClick, which tells them apart by view id.
        textLayout.setOnClickListener(this);

        filterLayout.setOnClickListener(this);

        stickerLayout.setOnClickListener(this);

        adjustLayout.setOnClickListener(this);

        flipLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);

        // stickerList must exist before any sticker is added. It starts empty each time the screen
        // is created.
        stickerList = new ArrayList<>();
        // Attaches the database listener. The frame list fills in when data arrives, not during
        // onCreate.
        loadFrames();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        // Logs a SELECT_CONTENT event with item id "1" and item name "Dual" on each creation of
        // this screen.
        params.putString(FirebaseAnalytics.Param.ITEM_ID,"1");
        params.putString("item_name","Dual");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,params);
        frameType = "dual";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static text reference so it does not keep pointing at this screen's view
        // after the screen is destroyed.
        currentTextView = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home acts like back. Any item other than next is consumed with no action. Next closes
        // all four panels, then renders and saves.
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId != R.id.next) {
            return true;
        } else {
            hideView(frameListRecycler);
            hideView(llAdjust);
            hideView(bottomLayout);
            hideView(scrollEffects);
            saveFinalFrame();
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Only RESULT_OK results reach ImageHelper. Its callback's c method, given a non-empty
            // array and the gallery request code, turns element 0 into a file URI string and loads
            // it into the selected slot. An empty array shows image_not_found.
            ImageHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data, this, new l8.b_2() {
                public void b(l8.j_2 mediaType) {
                }

                public void a(Throwable throwable, l8.j_2 mediaType) {
                    throwable.printStackTrace();
                }

                public void c(l8.i_2[] mediaFiles, l8.j_2 mediaType) {

                    if (mediaFiles.length > 0) {
                        l8.i_2 mediaFile = mediaFiles[0];
                        if (requestCode == ImageHelper.REQUEST_PICK_GALLERY) {

                            imageUri = Uri.fromFile(mediaFile.a()).toString();
                            if (imageUri != null) {
                                // The sliders return to 0 for the new photo before loading. A
                                // slider that moves runs its listener for the selected slot,
                                // resetting that slot's stored value.
                                seekbarBrightness.setProgress(0);
                                seekbarContrast.setProgress(0);
                                loadImageFromUri();

                            }
                        }
                    } else {
                        Toast.makeText(EditDualFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                    }
                }

            });
            // A second path, for request code 27, reads the first Uri from the intent_path list
            // extra and loads it the same way.
            if (requestCode == 27 && resultCode == RESULT_OK) {
                ArrayList<Uri> returnValue = data.getParcelableArrayListExtra("intent_path");
                if (returnValue.size() > 0) {

                    imageUri = returnValue.get(0).toString();
                    if (imageUri != null) {
                        seekbarBrightness.setProgress(0);
                        seekbarContrast.setProgress(0);
                        loadImageFromUri();
                    }
                }
            }
        } else {
            // On a non-OK result, the tapped slot is marked as needing an image again if it is
            // still empty, so the next tap asks once more. A slot that already has a photo keeps
            // its flag.
            if (selectedImageIndex == 1 && image1Original == null) {
                needsImage1Setup = true;
            } else if (selectedImageIndex == 2 && image2Original == null) {
                needsImage2Setup = true;
            }
        }
        // Whatever the result, the gallery tool loses its highlight.
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        txt_gallery.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onBackPressed() {
        // Each press clears all highlights and closes one thing, in this order: adjust panel,
        // effects strip, sticker strip, frame list, text editor. With none open, the static text
        // reference is cleared and the screen goes back.
        resetToolHighlights(null);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        if (llAdjust.getVisibility() == View.VISIBLE) {
            hideView(llAdjust);
        } else if (scrollEffects.getVisibility() == View.VISIBLE) {
            hideView(scrollEffects);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideView(bottomLayout);
        } else if (frameListRecycler.getVisibility() == View.VISIBLE) {
            hideView(frameListRecycler);
        } else if (fragment instanceof TextEditorFragment) {
            closeTextEditor();
        } else {
            currentTextView = null;
            super.onBackPressed();
        }
    }

    /**
     * Getters for the text state stored by openTextEditor. They return the last snapshot until the
     * next one is taken.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onClick(View view) {
        // Every tool click ends sticker edit mode first. Each tool hides the other panels and
        // toggles its own; gallery and text start their own flows instead of a panel.
        deselectSticker();

        switch (view.getId()) {
            case R.id.llframe:
                resetToolHighlights(frameLayout);
                hideView(scrollEffects);
                hideView(bottomLayout);
                hideView(llAdjust);
                toggleToolPanel(frameListRecycler, frameLayout);
                return;
            case R.id.llfilter:
                resetToolHighlights(filterLayout);
                hideView(frameListRecycler);
                hideView(bottomLayout);
                hideView(llAdjust);
                toggleToolPanel(scrollEffects, filterLayout);
                return;
            case R.id.llgallery:
                resetToolHighlights(galleryLayout);
                hideView(frameListRecycler);
                hideView(bottomLayout);
                hideView(scrollEffects);
                hideView(llAdjust);
                // Unlike selectImageOne and selectImageTwo, this leaves both setup flags as they
                // are. The picked image goes to whichever slot is selected.
                checkPermissionsAndPickImage();
                return;
            case R.id.llsticker:
                resetToolHighlights(stickerLayout);
                hideView(frameListRecycler);
                hideView(scrollEffects);
                hideView(llAdjust);
                toggleToolPanel(bottomLayout, stickerLayout);
                return;
            case R.id.lltext:
                resetToolHighlights(textLayout);
                hideView(frameListRecycler);
                hideView(bottomLayout);
                hideView(llAdjust);
                hideView(scrollEffects);
                showTextEditorFragment(false);
                return;
            case R.id.llbrightness:
                // The sliders take the slot's saved values before the panel opens, so the panel
                // shows that photo's settings.
                if (selectedImageIndex == 1 && image1Original != null) {
                    seekbarBrightness.setProgress(brightness1);
                    seekbarContrast.setProgress(contrast1);
                    resetToolHighlights(llAdjust);
                    toggleToolPanel(llAdjust, adjustLayout);
                } else if (image2Original == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                } else {
                    seekbarBrightness.setProgress(brightness2);
                    seekbarContrast.setProgress(contrast2);
                    resetToolHighlights(llAdjust);
                    toggleToolPanel(llAdjust, adjustLayout);
                }
                hideView(frameListRecycler);
                hideView(bottomLayout);
                hideView(scrollEffects);
                return;
            case R.id.llflip:
                if (selectedImageIndex == 1 && image1Original != null) {
                    // The flipped bitmap becomes the slot's original, so later contrast and
                    // effects use the flipped image. The base bitmap keeps the orientation it had
                    // when loaded.
                    Bitmap bitmap1 = ((BitmapDrawable) photo1View.getDrawable()).getBitmap();
                    photo1View.setImageBitmap(flipBitmap(bitmap1, 2));
                    image1Original = ((BitmapDrawable) photo1View.getDrawable()).getBitmap();
                } else if (image2Original != null) {
                    Bitmap bitmap2 = ((BitmapDrawable) photo2View.getDrawable()).getBitmap();
                    photo2View.setImageBitmap(flipBitmap(bitmap2, 2));
                    image2Original = ((BitmapDrawable) photo2View.getDrawable()).getBitmap();
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    // With no photo, the method returns before panels or highlights change.
                    return;
                }
                hideView(scrollEffects);
                hideView(bottomLayout);
                hideView(llAdjust);
                hideView(frameListRecycler);
                resetToolHighlights(flipLayout);
                return;
            default:
                return;
        }
    }

    /**
     * Shows thumbnails of the database frames. A tap loads that frame's full image into ivFrame
     * and redraws the slot markers for its dir code.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelFrame> frames;
        LayoutInflater inflater = null;

        private FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frames = frames;
            if (this.inflater == null) {
                // The inflater comes from the application context and is shared by every row this
                // adapter creates.
                this.inflater = (LayoutInflater) EditDualFrameActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FrameViewHolder(this.inflater.inflate(R.layout.displayview, viewGroup, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) viewHolder;
            ModelFrame modelFrame = this.frames.get(i);
            // The old bitmap is cleared and the spinner shown, so a recycled row does not show the
            // previous thumbnail while the new one loads.
            frameViewHolder.imageView.setImageBitmap(null);
            frameViewHolder.progressBar.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(EditDualFrameActivity.this).load(modelFrame.getFthumburl())
                    .listener(new RequestListener<Drawable>() {
                        // Either outcome hides the row spinner. Returning false leaves setting the
                        // image, or handling the error, to Glide.
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            frameViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            frameViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(frameViewHolder.imageView);
        }

        public int getItemCount() {
            return this.frames.size();
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView imageView;

            private FrameViewHolder(View view) {
                super(view);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                this.imageView = (ImageView) view.findViewById(R.id.img_display);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Every marker and both photos are hidden until the new frame image
                        // arrives. This stops photos and markers from being shown over the old
                        // frame while it loads. A failed load brings back the photos alone.
                        EditDualFrameActivity.this.frameUrl = frames.get(getAdapterPosition()).getUrl();
                        // frameUrl is stored on the activity before the load starts, and the main
                        // spinner covers the wait.
                        progressBarmain.setVisibility(View.VISIBLE);

                        topOverlay1.setVisibility(View.GONE);
                        topOverlay2.setVisibility(View.GONE);
                        centerOverlay1.setVisibility(View.GONE);
                        centerOverlay2.setVisibility(View.GONE);
                        bottomOverlay1.setVisibility(View.GONE);
                        bottomOverlay2.setVisibility(View.GONE);
                        leftOverlay1.setVisibility(View.GONE);
                        leftOverlay2.setVisibility(View.GONE);
                        rightOverlay1.setVisibility(View.GONE);
                        rightOverlay2.setVisibility(View.GONE);
                        photo1View.setVisibility(View.GONE);
                        photo2View.setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(EditDualFrameActivity.this).load(frameUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBarmain.setVisibility(View.GONE);
                                photo1View.setVisibility(View.VISIBLE);
                                photo2View.setVisibility(View.VISIBLE);

                                // The dir is read from the row's adapter position at the moment
                                // the image is ready, not at the moment of the tap.
                                String dir = frames.get(getAdapterPosition()).getDir();
                                // Markers come back only while at least one slot still needs an
                                // image; with both slots filled, none are shown. Example: "tt"
                                // shows the top markers of both photos.
                                if (needsImage1Setup || needsImage2Setup) {
                                    // Same codes and markers as the table in onCreate. A code
                                    // added to only one table is not seen by the other path.
                                    switch (dir) {
                                        case "lc":
                                            leftOverlay1.setVisibility(View.VISIBLE);
                                            centerOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "rc":
                                            rightOverlay1.setVisibility(View.VISIBLE);
                                            centerOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tc":
                                            topOverlay1.setVisibility(View.VISIBLE);
                                            centerOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bb":
                                            bottomOverlay1.setVisibility(View.VISIBLE);
                                            bottomOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tb":
                                            topOverlay1.setVisibility(View.VISIBLE);
                                            bottomOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "ct":
                                            centerOverlay1.setVisibility(View.VISIBLE);
                                            topOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cb":
                                            centerOverlay1.setVisibility(View.VISIBLE);
                                            bottomOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bt":
                                            bottomOverlay1.setVisibility(View.VISIBLE);
                                            topOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "rl":
                                            rightOverlay1.setVisibility(View.VISIBLE);
                                            rightOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "tt":
                                            topOverlay1.setVisibility(View.VISIBLE);
                                            topOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "c":
                                            centerOverlay1.setVisibility(View.VISIBLE);
                                            centerOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cl":
                                            centerOverlay1.setVisibility(View.VISIBLE);
                                            rightOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "cr":
                                            centerOverlay1.setVisibility(View.VISIBLE);
                                            leftOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "lr":
                                            leftOverlay1.setVisibility(View.VISIBLE);
                                            leftOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                        case "bc":
                                            bottomOverlay1.setVisibility(View.VISIBLE);
                                            centerOverlay2.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the markers stay hidden, and ivFrame is left to
                                // Glide's error handling.
                                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                progressBarmain.setVisibility(View.GONE);
                                photo1View.setVisibility(View.VISIBLE);
                                photo2View.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(ivFrame);
                    }
                });
            }
        }
    }

    /**
     * Lists sticker drawables by resource name. A tap adds the tapped sticker to the canvas.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> stickerNames;

        StickerAdapter(ArrayList<String> stickerNames) {
            this.stickerNames = stickerNames;
        }

        public int getItemCount() {
            return this.stickerNames.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof StickerViewHolder) {
                StickerViewHolder stickerViewHolder = (StickerViewHolder) viewHolder;
                // The name is turned into a drawable id in this package, the same lookup that
                // getDrawableId performs on a tap.
                int identifier = EditDualFrameActivity.this.getResources().getIdentifier(EditDualFrameActivity.this.getPackageName() + ":drawable/" + this.stickerNames.get(i), null, null);
                com.bumptech.glide.Glide.with(EditDualFrameActivity.this).load(identifier).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        stickerViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        stickerViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(stickerViewHolder.imageView);
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.displayview, viewGroup, false));
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            StickerViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.img_display);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                // The listener sits on the image view, not on the whole row, so only taps on the
                // image add a sticker.
                this.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        StickerViewHolder.this.onImageClicked(view);
                    }
                });
            }

            private void onImageClicked(View view) {
                // getAdapterPosition is read at click time, so the sticker matches the row as it
                // is currently bound. A null bitmap makes addSticker use the resource id.
                EditDualFrameActivity.this.addSticker(EditDualFrameActivity.this.getDrawableId(StickerAdapter.this.stickerNames.get(getAdapterPosition())), null);
            }
        }
    }
}
