/*
 * Holds one extension package's installed state (label, versions, size, icon) alongside the newer
 * version the server advertises and the progress of its download. Identity is the package name
 * alone, so equals and hashCode make two instances for the same package interchangeable in sets
 * and maps. create builds a stub with version 0 for a package that has no installed data.
 * copyUpdateInfo moves the update fields and progress from another instance onto this one, and
 * hasUpdate, getApkPath and getDownloadedLength read those update fields.
 */
package cn.com.obmenix.pm.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.util.MyLog;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.thefinestartist.utils.content.ResourcesUtil;

public class ExtensionApp {

    public String label;
    public String packageName;
    public int versionCode;
    public String versionName;
    public long size;
    public Drawable icon;
    public int newVersionCode;
    public String newVersionName;
    public String downloadUrl;
    public String updateMessage;
    public boolean stub;
    public boolean enabled;

    /**
     * Starts at -1, the same value create resets it to.
     */
    public int downloadProgress = -1;

    public int type;

    public static ExtensionApp create(String pkgName, String label) {
        ExtensionApp app = new ExtensionApp();
        app.setPackageName(pkgName);
        app.setLabel(label);
        app.setVersionCode(0);
        app.setVersionName("0.0");
        // Marks a placeholder that was built by name rather than read from an installed package.
        app.stub = true;
        app.setDownloadProgress(-1);
        return app;
    }

    public void copyUpdateInfo(ExtensionApp other) {
        this.newVersionCode = other.newVersionCode;
        this.newVersionName = other.newVersionName;
        this.updateMessage = other.updateMessage;
        this.downloadUrl = other.downloadUrl;
        this.setDownloadProgress(other.getDownloadProgress());
    }

    public Drawable getIcon() {
        // fall back to a bundled drawable when no icon was set
        if (this.icon == null)
            this.icon = ResourcesUtil.getDrawable(2131232704);
        return this.icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExtensionApp)) {
            return false;
        }
        ExtensionApp app = (ExtensionApp) obj;
        // Only the package name is compared, so entries that differ in version or progress still
        // count as equal.
        if (!TextUtils.equals(app.packageName, this.packageName)) {
            return false;
        }
        return true;
    }

    public void setDownloadProgress(int download) {
        MyLog.debug("ExtensionApp", "setDownloadProgress " + download + " for " + packageName);
        this.downloadProgress = download;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getLabel() {
        return this.label;
    }

    public String getApkPath() {
        // The parts are joined with no separator, e.g. package com.x.y with newVersionCode 5 gives
        // downloadPath followed by "com.x.y5.apk", so each new version gets its own file.
        return PmApp.downloadPath + this.getPackageName() + this.newVersionCode + ".apk";
    }

    public int getDownloadedLength() {
        // Returns the id FileDownloadUtils derives from the download URL and this version's APK
        // path, not a byte count.
        return FileDownloadUtils.generateId(this.downloadUrl, this.getApkPath());
    }

    @Override
    public int hashCode() {
        // packageName must be set before hashing, matching equals, which looks at nothing else.
        return this.packageName.hashCode();
    }

    public boolean hasUpdate() {
        // Both a higher advertised code and a URL are required; e.g. installed 3 with server 4 and
        // a URL is true. A stub with code 0 counts as updatable once any positive code arrives.
        if (this.newVersionCode > this.versionCode && this.downloadUrl != null) {
            return true;
        }

        return false;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
