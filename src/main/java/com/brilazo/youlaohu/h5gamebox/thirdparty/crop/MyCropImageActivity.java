/*
 * Crops a picked picture to the circle shown by MyCoverView, saves it and uploads it as the user's
 * avatar. start packs the source path, target size and output path into extras and launches for a
 * result; onCreate reads them, decodes and rotates the source into MyCropImageView, builds a
 * toolbar whose save button runs SaveCropTask, and waits for the first pre-draw to pass the
 * measured size to the crop and cover views. After a successful background save the output file is
 * posted to the profile upload URL. A successful JSON reply renames the file and returns its path
 * and the new picture URL as "_path" and "img_url".
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.util.ProgressDialogs;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCropImageActivity extends BaseActivity {

    private final String TAG = "MyCropImageActivity";
    private MyCropImageView cropImageView;
    private Toolbar toolbar;
    private TextView saveButton;

    private Bitmap sourceBitmap;
    private Context context;

    private String sourcePath;
    private String outputPath;

    private int imageWidth;
    private int imageHeight;


    /**
     * Extra keys must match those read in onCreate, "ima_heigh" spelling included; reqCode comes
     * back in the caller's onActivityResult.
     */
    public static void start(Activity context, String sourcePath, int imageWidth, int imageHeight, String outputFilePath, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(context, MyCropImageActivity.class);
        intent.putExtra("source_file_path", sourcePath);
        intent.putExtra("ima_width", imageWidth);
        intent.putExtra("ima_heigh", imageHeight);
        intent.putExtra("out_file_path", outputFilePath);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Set by the pre-draw listener so view sizes are pushed only on the first pass.
     */
    boolean isCropReady = false;
    /**
     * Blocks a second save while one runs; set in SaveCropTask's constructor on the main thread
     * and cleared in handleResult.
     */
    boolean isSaving = false;


    /**
     * Created lazily on the first upload and reused on later attempts.
     */
    android.support.v7.app.AlertDialog progressDialog = null;

    private void uploadAvatar(String path) {
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.createProgressDialog(context, "");
        }
        progressDialog.show();

        // Network and file checks come before the request is built; each dismisses the dialog and
        // shows a toast while the screen stays open for another try.
        if (!isNetworkAvailable(context)) {
            progressDialog.dismiss();
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            progressDialog.dismiss();
            Toast.makeText(context, getString(R.string.cut_image_failure), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        try {
            // Multipart field "avaterfile" with a fixed file name and JPEG type; if the file can't
            // be opened the screen closes without a result.
            params.put("avaterfile", new FileInputStream(file), "newhead.jpg", "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            finish();
            return;
        }
        HttpClient.post(context,
                ApiUrls.profileUploadUrl,
                params,
                new AsyncHttpResponseHandler() {
                    // Failure shows the server body as toast text when there is one, else a fixed
                    // message; the screen stays open.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        progressDialog.dismiss();
                        if (bytes != null && bytes.length > 0) {
                            String responseStr = new String(bytes);
                            Toast.makeText(context, responseStr, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        progressDialog.dismiss();
                        // Only a non-empty body is parsed; whether the screen finishes is decided
                        // by handleUploadResponse.
                        if (bytes != null && bytes.length > 0) {
                            String responseStr = new String(bytes);
                            handleUploadResponse(responseStr);
                        } else {
                            Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                , "");
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cropImageView = (MyCropImageView) findViewById(R.id.img_dislapy);

        // The rotation degree read from the source path is applied after decoding; a null decode
        // (unreadable size or out of memory) closes the screen.
        int degree = ImageUtils.readPictureDegree(sourcePath);
        sourceBitmap = decodeSourceBitmap();
        if (sourceBitmap == null) {
            finish();
        }else{
            cropImageView.setImageBitmap(ImageUtils.rotateBitmap(sourceBitmap, degree));
        }
    }

    private void handleUploadResponse(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            // getBoolean, getInt and getString throw JSONException for a missing or mistyped key;
            // that is caught below and logged, and the screen stays open with no toast.
            boolean status = json.getBoolean("status");
            int resultCode = json.getInt("code");
            String message = json.getString("msg");
            String url = null;
            // When "data" is absent or null, url stays null and the check below takes the failure
            // branch, showing the server's msg.
            if (!json.isNull("data")) {
                url = json.getJSONObject("data").getString("avatarhd");
            }

            if (status && !TextUtils.isEmpty(url)) {
                // Drops Picasso's cached copy for the old avatar URL so the next load fetches the
                // new picture.
                Picasso.with(context).invalidate(AccountManager.getUserInfo(context).avatarUrl);
                message = "头像上传成功";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // The saved output is moved to a ".temp" name and that path is returned, e.g.
                // ".../newhead.jpg" becomes ".../newhead.jpg.temp".
                String path = backupExistingFile(outputPath);
                Intent resultintent = new Intent();
                resultintent.putExtra("_path", path);
                resultintent.putExtra("img_url", url);
                setResult(RESULT_OK, resultintent);

                finish();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames an existing file by appending ".temp" and returns the new path; a path with no file
     * behind it is returned unchanged.
     */
    private String backupExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String backupPath = file.getAbsolutePath() + ".temp";
            file.renameTo(new File(backupPath));
            return backupPath;
        }
        return filePath;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Custom title view is added inside the Toolbar; its title text is cleared and its save
        // button made visible on this screen.
        View toolbarChildView = View.inflate(context, R.layout.my_information_toolbar_layout, null);

        // show custom view
        getSupportActionBar().setDisplayOptions(16);

        android.support.v7.app.ActionBar.LayoutParams layoutParams1 = new android.support.v7.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        toolbar.addView(toolbarChildView, layoutParams1);

        ImageView backButton = (ImageView) toolbarChildView.findViewById(R.id.img_back);

        int size = AppUtils.dpToPx(context, 24);
        int themeTextColor = context.getResources().getColor(R.color.toolbar_title_color_light);
        PictureDrawables.setPictureToView(context, backButton, R.raw.ic_back_topbar_24px, Color.BLACK, themeTextColor, size, size);
        TextView textView = (TextView) toolbarChildView.findViewById(R.id.tv_title);
        textView.setText("");
        textView.setTextColor(themeTextColor);
        saveButton = (TextView) toolbarChildView.findViewById(R.id.btn_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary_image_select)));
        toolbarChildView.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupCropView() {
        // Width and height are zero before layout, so sizes are taken in the first pre-draw
        // callback; returning true lets every draw proceed.
        ViewTreeObserver viewTreeObserver = cropImageView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!isCropReady) {
                    int DrawWidth = cropImageView.getWidth();
                    int DrawHeight = cropImageView.getHeight();
                    cropImageView.setViewSize(DrawWidth, DrawHeight);
                    // The cover view gets the same size, so both views compute their areas from
                    // the same dimensions.
                    MyCoverView overlayView = (MyCoverView) findViewById(R.id.fl_display_parent);
                    overlayView.setViewSize(DrawWidth, DrawHeight);
                    isCropReady = true;
                }
                return true;
            }
        });
    }

    private void saveCrop() {
        if (!isSaving) {
            new SaveCropTask().execute();
        }
    }

    private class SaveCropTask extends AsyncTask<Void, Void, Boolean> {

        Intent resultIntent;

        SaveCropTask() {
            isSaving = true;
            resultIntent = new Intent();
        }

        protected Boolean cropAndSave(Void... params) {
            // Runs on the background thread: MyCropImageView writes the crop to outputPath and
            // reports whether it succeeded.
            boolean isOK = cropImageView.saveCrop(outputPath);
            resultIntent.putExtra("img_path", sourcePath);
            resultIntent.putExtra("isok", isOK);
            return isOK;
        }

        /**
         * Runs on the main thread via onPostExecute: success starts the upload of the written
         * file, failure shows a toast, and isSaving is cleared either way so the save button works
         * again.
         */
        protected void handleResult(Boolean isOK) {
            if (isOK) {
                uploadAvatar(outputPath);
            } else {
                Toast.makeText(context, getString(R.string.cut_image_failure), Toast.LENGTH_SHORT).show();
            }
            isSaving = false;
            super.onPostExecute(isOK);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return cropAndSave(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }
    }

    /**
     * Decodes the source at a size suited to the crop screen. A bounds-only pass reads the
     * dimensions first; zero or negative values, as for an unreadable file, return null.
     */
    public Bitmap decodeSourceBitmap() {
        Bitmap bitmap = null;
        try {
            // 200dp matches MyCoverView's crop square, e.g. 600 px at density 3.
            int backgroundWidth = AppUtils.dpToPx(context, 200);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            if (imageWidth > 0 && imageHeight > 0) {
                int drawWih = getResources().getDisplayMetrics().widthPixels;
                // Screen height minus 81dp (56 + 25), e.g. 1920 minus 243 gives 1677 px at density
                // 3.
                int drawHeight = getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(context, 56 + 25);
                options.inJustDecodeBounds = false;

                // Small images, with either side below 200dp, are decoded at full size and scaled
                // up so the shorter side reaches it; e.g. 300x450 with a 600 px target gives scale
                // 2.0 and a 600x900 bitmap, after which the unscaled copy is recycled.
                if (imageWidth < backgroundWidth || imageHeight < backgroundWidth) {
                    options.inSampleSize = 1;
                    Bitmap bmap = BitmapFactory.decodeFile(sourcePath, options);
                    float scaleBase;
                    float scaleWidth; // 计算缩放比例
                    float scaleHeight;

                    if (imageWidth < imageHeight) {
                        scaleBase = backgroundWidth / (float) imageWidth;
                        scaleWidth = scaleBase;
                        scaleHeight = scaleBase;
                    } else {
                        scaleBase = backgroundWidth / (float) imageHeight;
                        scaleWidth = scaleHeight = scaleBase;
                    }
                    // Both scales hold the same value, so the comparison simply picks that single
                    // factor.
                    float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    bitmap = Bitmap.createBitmap(bmap, 0, 0, imageWidth, imageHeight, matrix, false);
                    bmap.recycle();
                } else {
                    options.inSampleSize = 1;
                    // Larger images decode at full size if they fit within the screen area,
                    // otherwise with inSampleSize 2, halving each side; e.g. 4000x3000 on a
                    // 1080-wide screen decodes to about 2000x1500.
                    if (imageWidth <= drawWih && imageHeight <= drawHeight) {
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = 2;
                    }
                    bitmap = BitmapFactory.decodeFile(sourcePath, options);
                }

            }

        } catch (OutOfMemoryError e) {
            // Running out of memory in either decode returns null, which initViews treats as
            // failure.
            bitmap = null;
        }
        return bitmap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_crop_layout);
        context = this;
        if (getIntent() == null) {
            finish();
        }

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("source_file_path");
        outputPath = intent.getStringExtra("out_file_path");

        // Target size defaults to 100 when the extra is absent.
        imageWidth = intent.getIntExtra("ima_width", 100);
        imageHeight = intent.getIntExtra("ima_heigh", 100);
        outputPath = intent.getStringExtra("out_file_path");

        // An empty source path or a file that doesn't exist ends the screen.
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            finish();
        }

        initViews();

        setupToolbar();

        setupCropView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.a(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.b_2.b(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }
}
