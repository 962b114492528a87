/*
 * Presents an update prompt built from arguments: version, description, download URL and a
 * forceUpdate flag. It downloads the APK with OkGo into a temp file in the cache directory,
 * verifies it and hands it to the system installer. Any forceUpdate other than "0" makes the
 * dialog non-dismissable and hides the close button. downloadingFile marks the single active
 * download: each callback compares it with its own temp file and ignores results from a superseded
 * or destroyed download, and onDestroyView cancels the request by tag and deletes the file. After
 * success, updateFile holds the verified APK, so a later tap installs instead of downloading
 * again. On Android 8+ installing first checks the unknown-sources permission and may route
 * through the settings screen and onActivityResult.
 */
package com.CyriNix.main.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.CyriNix.common.CommonAppContext;
import com.CyriNix.common.dialog.AbsDialogFragment;
import com.CyriNix.common.utils.DialogUitl;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.ScreenDimenUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.main.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新
 */
public class VersionUpdateDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise the return from the unknown-sources settings
     * screen.
     */
    private static final int INSTALL_PACKAGES_REQUEST_CODE = 1;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnDown;
    private FrameLayout flProgress;
    private ProgressBar mProgress;
    private TextView tvProgress;
    private ImageView btnClose;
    private String forceUpdate;
    private String downloadApkUrl;
    private String version;
    /**
     * Verified APK kept for repeated install attempts; install resets it when the file has
     * vanished.
     */
    private File updateFile;
    /**
     * Temp file of the download in flight, null when idle; its identity is the token callbacks
     * check to know they are still current.
     */
    private File downloadingFile;
    private boolean unknownApkInstallDenied;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_version_update;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Screen width minus 60 dp, leaving a 30 dp margin on each side.
        params.width = ScreenDimenUtil.getInstance().getScreenWdith() - DpUtil.dp2px(60);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    protected boolean canCancel() {
        // Dismissability is instead set directly on the dialog in onActivityCreated, from
        // forceUpdate.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnDown = (TextView) findViewById(R.id.btn_down);
        flProgress = (FrameLayout) findViewById(R.id.fl_progress);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnDown.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key defaults to "0", an optional update; with no arguments at all nothing
            // is set and the layout's own close button state stays.
            forceUpdate = args.getString("forceUpdate", "0");
            downloadApkUrl = args.getString("downloadApkUrl");
            String updateDes = args.getString("updateDes");
            version = args.getString("version");

            tvTitle.setText(String.format("发现版本更新%s", version));
            tvContent.setText(updateDes);

            if (getDialog() != null) {
                getDialog().setCancelable(TextUtils.equals("0", forceUpdate));
                getDialog().setCanceledOnTouchOutside(TextUtils.equals("0", forceUpdate));
            }
            btnClose.setVisibility(TextUtils.equals("0", forceUpdate) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_down) {
            // isFile is checked as well so a deleted APK falls back to a fresh download instead of
            // a failed install.
            if (updateFile != null && updateFile.isFile()) {
                installPermission(updateFile);
            } else {
                downloadUpdate();
            }
        }
    }

    private void downloadUpdate() {
        // Only one download at a time; further taps while downloading are ignored.
        if (downloadingFile != null) {
            return;
        }
        if (TextUtils.isEmpty(downloadApkUrl)) {
            ToastUtil.show(R.string.version_download_url_error);
            return;
        }
        final File temporary;
        try {
            // createTempFile gives each attempt a unique name, so a stale download cannot
            // overwrite the current one; the ".tmp.apk" suffix is swapped for ".apk" once
            // verified.
            temporary = File.createTempFile("ysh-update-", ".tmp.apk", mContext.getCacheDir());
        } catch (IOException e) {
            ToastUtil.show("无法保存安装包，请检查存储空间后重试");
            return;
        }
        // Captured here so convertResponse needs no fragment state, which may be gone by the time
        // it runs.
        final PackageManager packages = mContext.getPackageManager();
        final String packageName = mContext.getPackageName();
        downloadingFile = temporary;
        setDownloading(true);
        mProgress.setIndeterminate(false);
        mProgress.setProgress(0);
        tvProgress.setText("0%");
        OkGo.<File>get(downloadApkUrl)
                .tag(this)
                .execute(new FileCallback(temporary.getParent(), temporary.getName()) {
                    @Override
                    public File convertResponse(Response response) throws Throwable {
                        try {
                            ResponseBody body = response.body();
                            // Rejects non-200, a missing body and a declared length of 0; an
                            // unknown length (-1) passes and is judged after writing.
                            if (response.code() != 200 || body == null || body.contentLength() == 0) {
                                if (body != null) {
                                    body.close();
                                }
                                throw new IOException("APK download did not return an entire file");
                            }
                            long declaredLength = body.contentLength();
                            // The superclass writes the body to the path given to the FileCallback
                            // constructor, which is the temp file.
                            File result = super.convertResponse(response);
                            // Example: declared 1000 bytes but 980 written is rejected; with an
                            // unknown length any non-empty file passes.
                            if (result.length() == 0
                                    || (declaredLength >= 0 && result.length() != declaredLength)) {
                                throw new IOException("Incomplete APK response");
                            }
                            // Throws if the package name differs, the version is not higher, or
                            // the signatures do not match the installed app.
                            verifyUpdate(packages, packageName, result);
                            File target = new File(temporary.getParentFile(),
                                    temporary.getName().replace(".tmp.apk", ".apk"));
                            // The rename happens only after verification, so a file ending in
                            // ".apk" exists only for a checked download.
                            if (!temporary.renameTo(target)) {
                                throw new IOException("Could not finalize verified APK");
                            }
                            return target;
                        } finally {
                            // Runs on every path; after a successful rename the temp path no
                            // longer exists, so this only removes partial files left by failures.
                            temporary.delete();
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        // A stale result, one superseded, cancelled or arriving after the fragment
                        // is gone, has its verified APK deleted instead of being kept.
                        if (downloadingFile != temporary || !isAdded() || getDialog() == null) {
                            response.body().delete();
                            return;
                        }
                        downloadingFile = null;
                        setDownloading(false);
                        installPermission(response.body());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        if (downloadingFile != temporary || !isAdded() || getDialog() == null) {
                            return;
                        }
                        boolean knownSize = progress.totalSize > 0;
                        mProgress.setIndeterminate(!knownSize);
                        if (knownSize) {
                            // Example: 3,500,000 of 7,000,000 bytes gives 50; the min caps the
                            // value at 100 if more bytes arrive than were declared.
                            int uiProgress = (int) Math.min(100, progress.currentSize * 100L / progress.totalSize);
                            mProgress.setProgress(uiProgress);
                            tvProgress.setText(uiProgress + "%");
                        } else {
                            tvProgress.setText("正在下载");
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        // Deleted before the staleness check so every failed download cleans up
                        // its own temp file.
                        temporary.delete();
                        if (downloadingFile != temporary) {
                            return;
                        }
                        downloadingFile = null;
                        // downloadingFile is cleared even when detached, so a new download can
                        // start later.
                        if (!isAdded() || getDialog() == null) {
                            return;
                        }
                        setDownloading(false);
                        ToastUtil.show("下载安装包失败，请重试");
                    }
                });
    }

    private void setDownloading(boolean downloading) {
        btnDown.setVisibility(downloading ? View.GONE : View.VISIBLE);
        flProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    private static void verifyUpdate(PackageManager packages, String packageName, File apk)
            throws IOException, PackageManager.NameNotFoundException {
        PackageInfo current = packages.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        PackageInfo update = packages.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Arrays.equals compares signatures element by element and in order; an APK with no
        // readable signatures fails because the installed set must be non-empty.
        if (update == null
                || !packageName.equals(update.packageName)
                || update.versionCode <= current.versionCode
                || current.signatures == null
                || current.signatures.length == 0
                || !Arrays.equals(current.signatures, update.signatures)) {
            throw new IOException("APK package, version or signing certificate is invalid");
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before cancelling so callbacks arriving after the cancel see a mismatch and do
        // nothing.
        File target = downloadingFile;
        downloadingFile = null;
        if (target != null) {
            OkGo.getInstance().cancelTag(this);
            target.delete();
        }
        super.onDestroyView();
    }

    private void installPermission(File file) {
        this.updateFile = file;
        // From Android 8 (O) installing needs a per-app unknown-sources permission; earlier
        // versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = mContext.getPackageManager();
            if (pm.canRequestPackageInstalls()) {
                install(updateFile);
            } else {
                DialogUitl.showSimpleDialog(mContext, "安装APP需要获取未知来源安装权限", new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        // Only confirm is handled; declining leaves updateFile set, so the next
                        // tap on download retries the install.
                        startInstallPermissionSettingActivity();
                    }
                });
            }
        } else {
            install(updateFile);
        }
    }

    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        startActivityForResult(intent, INSTALL_PACKAGES_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = mContext.getPackageManager();
                // The settings screen's result code is not used; the permission is queried again
                // directly.
                unknownApkInstallDenied = !pm.canRequestPackageInstalls();
                if (!unknownApkInstallDenied) {
                    install(updateFile);
                }
            }
        }
    }

    private void install(File file) {
        // The APK can disappear after download, for example when the cache is cleared; clearing
        // updateFile makes the next tap download again.
        if (file == null || !file.isFile()) {
            updateFile = null;
            ToastUtil.show("安装包已失效，请重新下载");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(CommonAppContext.getInstance(),
                    CommonAppContext.getInstance().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
