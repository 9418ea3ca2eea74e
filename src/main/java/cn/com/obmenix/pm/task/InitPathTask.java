/*
 * Builds the app's directory layout on external storage, but only when write permission is held.
 * It fills the static path fields on PmApp from the storage root, creates most of those
 * directories, and drops .nomedia markers into the subdirectories. Every path ends with a slash,
 * so callers can append file names directly.
 */
package cn.com.obmenix.pm.task;

import android.Manifest;
import android.os.Environment;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.grandlynn.function.worker.task.Task;
import com.yuyh.library.AppUtils;

import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

public class InitPathTask extends Task {
    @Override
    public void run() {
        // Without the permission nothing below runs, so the PmApp path fields keep whatever values
        // they had before this call.
        if (!EasyPermissions.hasPermissions(AppUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) return;

        PmApp.externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        PmApp.rootPath = PmApp.externalStoragePath + "/obmenix/pm/";
        PmApp.updatePath = PmApp.rootPath + "update/";
        PmApp.downloadPath = PmApp.rootPath + "download/";
        PmApp.cachePath = PmApp.rootPath + "cache/";
        PmApp.photoPath = PmApp.rootPath + "photo/";
        PmApp.logPath = PmApp.rootPath + "log/";
        PmApp.sharePath = PmApp.rootPath + "share/";
        PmApp.headPath = PmApp.rootPath + "head/";
        PmApp.videoPath = PmApp.rootPath + "video/";
        PmApp.emotionsPath = PmApp.rootPath + "emotions/";
        PmApp.exportPath = PmApp.rootPath + "export/";
        PmApp.groupFilePath = PmApp.rootPath + "groupfile/";
        PmApp.pmFilePath = PmApp.rootPath + "PM/";

        // Only the eleven paths in this block are created; updatePath and exportPath get values
        // above but no directory here.
        FileOperation.createDirectoryAt(PmApp.rootPath);
        FileOperation.createDirectoryAt(PmApp.downloadPath);
        FileOperation.createDirectoryAt(PmApp.cachePath);
        FileOperation.createDirectoryAt(PmApp.photoPath);
        FileOperation.createDirectoryAt(PmApp.logPath);
        FileOperation.createDirectoryAt(PmApp.sharePath);
        FileOperation.createDirectoryAt(PmApp.headPath);
        FileOperation.createDirectoryAt(PmApp.videoPath);
        FileOperation.createDirectoryAt(PmApp.emotionsPath);
        FileOperation.createDirectoryAt(PmApp.groupFilePath);
        FileOperation.createDirectoryAt(PmApp.pmFilePath);

        // A .nomedia in the root would hide the whole tree from the media scanner, including PM/,
        // which gets no marker of its own, so any existing one is removed.
        File sCachePathExist = new File(PmApp.rootPath + ".nomedia");
        if (sCachePathExist.exists())
            sCachePathExist.delete();

        // 在各子目录放置 .nomedia，避免被媒体库扫描
        final String[] DEFAULT_CACHE_PATHS = {
                PmApp.downloadPath,
                PmApp.cachePath,
                PmApp.photoPath,
                PmApp.logPath,
                PmApp.sharePath,
                PmApp.headPath,
                PmApp.videoPath,
                PmApp.emotionsPath,
                PmApp.groupFilePath,
        };
        for (String p : DEFAULT_CACHE_PATHS) {
            sCachePathExist = new File(p + ".nomedia");
            // Existing markers are left alone.
            if (!sCachePathExist.exists()) {
                try {
                    sCachePathExist.createNewFile();
                } catch (IOException e) {
                    // A failed create, for example because the directory could not be made, is
                    // only printed, and the loop goes on to the next path.
                    e.printStackTrace();
                }
            }
        }
    }
}
