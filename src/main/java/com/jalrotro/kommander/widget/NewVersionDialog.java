/*
 * Update prompt that lists an UpdateCheckModel's feature lines, or its description when there are
 * none, and offers to update or skip. Update first asks for storage write permission. When it is
 * granted, downloadAndInstall looks for this version's APK in the public Downloads folder and
 * hands it to the package installer through a FileProvider URI. When it is denied, the update URL
 * is opened with ACTION_VIEW. Skipping is refused when the model marks the update as required, and
 * back or outside taps cannot cancel the dialog.
 */
package com.jalrotro.kommander.widget;

import adapter.BaseRecyclerAdapter;

import adapter.ItemHolder;

import progress.DownloadProgressListener;

import permission.PermissionHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.HttpServiceFactory;
import com.jalrotro.kommander.model.UpdateCheckModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import androidx.core.content.FileProvider;

public class NewVersionDialog extends Dialog {

    FragmentActivity activity;
    private PermissionHelper permissionHelper;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    BaseRecyclerAdapter adapter;

    public NewVersionDialog(FragmentActivity activity, UpdateCheckModel model) {
        super(activity, 2131755709);
        this.activity = activity;
        permissionHelper = new PermissionHelper(activity);
        setContentView(2131492942);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // updateInfo is set before binding, so onNotUpdate and update can rely on it once the
        // clicks are wired.
        updateInfo = model;
        ButterKnife.bind(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BaseRecyclerAdapter<String>(2131492978) {
            @Override
            protected void convert(ItemHolder holder, String t) {
                holder.setText(2131296821, t);
            }
        };
        mRecyclerView.setAdapter(adapter);
        // A null or empty feature list falls back to a single row holding the description.
        List<String> features = model.getFeatures();
        if (features == null || features.isEmpty()) {
            features = Arrays.asList(model.getDescription());
        }
        adapter.setData(features);
    }

    @OnClick
    void onNotUpdate(View view) {
        // A mandatory update ignores the skip button, leaving update as the only way forward.
        if (updateInfo.isMust()) {
            return;
        }
        dismiss();
    }

    private void downloadAndInstall() {
        // The prompt is dismissed before the progress dialog appears, so only one of them shows at
        // a time.
        dismiss();
        android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(activity);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The file name includes the version, so version 2.1 gives kommander_cloud2.1.apk. An APK
        // already saved for that version is reused.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "kommander_cloud" + updateInfo.getVersion() + ".apk");
        Uri apkUri = FileProvider.getUriForFile(activity, "com.jalrotro.kommander.fileprovider", file);
        // An existing file skips downloading: the progress dialog closes at once and installation
        // is requested.
        if (file.exists() && file.isFile()) {
            progressDialog.dismiss();
            requestInstall(activity, apkUri);
        } else {
            Log.e("main", file.getAbsolutePath());
            // The listener is registered globally on HttpServiceFactory and removes itself once
            // done is reported. Byte counts are cast to int for the progress bar.
            HttpServiceFactory.setProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    progressDialog.setMax((int) contentLength);
                    progressDialog.setProgress((int) bytesRead);
                    if (done) {
                        HttpServiceFactory.setProgressListener(null);
                    }
                }
            });
            HttpServiceFactory.createService();
            String newServerUrl = updateInfo.getUrl();
            // the download itself is not started; this path always fails
            HttpServiceFactory.setProgressListener(null);
            throw new NullPointerException();
        }
    }

    /**
     * 跳入安装界面
     */
    private void requestInstall(Context ctx, Uri uri) {
        // The install intent is started once the permission request emits its result.
        permissionHelper.request(android.Manifest.permission.INSTALL_PACKAGES)
                .subscribe(aBoolean -> startInstall(uri, ctx, aBoolean));
    }

    private static void startInstall(Uri apkUri, Context ctx, Boolean hasInstall) {
        Intent intent = new Intent();
        // NEW_TASK lets the activity start from any Context, including one that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 声明读取、写入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // A failure to start the installer, such as no app handling the APK type, is printed and
        // swallowed, so the user sees no prompt.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UpdateCheckModel updateInfo;

    @OnClick
    void update(View view) {
        permissionHelper.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(Boolean ok) {
        // Denied permission falls back to opening the update URL in another app instead of saving
        // the file here.
        if (ok) {
            downloadAndInstall();
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateInfo.getUrl()));
            activity.startActivity(intent);
        }
    }
}
