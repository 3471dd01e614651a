/*
 * Shows the device's images in a three-column grid, newest first, with a camera tile at position
 * 0, and reports the user's choice to the hosting activity through ImageSelectCallback. Once the
 * activity is created and external storage is mounted, a CursorLoader queries MediaStore;
 * onImagesLoaded then builds the CropRecord list with an extra record in front for the camera
 * tile. Tapping position 0 starts the camera, which writes to the file kept in cameraFile;
 * onActivityResult passes that file back and asks the media scanner to index it. Tapping a picture
 * either opens the crop screen, when the isSelectHead argument is true, or passes the path
 * straight to the callback.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.ImageLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.MultiImageSelectorActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.MyCropImageActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.model.CropRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择.
 */
public class ImageGridFragment extends Fragment {


    /**
     * Sets no arguments. The caller must set a Bundle before onCreate, because onCreate reads
     * isSelectHead from getArguments().
     */
    public static Fragment newInstance() {
        Fragment fragment = new ImageGridFragment();
        return fragment;
    }

    /**
     * Looked up in onViewCreated and used in onActivityCreated, which runs after it.
     */
    TextView emptyView;
    private ImageSelectCallback callback;
    public ImageAdapter adapter;
    private LayoutInflater layoutInflater;
    private RecyclerView recyclerView;
    /**
     * File the camera writes to; set in openCamera and read back in onActivityResult.
     */
    private File cameraFile;
    private String currentImagePath = "";
    /**
     * Chooses between cropping a picked image and returning its path directly.
     */
    private boolean isSelectHead = false;

    /**
     * 显示SD卡错误信息
     */
    private void showSdcardError() {
        emptyView.setText(R.string.sdcard_error);
    }

