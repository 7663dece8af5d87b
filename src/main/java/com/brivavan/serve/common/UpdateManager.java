/*
 * Asks through a two-button dialog whether to update, and on consent copies the file at the static
 * apkUrl2 into serve.apk under the app's files folder on a worker thread, then opens the system
 * installer on it. BaseTabActivity.tag_for_downloading is set before the thread starts and cleared
 * afterwards on the main thread, so the two threads hand over through the main looper rather than
 * sharing state directly. apkUrl2 has to hold the address before the positive button is tapped,
 * because the worker reads it only when it runs.
 */
package com.brivavan.serve.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.brivavan.serve.BaseTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version, downloads its APK into the app's files folder and hands it to
 * Android's installer.
 */
public class UpdateManager {
    /**新版本apk的下载地址*/
    public static String apkUrl2 = "";

    /**
     * Used for the dialog, the files folder, the FileProvider URI and starting the installer.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**本应用的版本名称*/
    public String getVersion() {
        return MyCommon.getVersionName(mContext);
    }

    /**提示用户更新*/
    public void showUpdateDialog() {
        new CustomDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage("是否立即下载并安装新版本?")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Downloads apkUrl2 on a background thread. While it runs, tag_for_downloading is non-empty,
     * so BaseTabActivity.onResume does not offer the update again; it is reset on the main thread
     * when the download ends, and only a finished download is installed.
     */
    private void downloadApk() {
        BaseTabActivity.tag_for_downloading = "downloading";
        // The name is fixed and FileOutputStream opens without append, so each download replaces
        // the bytes of the previous one.
        final File apkFile = new File(mContext.getFilesDir(), "serve.apk");
        // Bound to the main looper so that the flag reset and the installer start run on the UI
        // thread, not on the download thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl2).openConnection();
                    try (InputStream is = conn.getInputStream();
                         FileOutputStream fos = new FileOutputStream(apkFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        // Runs even when reading or writing throws; that exception still reaches
                        // the outer catch, which leaves ok false.
                        conn.disconnect();
                    }
                    // Reached only when the whole body was copied and both streams closed without
                    // an exception.
                    ok = true;
                } catch (Exception e) {
                    Log.e("downloadApk", e.toString());
                }
                // The posted Runnable can only capture effectively final locals, and ok is
                // reassigned above, so its final value is copied here.
                final boolean finished = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared after a failed download as well, so a failure still ends the
                        // downloading state; only the install below depends on success.
                        BaseTabActivity.tag_for_downloading = "";
                        if (finished) {
                            installApk(apkFile);
                        }
                    }
                });
            }
        }).start();
    }

    /**调用系统安装程序*/
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared by the app whose paths cover
        // getFilesDir, otherwise getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.brivavan.serve.fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is required when
        // mContext is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
