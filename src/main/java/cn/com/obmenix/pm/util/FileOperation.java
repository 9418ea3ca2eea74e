/*
 * Static helpers for files on local storage and for opening them on screen. One group works on the
 * file system: copying a file in 1024-byte chunks, creating directories or an empty file and
 * logging whether that succeeded, summing sizes under a folder, deleting a folder tree, and
 * choosing a free "name N" file name for a copy. Another group turns names into display data: a
 * readable size string, an icon resource id, and suffix checks against a string-array resource.
 * openFile picks a viewer by MIME type, and every launch it makes for non-video files goes through
 * startActivitySafely, which adds flags and turns a missing handler into a message.
 */
package cn.com.obmenix.pm.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.util.MyLog;

import com.common.util.MediaUtils;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.etc.APILevel;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import timber.log.Timber;

public class FileOperation {

  /**
   * Copies the bytes of sourcePath into targetPath, creating or truncating the target, and returns
   * true once the source is fully read. Any exception, such as a missing source or an unwritable
   * target, gives false, and whatever was already written to the target is left in place.
   */
  public static boolean copyFile(String sourcePath, String targetPath) {
    try (InputStream in = new FileInputStream(sourcePath);
         OutputStream out = new FileOutputStream(targetPath)) {
      byte[] buffer = new byte[1024];

      while (true) {
        int length = in.read(buffer);
        // read returns -1 at end of stream, and 0 only for an empty buffer, so this test ends the
        // copy at end of file; the explicit closes are repeated by try-with-resources, and closing
        // a file stream twice has no effect.
        if (length <= 0) {
          in.close();
          out.close();
          return true;
        }

        out.write(buffer, 0, length);
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Creates the directory and any missing parents only when nothing exists at that path, then logs
   * the path with the mkdirs result; an existing path, even a plain file, is left alone and
   * nothing is logged.
   */
  public static void createDirectory(File file) {
    boolean created;
    StringBuilder builder;
    if (!file.exists()) {
      created = file.mkdirs();
      builder = new StringBuilder();
      builder.append(file.getPath());
      builder.append("创建");
      MyLog.debug(builder.toString(), created + "");
    }
  }

    /**
     * Same steps as createDirectory, but for a path string.
     */
    public static void createDirectoryAt(String path) {
        File file = new File(path);
        boolean created;
        StringBuilder builder;
        if (!file.exists()) {
            created = file.mkdirs();
            builder = new StringBuilder();
            builder.append(file.getPath());
            builder.append("创建");
            MyLog.debug(builder.toString(), created + "");
        }
    }

  /**
   * Case-insensitive suffix test: both the name and each suffix are lower-cased before comparing,
   * and the first match returns true, e.g. "Photo.JPG" with {".jpg"} matches; an empty suffix
   * array gives false.
   */
  public static boolean endsWithAny(String name, String[] suffixes) {
    int i = suffixes.length;
    for (int j = 0;; j++) {
      if (j < i) {
        if (name.toLowerCase().endsWith(suffixes[j].toLowerCase())) {
          return true;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Creates parent (with its ancestors) before file, because createNewFile fails when the
   * containing folder is missing. Existence is logged before each step and the creation result
   * after it. An IOException is only printed, so the caller gets no sign that the file was not
   * made.
   */
  public static void ensureFilesExist(File parent, File file) {
    MyLog.debug(parent.getPath(), parent.exists() + "");
    boolean created;
    StringBuilder builder;
    if (!parent.exists()) {
      created = parent.mkdirs();
      builder = new StringBuilder();
      builder.append(parent.getPath());
      builder.append("创建");
      MyLog.debug(builder.toString(), created + "");
    }

    MyLog.debug(file.getPath(), file.exists() + "");
    // If anything already exists at this path, even a directory, nothing is created.
    if (!file.exists()) {
      try {
        created = file.createNewFile();
        builder = new StringBuilder();
        builder.append(file.getPath());
        builder.append("创建");
        MyLog.debug(builder.toString(), created + "");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /** 单位字节 */
    public static long getFileSize(File paramFile) {
        // A plain file returns its own length in bytes; anything else is treated as a folder and
        // summed.
        if (paramFile.isFile()) {
            return paramFile.length();
        }
        long result = 0;
        File[] childFileList = paramFile.listFiles();
        // listFiles gives null for a path that does not exist or cannot be listed, so such a path
        // counts as 0 bytes.
        if (childFileList == null) {
            return 0;
        }
        for (File aChildFileList : childFileList) {
            if (aChildFileList.isFile()) {
                result += aChildFileList.length();
                continue;
            }
            // Subfolders recurse, so the total is the byte sum of every file below, e.g. a.txt of
            // 100 bytes plus sub/b.txt of 50 bytes gives 150; folder entries add nothing
            // themselves.
            result += getFileSize(aChildFileList);
        }
        return (result);
    }

  /**
   * Deletes a folder tree depth-first: files directly, subfolders by recursion, then the emptied
   * folder itself. A null or missing path, or a plain file passed in directly, is ignored. Delete
   * results are not checked, so a child that stays behind makes the final delete fail without
   * notice.
   */
  public static void deleteRecursively(File dir)
  {
    if ((dir == null) || (!dir.exists()) || (!dir.isDirectory())) {
      return;
    }
    for (File child : dir.listFiles()) {
      if (child.isFile()) {
        child.delete();
      } else {
        deleteRecursively(child);
      }
    }
    dir.delete();
  }

  /**
   * Chooses the unit by the binary limits 1024, 1024² and 1024³. Below 1024 the double is appended
   * as it is, so 512 gives "512.0 B". KB uses pattern "#", which rounds half-even to a whole
   * number: 1536 is 1.5 and gives "2 KB". M and G keep two decimals, e.g. 1572864 gives "1.50 M".
   * The decimal separator follows the default locale.
   */
  public static String formatSize(long size)
  {
    double d = size;
    Object result;
    // result is declared as Object so the same variable can hold the builder or format first and
    // the final text after; every branch ends by storing a String, which makes the cast on return
    // valid.
    if (d < 1024.0D) {
      result = new StringBuilder();
      ((StringBuilder)result).append(d);
      ((StringBuilder)result).append(" B");
      result = ((StringBuilder)result).toString();
    }
    else if ((d >= 1024.0D) && (d < 1048576.0D)) {
      result = new DecimalFormat("#");
      result = ((DecimalFormat)result).format(d / 1024.0D) + " KB";
    } else if ((d >= 1048576.0D) && (d < 1.073741824E9D)) {
      result = new DecimalFormat("#.00");
      result = ((DecimalFormat)result).format(d / 1048576.0D) + " M";
    } else {
      result = new DecimalFormat("#.00");
      result = ((DecimalFormat)result).format(d / 1.073741824E9D) + " G";
    }
    return (String)result;
  }

  /**
   * Returns a file name, not a path, for a copy of path that does not clash inside the same
   * folder, or null for a null or empty path. A trailing " <digits>" counter is dropped first, so
   * copying "a 2.txt" starts again from "a.txt". If that name is free it is returned unchanged;
   * otherwise "a 1.txt", "a 2.txt" and so on are tried until one is free.
   */
  public static String getCopyFileName(String path) {
    if ((path != null) && (!path.isEmpty())) {
      File file = new File(path);
      String fileName = file.getName();
      file.getName();
      int i = fileName.lastIndexOf(".");
      String[] parts;
      // Only a dot after the first character splits off an extension, so ".bashrc" keeps its whole
      // name as the base with an empty extension.
      if (i > 0) {
        String ext = fileName.substring(i, fileName.length());
        String base = fileName.substring(0, i);
        parts = new String[] { base, ext };
      } else {
        parts = new String[] { fileName, "" };
      }
      String baseName = parts[0];
      String extension = parts[1];
      // Only a base that contains a space can carry a counter; the last space-separated word is
      // the one checked.
      if (baseName.contains(" ")) {
        String[] tokens = baseName.split(" ");
        String lastToken;
        String nextToken;
        for (lastToken = tokens[(tokens.length - 1)]; lastToken.contains(" "); lastToken = nextToken) {
          tokens = baseName.split(" ");
          nextToken = tokens[(tokens.length - 1)];
        }
        // 去掉名称末尾已有的副本序号
        if (lastToken.matches("[0-9]+")) {
          // Cuts at the last space, so "my photo 12" becomes "my photo", while "report v2" stays
          // as it is because its last word is not all digits.
          baseName = baseName.substring(0, baseName.lastIndexOf(" "));
        }
      }

      // getParent is null for a bare name, and File(null, child) then resolves the child against
      // the working directory.
      String parent = new File(path).getParent();
      File candidate;
      if (new File(parent, baseName + extension).exists())
      {
        // Example: the folder holds "a.txt" and "a 1.txt"; with i=1 "a 1.txt" exists, with i=2 "a
        // 2.txt" is free, the loop exits with i=3, and i-1 gives "a 2.txt".
        i = 1;
        do
        {
          String copyName = baseName + " " + i;
          candidate = new File(parent, copyName + extension);
          i++;
        } while (candidate.exists());
        String result = baseName + " " + (i - 1) + extension;
        Timber.tag("FileOperation").d("new copy name is " + result + extension);
        return result;
      }
      return baseName + extension;
    }

    return null;
  }

  /**
   * Maps an extension without its dot, ignoring case, to an int, one per group: apk, audio,
   * doc/docx, archives, spreadsheets, web and markup, pdf, presentations, text, vsd, video and
   * images. A null or empty extension, and any extension not listed, all give the same fallback
   * value.
   */
  public static int getFileIconResId(String extension) {
    if (TextUtils.isEmpty(extension)) {
      return 2131233026;
    }
    if (extension.equalsIgnoreCase("apk"))
    {
      return 2131233016;
    }
    // Each condition lists one group in negated form: passing it means "not in this group, keep
    // looking", and the group's value sits in the matching else further down, e.g. "mp3" fails
    // here and gets the value from the outermost else.
    if ((!extension.equalsIgnoreCase("mp3")) && (!extension.equalsIgnoreCase("wma")) && (!extension.equalsIgnoreCase("wav")) && (!extension.equalsIgnoreCase("flac")) && (!extension.equalsIgnoreCase("aac")))
    {
      if ((!extension.equalsIgnoreCase("doc")) && (!extension.equalsIgnoreCase("docx")))
      {
        if ((!extension.equalsIgnoreCase("7z")) && (!extension.equalsIgnoreCase("zip")) && (!extension.equalsIgnoreCase("rar")) && (!extension.equalsIgnoreCase("iso")) && (!extension.equalsIgnoreCase("tar")) && (!extension.equalsIgnoreCase("jar")))
        {
          if ((!extension.equalsIgnoreCase("xls")) && (!extension.equalsIgnoreCase("xlsx")))
          {
            if ((!extension.equalsIgnoreCase("htm")) && (!extension.equalsIgnoreCase("html")) && (!extension.equalsIgnoreCase("xml")))
            {
              if (extension.equalsIgnoreCase("pdf")) {
                return 2131233023;
              }
              if ((!extension.equalsIgnoreCase("ppt")) && (!extension.equalsIgnoreCase("pptx"))) {
                if ((!extension.equalsIgnoreCase("txt")) && (!extension.equalsIgnoreCase("log")) && (!extension.equalsIgnoreCase("key"))) {
                  if (extension.equalsIgnoreCase("vsd")) {
                    return 2131233028;
                  }
                  if ((!extension.equalsIgnoreCase("3gp")) && (!extension.equalsIgnoreCase("asf")) && (!extension.equalsIgnoreCase("avi")) && (!extension.equalsIgnoreCase("dat")) && (!extension.equalsIgnoreCase("f4a")) && (!extension.equalsIgnoreCase("mkv")) && (!extension.equalsIgnoreCase("mod")) && (!extension.equalsIgnoreCase("mov")) && (!extension.equalsIgnoreCase("mp4")) && (!extension.equalsIgnoreCase("mpe")) && (!extension.equalsIgnoreCase("mpeg")) && (!extension.equalsIgnoreCase("mpg")) && (!extension.equalsIgnoreCase("rm")) && (!extension.equalsIgnoreCase("rmvb")) && (!extension.equalsIgnoreCase("wmf")) && (!extension.equalsIgnoreCase("wmv")))
                  {
                    // Images are the last group checked; everything still unmatched falls to the
                    // same value as an empty extension.
                    if ((extension.equalsIgnoreCase("jpg")) || (extension.equalsIgnoreCase("png")) || (extension.equalsIgnoreCase("bmp")) || (extension.equalsIgnoreCase("gif")) || (extension.equalsIgnoreCase("jpeg"))) {
                      return 2131233022;
                    }
                    return 2131233026;
                  }
                  return 2131233027;
                }
                return 2131233025;
              } else {
                return 2131233024;
              }
            } else {
              return 2131233021;
            }
          } else {
            return 2131233020;
          }
        } else {
          return 2131233018;
        }
      } else {
        return 2131233019;
      }
    } else {
      return 2131233017;
    }
  }

    /**
     * Suffix test of path against a string-array resource of the application, through endsWithAny,
     * so matching ignores case and the array entries are compared as raw suffixes; a null path
     * gives false.
     */
    public static boolean isSupportedFileType(String path) {
        return path != null && endsWithAny(path, PmApp.getInstance().getResources()
                .getStringArray(2130903050));
    }

    /** 打开目标文件 */
    public static void openFile(final String filePath, final Context context) {
        File f = new File(filePath);
        // A missing file shows a message, while an existing folder returns silently after the
        // isFile check.
        if (!f.exists()) {
            LTDialogActivity.showMsg(context, context.getString(R.string.file_not_exist_with_sorry));
            return;
        }

        if (!f.isFile()) {
            return;
        }

        final File file = f;
        final String path = f.toString();

        // Images open in the in-app picture browser, videos go to PMJumpUtils, and all other types
        // use a generic ACTION_VIEW intent.
        if (MediaUtils.isImageMime(MediaUtils.getMimeType(f.getAbsolutePath()))) { // 图片文件
            ArrayList<String> strings = new ArrayList<String>();
            // Uri.decode turns the percent escapes produced by fromFile back into plain
            // characters, so the browser receives the readable file URI as the single entry of
            // "extra_source".
            strings.add(
                    Uri.decode(
                            Uri.fromFile(f).toString()
                    )
            );

            Intent intent = new Intent(context, GLPictureBrowseActivity.class)
                    .putStringArrayListExtra("extra_source", strings);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
        } else if (MediaUtils.isVideoMime(MediaUtils.getMimeType(f.getAbsolutePath()))) { // 视频文件
            PMJumpUtils.jumpWithContext(context, f.getAbsolutePath());
        } else { // 其他格式文件
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            // The type is looked up from the path text; a content URI from TUriParse together with
            // the read-grant flag lets the viewer read the file.
            final String type = MediaUtils.getMimeType(path);
            //判断文件类型
            if (type != null) {
                Uri uri = TUriParse.getUriForFile(file);
                intent.setDataAndType(uri, type);
                startActivitySafely(context, intent);
            } else {
                // When no MIME type is known the user chooses a category from an array resource:
                // index 0 is text, 1 image, 2 audio and any other index video, so the array order
                // must match this switch.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.open_file_as)
                        .setItems(2130903065, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                String type1;
                                // The subtype is the raw text after the last dot of the path, or
                                // "*" when there is none, e.g. "clip.xyz" chosen as audio gives
                                // "audio/xyz".
                                int dotIndex = path.lastIndexOf('.');
                                String end = "*";
                                if (dotIndex != -1) {
                                    end = path.substring(dotIndex + 1);
                                }
                                switch (which) {
                                    case 0:
                                        type1 = "text/plain";//文本类型
                                        break;
                                    case 1:
                                        type1 = "image/" + end;//图片类型
                                        break;
                                    case 2:
                                        type1 = "audio/" + end;//音频类型
                                        break;
                                    default:
                                        type1 = "video/" + end;//视频类型
                                        break;
                                }

                                Uri uri = TUriParse.getUriForFile(file);
                                intent.setDataAndType(uri, type1);
                                launchIntent(context, intent);
                            }
                        })

                        .create()
                        .show();
            }
        }
    }

    /**
     * On API 24 and up the read-grant and new-task flags are added to the existing flags; below
     * that setFlags replaces every flag with new-task only. The launch goes through the
     * application context, which needs new-task. Only ActivityNotFoundException is caught and
     * shown as a message through the given context; other exceptions reach the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (APILevel.require(24)) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LTDialogActivity.showMsg(context, context.getString(R.string.file_can_not_open_with_not_found_application));
        }
    }

    public static void openImageBrowser(ArrayList<String> list, int position, Context context) {
        // Uses the same "extra_source" key as openFile, plus the index of the picture to show
        // first.
        new ActivityBuilder(GLPictureBrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("extra_source", list)
                .set("extra_position", position)
                .start();
    }

    public static void openSecretImageBrowser(ArrayList<String> list, int position, Context context,
                                              boolean isSecretVault) {
        // Same as openImageBrowser, with "extra_secret" also set from isSecretVault.
        new ActivityBuilder(GLPictureBrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putStringArrayListExtra("extra_source", list)
                .set("extra_position", position)
                .set("extra_secret", isSecretVault)
                .start();
    }

    public static void launchIntent(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }


    public static boolean isImage(String item) {
        // Image test based only on the MIME type that MediaUtils derives from item.
        return MediaUtils.isImageMime(MediaUtils.getMimeType(item));
    }

    public static boolean isNotImage(String item) {
        // The result is simply the negation of BitmapUtils.isGif for item; no other format check
        // is made.
        return !BitmapUtils.isGif(item);
    }
}
