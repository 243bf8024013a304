/*
 * Lets the user type a text sticker and pick its font, text colour and an optional background
 * colour, then hands the result to the hosting editor activity. The static
 * EditDualFrameActivity.frameType decides whether the host is EditDualFrameActivity or
 * EditSingleFrameActivity, and in edit mode the starting text, colours and typeface are read from
 * that host. The colour strip and the font grid are RecyclerViews whose adapters write straight
 * into the fragment's fields (textColor, backgroundColor, selectedColorPosition, typeface) and
 * refresh the EditText preview. The add button closes the editor and passes those fields to the
 * host; the close button only closes it.
 */
package gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.EditDualFrameActivity;
import com.calritia.photoframe.EditSingleFrameActivity;
import com.calritia.photoframe.OnlineTTF;
import com.calritia.photoframe.PhotoFrameApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import keyboard.KeyboardObserver;

public class TextEditorFragment extends Fragment implements View.OnClickListener {

    /**
     * Chosen font; stays null until one is picked or the host supplies one, and is passed to the
     * host as it is.
     */
    private Typeface typeface;
    private ImageView backgroundCheck;
    private ColorAdapter colorAdapter;

    private ArrayList<OnlineTTF> fonts;
    private EditText editText;
    private RelativeLayout fontLayout;
    /**
     * Keyboard state as last reported by KeyboardObserver; decides whether the typing tab hides or
     * shows the keyboard.
     */
    private boolean keyboardShown;
    private ImageView font_ic;
    /**
     * Colour of the text; while the background is on it holds the swatch colour instead, so that
     * colour can return to the text when the background is turned off.
     */
    private int textColor;
    /**
     * Fill of the text background; 0 means no background.
     */
    private int backgroundColor;
    private boolean backgroundEnabled;
    private RecyclerView colorRecycler;

    private RecyclerView fontRecycler;
    /**
     * Index of the marked swatch in the palette; it also decides black or white text when a
     * background is on.
     */
    private int selectedColorPosition;
    /**
     * True when restyling an existing text rather than adding one; read from the "isEditNot"
     * argument.
     */
    private boolean isEdit;
    private FontAdapter fontAdapter;
    private ImageView type_here_ic;