    /**
     * 隐藏空白信息
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * open camera
     */
    private void openCamera() {
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app can handle image capture, so the intent is never
        // fired without a handler.
        if (getImageByCamera.resolveActivity(getActivity().getPackageManager()) != null) {
            // Named after the current time in milliseconds, so each capture gets its own file
            // under the DCIM Camera folder.
            cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "/Camera/", String
                    .valueOf(System.currentTimeMillis()) + ".jpg");
            //如果文件不存在，创建
            if (!cameraFile.exists()) {
                // Creates the parent folders for a new file; a file that already exists under the
                // same name is deleted instead.
                cameraFile.getParentFile().mkdirs();
            } else if (cameraFile.exists()) {
                cameraFile.delete();
            }
            currentImagePath = cameraFile.getPath();
            // With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
            // result handler reads cameraFile rather than the returned intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(getImageByCamera, 100);
        } else {
            Toast.makeText(getActivity(), "没有相机设备", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            hideEmptyView();
            // Loader id 0 on the activity's LoaderManager; initLoader reuses an existing loader
            // with that id instead of querying again.
            getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        } else {
            showSdcardError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Needs a path from openCamera, the file and an attached callback; otherwise the
                // result is dropped.
                if (!TextUtils.isEmpty(currentImagePath) && cameraFile != null && callback != null) {
                    callback.onFileSelected(cameraFile);
                    // notify system the image has change
                    Uri uri = Uri.fromFile(cameraFile);
                    // Tells the media scanner about the new photo so it appears in MediaStore
                    // queries.
                    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                    getActivity().sendBroadcast(localIntent);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ImageSelectCallback; otherwise attaching fails with
            // a ClassCastException.
            callback = (ImageSelectCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelectHead = getArguments().getBoolean("isSelectHead");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onCreateViewHolder, which inflates grid cells with it.
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_multi_image, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ImageAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.gridRecyclerview);
        GridLayoutManager gridLayoutManage = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManage);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell edge is a third of the screen width minus a margin. For example, 1080 px wide with
        // a 30 px margin gives (1080 - 30) / 3 = 350 px.
        int size = (dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.main_pop_margin)) / 3;
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_size)));
        recyclerView.setAdapter(adapter);
        // Set before any holder is created, since onCreateViewHolder sizes cells from it.
        adapter.setImageSize(size);

        emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
    }

    /**
     * 获取Image的回调
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Index 0 gives the file path, 1 the display name and 2 the date used for sorting.
        private final String[] columns = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media
                .DATE_ADDED, MediaStore.Images.ImageColumns._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // No selection, so all external images are returned, sorted by DATE_ADDED descending,
            // newest first.
            return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, columns[2] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            onImagesLoaded(cursorLoader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }


        protected void onImagesLoaded(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor leaves the adapter unchanged.
            if (cursor != null) {
                List<CropRecord> images = new ArrayList<CropRecord>();
                // 加入拍照功能
                images.add(new CropRecord());
                // moveToFirst followed by do/while visits every row; the count check keeps an
                // empty cursor from being read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));
                        long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(columns[2]));
                        CropRecord image = new CropRecord(path, name, dateTime);
                        images.add(image);
                    } while (cursor.moveToNext());
                }
                // The list always has at least the camera entry, so setImages replaces the
                // adapter's list instead of clearing it.
                adapter.setImages(images);
            }
        }
    };

    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CropRecord> images = new ArrayList<CropRecord>();
        private int imageSize;
        private ItemClickListener itemClickListener;
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        final int imageType = 1;
        final int cameraType = 2;

        public ImageAdapter() {
            setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 always opens the camera, whatever record it holds.
                    if (position == 0) {
                        openCamera();
                    } else {
                        CropRecord image = images.get(position);
                        if (image != null) {
                            if (isSelectHead) {
                                // The crop output goes to the head image path; its parent folders
                                // are created first.
                                File endFile = new File(MultiImageSelectorActivity.headImagePath);
                                endFile.getParentFile().mkdirs();
                                int size = AppUtils.dpToPx(getContext(), 48.0F);
                                // Opens the crop screen for the picked file with a square 48dp
                                // target size.
                                MyCropImageActivity.start(getActivity(), image.path, size, size, endFile.getAbsolutePath(), 20);
                            } else {
                                dispatchSelection(image);
                            }
                        }
                    }
                }
            });
        }

        private void dispatchSelection(CropRecord image) {
            if (image != null && callback != null) {
                callback.onPathSelected(image.path);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for an empty list.
            if (images != null && images.size() != 0) {
                return images.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {

            // Every position below images.size() gets imageType, so the camera tile at position 0
            // is also built by ImageViewHolder.
            return position < images.size() ? imageType : cameraType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Inflated without a parent; explicit LayoutParams then make each cell an imageSize
            // square.
            View v = layoutInflater.inflate(R.layout.list_item_image, null);
            switch (viewType) {
                case imageType:
                    v.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
                    v.setVisibility(View.VISIBLE);
                    holder = new ImageViewHolder(v, itemClickListener);
                    break;
                case cameraType:
                    v.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
                    holder = new CameraViewHolder(v, itemClickListener);
                    // A camera holder's view is hidden.
                    v.setVisibility(View.INVISIBLE);
                    break;
            }

            return holder;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the drawables so a reused cell does not show the previous picture while the
            // next one loads.
            if (ImageViewHolder.class.isInstance(holder)) {
                ((ImageViewHolder) holder).imageView.setImageDrawable(null);
                ((ImageViewHolder) holder).cameraIcon.setImageDrawable(null);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (ImageViewHolder.class.isInstance(holder)) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                CropRecord image = images.get(position);
                // A record without a path is drawn as the camera tile: the caption is shown, the
                // camera background is set and the 48dp icon is drawn with the camera stroke
                // color.
                if (image.path == null) {
                    int size = AppUtils.dpToPx(getActivity(), 48.0F);
                    int strokeColor = ContextCompat.getColor(getActivity(), R.color.camera);
                    imageHolder.cameraText.setVisibility(View.VISIBLE);
                    imageHolder.imageView.setBackgroundColor(ImageGridFragment.this.getResources().getColor(R.color.bg_camera));
                    PictureDrawables.setPictureToView(getActivity(), imageHolder.cameraIcon, R.raw.ic_addask_topbar_48px, Color.parseColor("#bbbbbb"), strokeColor, size, size);
                } else {
                    // A picture cell hides the camera caption and loads the file at image.path
                    // into imageView through ImageLoader.
                    imageHolder.cameraText.setVisibility(View.GONE);
                    imageHolder.imageView.setBackgroundColor(ImageGridFragment.this.getResources().getColor(R.color.bg_default_multi_drawable));
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                            .loadImage(image.path,
                                    imageHolder.imageView);
                }
            }
        }


        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setImages(List<CropRecord> images) {
            // A non-empty list replaces the held reference; null or empty clears the current list.
            if (images != null && images.size() > 0) {
                this.images = images;

            } else {
                this.images.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }


        public void setImageSize(int imageSize) {
            this.imageSize = imageSize;
        }

        class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView cameraIcon;
            TextView cameraText;
            ImageView imageView;
            ItemClickListener listener;

            public ImageViewHolder(View v, ItemClickListener listener) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.image);
                cameraIcon = (ImageView) v.findViewById(R.id.camera);
                cameraText = (TextView) v.findViewById(R.id.camera_text);
                ImageView indicator = (ImageView) v.findViewById(R.id.checkmark);
                // Ripple drawables are available only from Lollipop on, so older devices get a
                // plain background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    indicator.setImageResource(R.drawable.ripple);
                } else {
                    indicator.setImageResource(R.drawable.bg_public);
                }

                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the holder's current position in the adapter, which
                    // the click handler uses to index images.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }

        class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView cameraIcon;
            TextView cameraText;
            ImageView imageView;
            ItemClickListener listener;

            public CameraViewHolder(View v, ItemClickListener listener) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.image);
                cameraIcon = (ImageView) v.findViewById(R.id.camera);
                cameraText = (TextView) v.findViewById(R.id.camera_text);
                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }

    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 根据列数增加对与一列两边有间距，中间无间距
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels, from the space_size dimension.
         */
        int spacing = 0;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        int edgeSize = 0;

        {
            edgeSize = AppUtils.dpToPx(getActivity(), 48.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.State state) {

            int top = 0;
            int left = 0;
            int right = 0;
            int bottom = 0;

            // Adapter positions 0 to 2 form the top row and get top spacing.
            if (parent.getChildAdapterPosition(view) < 3) {
                top = spacing;
            } else {
                top = 0;
            }

            // First-column cells get spacing on both sides, the others only on the right, so every
            // gap is one spacing wide. With spacing 8, position 3 gets (8, 0, 8, 8) and position 4
            // gets (0, 0, 8, 8).
            if (parent.getChildAdapterPosition(view) % 3 == 0) {
                left = spacing;
                right = spacing;
                bottom = spacing;
            } else {
                right = spacing;
                bottom = spacing;
            }
            outRect.set(left, top, right, bottom);
        }
    }

    /**
     * onPathSelected carries a picked gallery path; onFileSelected carries a camera capture.
     */
    public interface ImageSelectCallback {

        void onPathSelected(String path);

        void onFileSelected(File file);
    }
}
