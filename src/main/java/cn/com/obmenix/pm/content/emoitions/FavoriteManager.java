/*
 * Stores the user's favorite sticker images. Each accepted image is copied into a per-user folder
 * under PmApp.favoriteEmotionsDir and recorded in the FavoriteEmotions table by path and MD5.
 * saveFavorite rejects images of 2 MB or more and images whose MD5 is already stored, then copies
 * the file, inserts the row and notifies registered listeners. getFavorites returns the rows whose
 * files still exist and deletes the rest. Access goes through a lazily created singleton.
 */
package cn.com.obmenix.pm.content.emoitions;

import android.content.Context;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.FavoriteEmotionsDao;
import cn.com.obmenix.pm.manager.GDBaseManager;
import cn.com.obmenix.pm.media.image.PmBitmapFactory;
import cn.com.obmenix.pm.ui.util.CompressImageUtil;
import cn.com.obmenix.pm.util.EncryptUtils;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FavoriteManager extends GDBaseManager {
    public static FavoriteManager instance;
    /**
     * Null until the first addListener, and notifyAdded and removeListener do nothing while it is
     * null; as a set, it keeps a listener only once even if it is added twice.
     */
    public Set<FavoriteListener> listeners;

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }

        return instance;
    }

    /**
     * 读取指定文件的全部内容
     *
     * @param filePath 文件路径
     * @return 文件内容的字节数组，读取失败时为 null
     */
    public static byte[] readFileBytes(String filePath) {
        // Reads in 1024-byte chunks until read returns -1, so the whole file is returned; a
        // missing or unreadable file yields null.
        try {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readByte = 0;
            while ((readByte = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readByte);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addListener(FavoriteListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public boolean saveFavorite(Context context, String path, boolean showToast, String favFileSuffix) {
        File rawFile = new File(path);
        File favDir = new File(PmApp.favoriteEmotionsDir + PmApp.currentUserId() + "/");
        if (!favDir.exists()) {
            favDir.mkdirs();
        }
        // The copy gets a random UUID name: with favFileSuffix "gif" it becomes "<uuid>.gif", and
        // otherwise the extension of the source path is appended.
        File file = new File(favDir, UUID.randomUUID().toString() +
                (StringUtils.isEmpty(favFileSuffix) ? FileUtils.getExtension(path) : "." + favFileSuffix));
        // Size is checked in whole kilobytes: 2,097,151 bytes gives 2047 and passes, while
        // 2,097,152 bytes gives 2048 and is rejected.
        if (rawFile.length() / 1024 >= 2048) {
            if (showToast) {
                ToastUtil.showLongResource(context, R.string.toast_img_to_large);
            }
            return false;
        }

        boolean compress = false;
        if (rawFile.length() / 1024 >= 2048) {
            CompressImageUtil.compressToFile(path, file.getAbsolutePath());
            compress = true;
        }

        // The hex MD5 of the image bytes is the duplicate key, so the same picture saved from two
        // paths is stored only once.
        String pathBytes = EncryptUtils.bytesToHex(EncryptUtils.md5Digest(readFileBytes(compress ? file.getAbsolutePath() : rawFile.getAbsolutePath())));
        if (containsMd5(pathBytes)) {
            if (showToast) {
                ToastUtil.showLongResource(context, R.string.toast_img_exists);
            }
            file.delete();
            return false;
        }

        FavoriteEmotions favoriteEmotions = new FavoriteEmotions();
        favoriteEmotions.setMd5(pathBytes);

        if (!compress) {
            // The copy is made only after the size and duplicate checks have passed.
            PmBitmapFactory.copyFile(path, file.getAbsolutePath());
        }

        favoriteEmotions.setPath(file.getAbsolutePath());
        // insertOrReplace returns the row id; a positive id counts as success and triggers the
        // listeners and the success toast.
        if (getDao().insertOrReplace(favoriteEmotions) > 0) {
            notifyAdded(favoriteEmotions);
            if (showToast) {
                ToastUtil.showLongResource(context, R.string.fav_add_success);
            }
            return true;
        }

        return false;
    }

    public void deleteFavorites(List<FavoriteEmotions> favoriteEmotions) {
        // Deletes the database rows in one transaction and does not touch the image files.
        getDao().deleteInTx(favoriteEmotions);
    }

    public List<FavoriteEmotions> getFavorites() {
        FavoriteEmotionsDao dao = getDao();
        List<FavoriteEmotions> list = dao.loadAll();
        List<FavoriteEmotions> result = new ArrayList<>();
        // Rows whose image file is gone are collected and deleted in one transaction, so later
        // calls no longer see them.
        List<FavoriteEmotions> toDelete = new ArrayList<>();
        File file;
        for (FavoriteEmotions emotion : list) {
            file = new File(emotion.getPath());
            if (file.exists()) {
                result.add(emotion);
            } else {
                toDelete.add(emotion);
            }
        }

        if (!CheckUtils.isEmpty(toDelete)) {
            dao.deleteInTx(toDelete);
        }

        return result;
    }

    public final FavoriteEmotionsDao getDao() {
        // Each call opens a new DAO session on the writable database from GDBaseManager.
        return new DaoMaster(getWritableDb()).newSession().getFavoriteEmotionsDao();
    }

    public boolean containsMd5(String md5) {
        FavoriteEmotionsDao dao = getDao();
        // Any row with exactly this MD5 string means the image is already a favorite.
        return dao.queryBuilder().where(FavoriteEmotionsDao.Properties.Md5.eq(md5)).count() > 0;
    }

    public void notifyAdded(FavoriteEmotions emotions) {
        if (listeners == null) return;
        for (FavoriteListener listener : listeners) {
            // Listeners are called synchronously on the caller's thread, in HashSet order.
            listener.onFavoriteAdded(emotions);
        }
    }

    public void removeListener(FavoriteListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    public void addFavorite(Context context, String filePath) {
        // Always shows toasts and uses the source file's extension; the boolean result is
        // discarded.
        saveFavorite(context, filePath, true, null);
    }

    public interface FavoriteListener {
        void onFavoriteAdded(FavoriteEmotions favoriteEmotions);
    }
}