    /**
     * Resets both tab icons to white, which under MULTIPLY leaves them as drawn, then tints the
     * chosen one light yellow.
     */
    private void highlightTab(ImageView imageView) {
        this.font_ic.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        this.type_here_ic.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_yellow), PorterDuff.Mode.MULTIPLY);
    }

    // Text turns black for the first swatch and white for any other
    private void applyBackgroundColor(int color, int colorPosition) {
        // textColor takes the swatch colour so that turning the background off can move it back
        // onto the text.
        int foreground = Color.BLACK;
        this.backgroundColor = color;
        this.textColor = color;

        if (colorPosition != 0) {
            foreground = Color.WHITE;
        }
        this.editText.setTextColor(foreground);
        setEditBackground(color);
    }

    /**
     * Replaces the EditText background with a fresh rounded drawable and fills it; mutate keeps
     * the colour change from reaching other users of the same drawable resource. Colour 0 is fully
     * transparent, so it shows no fill.
     */
    private void setEditBackground(int color) {
        Drawable drawable = getResources().getDrawable(R.drawable.rounded_edittext);
        this.editText.setBackground(drawable);
        GradientDrawable gd = (GradientDrawable) this.editText.getBackground().mutate();
        gd.setColor(color);
        gd.invalidateSelf();
    }

    /**
     * Builds one OnlineTTF per name in the fontcategory array, each naming an asset file. The
     * adapter is made only on the first call, with that first list, so later calls replace fonts
     * without changing what the grid shows. Because count equals the list size, every entry takes
     * the asset-font branch.
     */
    private void loadFontList() {
        List<String> asList = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
        this.fonts = new ArrayList<>();
        for (int i = 0; i < asList.size(); i++) {
            OnlineTTF onlineTTF = new OnlineTTF();
            onlineTTF.setFfile(asList.get(i));
            this.fonts.add(onlineTTF);
        }
        if (asList.size() > 0 && this.fontAdapter == null) {
            this.fontAdapter = new FontAdapter(this, this.fonts, asList.size());
            this.fontRecycler.setAdapter(this.fontAdapter);
        }
    }

    private void setTextColor(int color) {
        this.textColor = color;
        this.editText.setTextColor(color);
    }

    /**
     * Creates the palette adapter once and reuses it on later calls. In edit mode it marks the
     * swatch whose value equals the current colour (the background colour if on, else the text
     * colour); with no match, selectedColorPosition stays 0. The Integer from the list is unboxed,
     * so the test compares values.
     */
    private void setupColorList() {
        if (this.colorAdapter == null) {
            int currentColor = this.backgroundEnabled ? this.backgroundColor : this.textColor;
            ArrayList<Integer> colors = PhotoFrameApplication.getInstance().getColorPalette();
            if (this.isEdit) {
                for (int index = 0; index < colors.size(); index++) {
                    if (colors.get(index) == currentColor) {
                        this.selectedColorPosition = index;
                        break;
                    }
                }
            }
            this.colorAdapter = new ColorAdapter(colors);
        }
        this.colorRecycler.setAdapter(this.colorAdapter);
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

        private ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        class ColorHolder extends RecyclerView.ViewHolder {
            ImageView swatch;
            ImageView selectedMark;

            private ColorHolder(View view) {
                super(view);
                this.swatch = view.findViewById(R.id.imageView);
                this.selectedMark = view.findViewById(R.id.imageViewSelected);
            }
        }

        @Override
        public void onBindViewHolder(ColorAdapter.ColorHolder holder, final int position) {
            // Only the swatch at selectedColorPosition shows the ring; every other one is set
            // invisible, which also clears rings left on recycled holders.
            if (selectedColorPosition == position) {
                holder.selectedMark.setImageResource(R.drawable.selected_cricleborder);
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
            }

            holder.swatch.setImageDrawable(createColorCircle(colors.get(position)));
            holder.swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (backgroundEnabled) {
                            selectedColorPosition = holder.getAdapterPosition();
                            applyBackgroundColor(colors.get(position), holder.getAdapterPosition());
                        } else {
                            selectedColorPosition = holder.getAdapterPosition();
                            setTextColor(colors.get(position));
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public ColorAdapter.ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_bg_layout, parent, false));
        }

    }

    /**
     * Filled circle, the threefive dimension wide and high, used as a swatch image.
     */
    private ShapeDrawable createColorCircle(int color) {
        int width = (int) getActivity().getResources().getDimension(R.dimen.threefive);
        int height = (int) getActivity().getResources().getDimension(R.dimen.threefive);
        ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.setIntrinsicWidth(width);
        mDrawable.setIntrinsicHeight(height);
        mDrawable.getPaint().setColor(color);
        return mDrawable;
    }

    /**
     * Grid of font names, each drawn in its own font; tapping one applies it to the preview
     * through setTypeface and marks it yellow.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

        private List<OnlineTTF> fontFiles;
        private int count;
        /**
         * Starts at 0, so the first font is marked until another is tapped, whatever typeface the
         * text already has.
         */
        private int selectedPosition = 0;
        private TextEditorFragment owner;

        public FontAdapter(TextEditorFragment owner, List<OnlineTTF> fontFiles, int count) {
            this.owner = owner;
            this.fontFiles = fontFiles;
            this.count = count;
        }

        /**
         * Every item reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return fontFiles.size();
        }

        class FontHolder extends RecyclerView.ViewHolder {

            TextView label;

            private FontHolder(View view) {
                super(view);
                label = (TextView) view.findViewById(R.id.tvOffline);
            }
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final FontHolder holder, final int position) {
            // The first "count" entries are bundled asset fonts, the rest are downloaded files
            if (count > position) {
                holder.label.setVisibility(View.VISIBLE);
                // Drops the last four characters, e.g. "Title.ttf" shows as "Title".
                holder.label.setText(fontFiles.get(position).getFfile().substring(0, fontFiles.get(position).getFfile().length() - 4));
                try {
                    // Asset fonts are read from the fonts folder of the app's assets; a failed
                    // load keeps the label's current typeface and prints the error.
                    Typeface typeface = Typeface.createFromAsset(owner.getActivity().getAssets(), "fonts/" + fontFiles.get(position).getFfile());
                    holder.label.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Downloaded names have underscores turned into spaces, then the first 13 and last
                // 4 characters cut off, e.g. a 20-character name shows characters 13 to 15.
                holder.label.setText(fontFiles.get(position).getName().replace("_", " ").substring(13, fontFiles.get(position).getName().replace("_", " ").length() - 4));
                Typeface typeface = Typeface.createFromFile(fontFiles.get(position).getFilePath());
                holder.label.setTypeface(typeface);
            }
            if (selectedPosition == position) {
                holder.label.setTextColor(TextEditorFragment.this.getActivity().getResources().getColor(R.color.yellow));
            } else {
                holder.label.setTextColor(TextEditorFragment.this.getActivity().getResources().getColor(R.color.color_grey));
            }
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A downloaded font is applied only if its file exists; otherwise a toast asks
                    // for the download first and the mark does not move.
                    if (count > position) {
                        try {
                            selectedPosition = position;
                            TextEditorFragment.this.typeface = Typeface.createFromAsset(owner.getActivity().getAssets(), "fonts/" + fontFiles.get(position).getFfile());
                            owner.setTypeface(TextEditorFragment.this.typeface, holder.getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (new File(fontFiles.get(position).getFilePath()).exists()) {
                        selectedPosition = position;
                        TextEditorFragment.this.typeface = Typeface.createFromFile(fontFiles.get(position).getFilePath());
                        owner.setTypeface(TextEditorFragment.this.typeface, holder.getAdapterPosition());
                    } else {
                        Toast.makeText(owner.getActivity(), owner.getActivity().getResources().getString(R.string.first_download_font), Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stores the edit flag in the arguments; true means the text being opened already exists on
     * the host.
     */
    public static TextEditorFragment newInstance(boolean isEditNot) {
        TextEditorFragment f = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEditNot", isEditNot);
        f.setArguments(args);

        return f;
    }

    /**
     * Puts the window back into fullscreen and asks the host to close the editor; the cast throws
     * ClassCastException if the host is not the activity matching frameType.
     */
    private void finishEditing() {
        if (EditDualFrameActivity.frameType.equals("dual")) {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditDualFrameActivity) this.getActivity()).closeTextEditor();
        } else {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditSingleFrameActivity) this.getActivity()).enterFullscreen();
        }
    }

    /**
     * Hides the keyboard for the focused view, falling back to a new unattached view when nothing
     * has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = this.getActivity().getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(this.getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Registers onKeyboardChanged with KeyboardObserver for the host activity.
     */
    private void observeKeyboard() {
        KeyboardObserver.observe(this.getActivity(), isOpen -> onKeyboardChanged(isOpen));
    }

    /**
     * Opening the keyboard hides the font panel; closing it only updates keyboardShown.
     */
    private void onKeyboardChanged(boolean isOpen) {
        if (isOpen) {
            this.fontLayout.setVisibility(View.GONE);
        }
        this.keyboardShown = isOpen;
    }

    /**
     * Focuses the EditText and calls toggleSoftInput with SHOW_FORCED, which flips the keyboard's
     * current state rather than only opening it.
     */
    private void showKeyboard() {
        this.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.text_editor, viewGroup, false);
        // Fullscreen is cleared and the window set to resize so the editor stays above the
        // keyboard; finishEditing restores fullscreen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.editText = inflate.findViewById(R.id.etForText);
        this.fontLayout = inflate.findViewById(R.id.rlFont);
        this.fontRecycler = inflate.findViewById(R.id.rvAssestText);
        this.type_here_ic = inflate.findViewById(R.id.ivTypeTextHere);
        this.font_ic = inflate.findViewById(R.id.ivFont);
        this.colorRecycler = inflate.findViewById(R.id.rvnormaltbgText);
        this.backgroundCheck = inflate.findViewById(R.id.txt_backgroundCheck);
        // Expects the arguments set by newInstance; the flag is false when missing.
        this.isEdit = getArguments().getBoolean("isEditNot", false);

        ((RelativeLayout) inflate.findViewById(R.id.ivAddTextSticker)).setOnClickListener(this);
        backgroundCheck.setOnClickListener(this);
        type_here_ic.setOnClickListener(this);
        font_ic.setOnClickListener(this);
        ((RelativeLayout) inflate.findViewById(R.id.llTextClose)).setOnClickListener(this);

        this.fontRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));

        this.colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        // New text starts white; edit mode overwrites this below.
        this.textColor = Color.WHITE;

        // In edit mode the host's current values seed the editor, and a non-zero background colour
        // turns background mode on.
        if (this.isEdit && EditDualFrameActivity.frameType.equals("dual")) {
            this.textColor = ((EditDualFrameActivity) this.getActivity()).getTextColor();
            this.typeface = ((EditDualFrameActivity) this.getActivity()).getTypeface();
            backgroundColor = ((EditDualFrameActivity) this.getActivity()).getBackTextColor();
            if (backgroundColor != 0) {
                this.backgroundEnabled = true;
                backgroundCheck.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.ts));
            }
            this.editText.setText(((EditDualFrameActivity) this.getActivity()).getText());
            this.editText.setTextColor(this.textColor);

            // With backgroundColor 0 this leaves the field transparent.
            setEditBackground(backgroundColor);
            if (this.typeface != null) {
                this.editText.setTypeface(this.typeface);
            }
        } else if (this.isEdit) {
            this.textColor = ((EditSingleFrameActivity) this.getActivity()).getTextColor();
            this.typeface = ((EditSingleFrameActivity) this.getActivity()).getTypeface();
            backgroundColor = ((EditSingleFrameActivity) this.getActivity()).getBackTextColor();
            if (backgroundColor != 0) {
                this.backgroundEnabled = true;
                backgroundCheck.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.ts));
            }
            this.editText.setText(((EditSingleFrameActivity) this.getActivity()).getTextString());
            this.editText.setTextColor(this.textColor);
            setEditBackground(backgroundColor);
            if (this.typeface != null) {
                this.editText.setTypeface(this.typeface);
            }
        }
        // Runs after the edit values are loaded, because it reads backgroundEnabled,
        // backgroundColor and textColor to choose the marked swatch.
        setupColorList();
        observeKeyboard();


        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        showKeyboard();
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Each nested id test handles one control and returns, except the add button, which falls
        // through to the hand-over at the end.
        int id = view.getId();
        if (id != R.id.ivAddTextSticker) {
            if (id != R.id.ivFont) {
                if (id != R.id.ivTypeTextHere) {
                    if (id != R.id.txt_backgroundCheck) {
                        // Close drops the typed text: the editor closes and nothing is passed to
                        // the host.
                        if (id == R.id.llTextClose) {
                            if (this.keyboardShown) {
                                hideKeyboard();
                            }
                            finishEditing();
                            return;
                        }
                        return;
                    } else if (this.backgroundEnabled) {
                        if (this.backgroundColor != 0) {
                            this.textColor = this.backgroundColor;
                        }
                        this.backgroundColor = 0;
                        setEditBackground(0);
                        setTextColor(this.textColor);
                        this.backgroundEnabled = false;
                        this.backgroundCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tu));
                        return;
                    } else {
                        // Turning it on uses the current text colour as the fill, and the marked
                        // swatch decides black or white text.
                        this.backgroundEnabled = true;
                        applyBackgroundColor(this.textColor, this.selectedColorPosition);
                        this.backgroundCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ts));
                        return;
                    }
                }
                // The typing tab toggles the keyboard and hides the font panel.
                highlightTab(this.type_here_ic);
                if (this.keyboardShown) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                this.fontLayout.setVisibility(View.GONE);
                return;
            }
            // The font tab shows the panel, fills the font list and hides the keyboard if it is
            // open.
            highlightTab(this.font_ic);
            this.fontLayout.setVisibility(View.VISIBLE);
            loadFontList();
            if (this.keyboardShown) {
                hideKeyboard();
                return;
            }
            return;
        } else if (this.keyboardShown) {
            hideKeyboard();
            finishEditing();
        } else {
            finishEditing();
        }

        // With the background off, 0 is sent as no background; with it on, the text colour is
        // recomputed from the marked swatch, black for index 0 and white otherwise, as
        // applyBackgroundColor does.
        if (!this.backgroundEnabled) {
            this.backgroundColor = 0;
        } else {
            if (this.selectedColorPosition == 0) {
                this.textColor = Color.BLACK;
            } else {
                this.textColor = Color.WHITE;
            }
        }

        // "dual" calls applyTextStyle or addTextView on EditDualFrameActivity, "single" calls
        // updateTextStyle or addTextView on EditSingleFrameActivity, and any other frameType sends
        // nothing.
        if (EditDualFrameActivity.frameType.equals("dual")) {
            if (this.isEdit) {
                ((EditDualFrameActivity) this.getActivity()).applyTextStyle(this.textColor, this.backgroundColor, this.typeface, this.editText.getText().toString());
            } else {
                ((EditDualFrameActivity) this.getActivity()).addTextView(this.textColor, this.backgroundColor, this.typeface, this.editText.getText().toString());
            }
        } else if (EditDualFrameActivity.frameType.equals("single")) {
            if (this.isEdit) {
                ((EditSingleFrameActivity) this.getActivity()).updateTextStyle(this.textColor, this.backgroundColor, this.typeface, this.editText.getText().toString());
                return;
            }
            ((EditSingleFrameActivity) this.getActivity()).addTextView(this.textColor, this.backgroundColor, this.typeface, this.editText.getText().toString());
        }
    }

    /**
     * Called by FontAdapter; stores the typeface sent on add and shows it in the preview.
     */
    public void setTypeface(Typeface typeface, int i) {
        this.typeface = typeface;
        this.editText.setTypeface(typeface);
    }
}
