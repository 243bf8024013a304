/*
 * Shows the images of one folder, named by the "path" argument, as a two-column grid, and opens
 * SaveActivity for the image tapped. onCreateView sets up the grid and works out the folder under
 * the public DCIM directory. It loads the images at once when the read permission is held, when a
 * rationale would be shown, or below Android 6; otherwise it requests the permission and
 * onRequestPermissionsResult loads them on grant. From Android 10 the images come from a
 * MediaStore query, before that from listing the folder. Either loader gives its Uri list to an
 * ImageAdapter, or shows the empty-state text when the list is empty.
 */
package gallery;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.SaveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class GalleryFragment extends Fragment {
    /**
     * Folder name taken from the arguments; used both to build galleryDir and as the substring
     * that MediaStore rows must contain.
     */
    String path;
    /**
     * DCIM subfolder that is listed directly on versions below Android 10.
     */
    private File galleryDir;
    private TextView emptyText;
    private RecyclerView recyclerView;

    /**
     * Request code checked in onRequestPermissionsResult, so results of other requests load
     * nothing.
     */
    private final int storagePermissionRequest = 1;

    /**
     * Builds a content Uri for the current row by appending its _id to the external images
     * collection, e.g. id 42 gives that collection's Uri ending in /42.
     */
    private static Uri uriFromCursor(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /**
     * Turns every entry of the folder, with no filter by type, into a file Uri, newest first.
     */
    private void loadFromFolder(File file) {
        ArrayList<File> arrayList = new ArrayList<>();
        File[] listFiles = file.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the list empty and shows the empty text.
        if (listFiles != null && listFiles.length > 0) {
            Collections.addAll(arrayList, listFiles);
        }

        // Newest files first
        Collections.sort(arrayList, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second to first gives descending order, e.g. timestamps 100 and 200 sort
                // as 200, 100.
                return Long.valueOf(second.lastModified()).compareTo(first.lastModified());
            }
        });

        if (arrayList.size() > 0) {
            ArrayList<Uri> listUri = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                listUri.add(Uri.fromFile(arrayList.get(i)));
            }
            this.recyclerView.setAdapter(new ImageAdapter(listUri));
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches images whose stored path contains path anywhere, so "Frames" also matches a path
     * through "MyFrames". Sorting by date_added ascending puts the oldest first, and
     * try-with-resources closes the cursor.
     */
    private void loadFromMediaStore() {
        ArrayList<Uri> arrayList = new ArrayList<>();
        String[] projection = {"_id", "_display_name", "mime_type", "date_added"};
        // From Android 10 the collection is looked up by volume name; earlier versions use the
        // fixed external Uri.
        Uri externalContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getActivity().getContentResolver().query(externalContentUri, projection, "_data like ? ", new String[]{"%" + this.path + "%"}, "date_added ASC")) {
            while (cursor.moveToNext()) {
                arrayList.add(uriFromCursor(cursor));
            }
        }
        if (arrayList.size() > 0) {
            this.recyclerView.setAdapter(new ImageAdapter(arrayList));
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.pager_layout, viewGroup, false);

        this.emptyText = inflate.findViewById(R.id.txtnotavailable);

        this.recyclerView = inflate.findViewById(R.id.rvCreation);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // One dimension-sized gap is put on every side of each cell.
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.one)));
        Bundle args = getArguments();
        // Throws NullPointerException at once if the fragment was created without arguments.
        Objects.requireNonNull(args);
        this.path = args.getString("path");
        // For example, path "Frames" gives the Frames folder inside the public DCIM directory.
        this.galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + this.path);
        // A return value other than 0 (PERMISSION_GRANTED) means not granted. When a rationale
        // would be shown, no request is made and loading is tried directly.
        // From API 33 on, images are read with READ_MEDIA_IMAGES; the older permission is never granted there.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below Android 6 permissions are granted at install, so loading starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    requestPermissions(new String[]{permission}, storagePermissionRequest);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loadFromMediaStore();
                } else {
                    loadFromFolder(this.galleryDir);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadFromMediaStore();
            } else {
                loadFromFolder(this.galleryDir);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loadFromMediaStore();
        } else {
            loadFromFolder(this.galleryDir);
        }
        return inflate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request code loads images; a denial or an empty result loads
        // nothing.
        if (requestCode == storagePermissionRequest && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadFromMediaStore();
            } else {
                loadFromFolder(this.galleryDir);
            }
        }
    }


    /**
     * Binds a fixed list of image Uris to grid cells; the list is kept as passed in.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Uri> uris;

        private ImageAdapter(ArrayList<Uri> imageUris) {
            uris = imageUris;
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageHolder) {
                // Glide loads the Uri asynchronously into the cell's image view, tied to the
                // fragment's context.
                Glide.with(requireContext()).load(uris.get(position)).into(((ImageHolder) holder).image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new ImageHolder(view);
        }

        /**
         * Each cell hides its progress bar as soon as it is created and forwards taps on its image
         * to onImageClick.
         */
        private class ImageHolder extends RecyclerView.ViewHolder {
            ImageView image;

            private ImageHolder(View view) {
                super(view);
                ProgressBar progressBar = view.findViewById(R.id.progressbar);
                progressBar.setVisibility(View.GONE);

                image = (ImageView) view.findViewById(R.id.ivImage);
                image.setOnClickListener(v -> onImageClick(v));
            }

            /**
             * Opens SaveActivity for the Uri at this holder's current adapter position, passed as
             * a Parcelable extra under "filepath123", with "isfrom_gallery" set to "Yes".
             */
            private void onImageClick(View v) {
                Intent intent = new Intent(getContext(), SaveActivity.class);
                intent.putExtra("filepath123", uris.get(getAdapterPosition()));
                intent.putExtra("isfrom_gallery", "Yes");
                GalleryFragment.this.startActivity(intent);
            }
        }
    }


}
