/*
 * Static helpers used across the app, each standing alone: date parsing and a today/yesterday
 * label, keyword highlighting with colored spans, rendering text into bitmaps or onto a photo's
 * lower-right corner, clearing picture files, hashing a file to MD5 hex, and reading a phone
 * number and name from a picked contact. The only shared state is the set of public date patterns.
 * getFileMd5 hands its digest to bytesToHexString for encoding. Several methods swallow failures:
 * they log the stack trace and return null, an empty string or a fallback value.
 */
package com.syrorix.pms.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.syrorix.pms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PmsUtil {
    public static final String dateFormat = "yyyy-MM-dd";
    public static final String dateFormat1 = "yyyy-MM-dd HH:mm:ss";
    public static final String dateFormat2 = "HH:mm:ss";
    public static final String dateFormat3 = "MM月dd日";
    /**
     * Parses a yyyy-MM-dd string into a Date at local midnight of that day, building a new
     * SimpleDateFormat on each call.
     */
    public static Date getDailyDate(String date){
        SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat, Locale.CHINA);
        // Starts as the current time, so a string that fails to parse yields now rather than null,
        // and the failure is only logged.
        Date mDateTime=new Date();
        try {
            mDateTime = sdfDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDateTime;
    }

    /**
     * Labels a date relative to the device clock as the today string, the yesterday string, or the
     * date as yyyy-MM-dd; null gives an empty string. Both calendars are truncated to midnight
     * first so the time of day cannot affect the result.
     */
    public static CharSequence getDailyTimeStr(Context context, Date someDate) {
        if (someDate == null)
            return "";
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        int yearNow = calendar1.get(Calendar.YEAR);
        int monthNow = calendar1.get(Calendar.MONTH);
        int dayNow = calendar1.get(Calendar.DAY_OF_MONTH);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(someDate.getTime());
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        int yearCard = calendar2.get(Calendar.YEAR);
        int monthCard = calendar2.get(Calendar.MONTH);
        int dayCard = calendar2.get(Calendar.DAY_OF_MONTH);
        // Any two instants on the same calendar day count as today, whatever their hours.
        if (yearNow == yearCard && monthNow == monthCard && dayNow == dayCard) {
            return context.getString(R.string.today_);
        } else if (calendar1.getTimeInMillis() - calendar2.getTimeInMillis() > 0
                && calendar1.getTimeInMillis() - calendar2.getTimeInMillis() <= 1000*60*60*24) {
            // Reached when today's midnight is later than the date's midnight by at most
            // 86,400,000 ms (1000*60*60*24, which still fits in an int). Yesterday's midnight
            // differs by exactly that amount. Any future date, or one two or more days back, falls
            // through to the formatted date.
            return context.getString(R.string.yesterday_);
        }
        return DateFormat.format(dateFormat, someDate);
    }



    /**
     * Colors every non-overlapping occurrence of key in str with the primary color. A null or
     * empty str or key returns str untouched, so the result may be a plain String or null.
     */
    public static CharSequence getCharSequenceStr(Context context,String str, String key) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return str;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        // key is matched as plain text, so characters such as '.' or '(' match only themselves.
        Pattern pattern = Pattern.compile(Pattern.quote(key));
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            // A fresh span per match is required, because setting the same span object again would
            // only move it to the new range and leave just the last match colored.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.pms_colorPrimary));
            // EXCLUSIVE_INCLUSIVE means text later inserted right after a match also takes the
            // color, while text inserted before it does not.
            spannableString.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Draws str in bold white on a transparent bitmap that is 65 px high and 65 px wide per
     * character, e.g. 130x65 for two characters; null or empty input returns null.
     */
    public static Bitmap textToDrawable(String str){
        if (TextUtils.isEmpty(str)){
            return null;
        }
        int size=65;
        Bitmap bitmap = Bitmap.createBitmap(size*str.length(), size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
        // 获取 FontMetrics
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline y is 65 plus (top - ascent), which is zero or negative since top lies at or
        // above ascent, so the text sits flush with or just above the bottom edge.
        canvas.drawText(str, 0f, size+fm.top - fm.ascent, paint);
        canvas.save();
        return bitmap;
    }

    /**
     * 在图片右下角逐行绘制文字，返回绘制后的新bitmap，原图会被回收
     * @param photoBitmap 原图
     * @param list 要绘制的文字，如 new String[]{"住户信息","日期"}
     */
    public static Bitmap drawTextInPhoto(Bitmap photoBitmap,String...list){
        // photoBitmap must be a live bitmap, and the text goes onto a new ARGB_8888 copy of the
        // same size.
        int with = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        //在原图上绘制所要写文字的canvas画布
        Bitmap bm = Bitmap.createBitmap(with, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        //绘制原图
        canvas.drawBitmap(photoBitmap, 0, 0, null);
        //配置画笔
        Paint textPaint = new Paint();
        //画笔的大小
        int size = with/25;
        // Text size is one twenty-fifth of the width with a floor of 16 px. A width of 1000 gives
        // 40, and a width of 300 gives 12, which becomes 16.
        textPaint.setTextSize(size<16?16f:size);
        //画笔的粗体
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        //是否使用抗锯齿功能
        textPaint.setAntiAlias(true);
        //画笔的颜色
        textPaint.setColor(Color.WHITE);
        // Entry i is drawn on row i counting up from the bottom, so the first entry is lowest. An
        // empty entry is skipped but still keeps its row, leaving a gap.
        for (int i=0;i<list.length;i++){
            String message = list[i];
            if (TextUtils.isEmpty(message)){
                continue;
            }
            float textWidth = textPaint.measureText(message);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            textPaint.setColor(Color.WHITE);
            //参数：要写的文字、x轴开始的坐标、y轴开始的坐标、画笔
            canvas.drawText(message, with- textWidth-10,(height-(textHeight*(i+1))-((i+1)*10)), textPaint);
            canvas.save();
            canvas.restore();
        }
        // The source bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        if (!photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        return bm;
    }

    /**
     * 清除相册目录下的文件
     * @param pictureFiles 另外要清除的文件
     */
    public static void clearPhotos(Context context,List<File> pictureFiles){
        // This is the app-specific Pictures directory on external storage. Only its direct regular
        // files are removed; subdirectories and their contents are left.
        File picturePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // When the directory cannot be listed the method returns at once, and the extra files in
        // pictureFiles are not deleted either.
        if (picturePath.listFiles()==null){
            return;
        }
        //delete all picture file
        for (File file :picturePath.listFiles()) {
            if (file.isFile()) {
                // Each file is deleted during this call.
                file.delete();
            }
        }
        //then delete the files in the list
        for (File file:pictureFiles){
            // Null entries and paths that are not regular files are skipped, and delete results
            // are ignored throughout.
            if (file!= null && file.isFile()){
                file.delete();
            }
        }
    }

    /***
     * 获取文件MD5
     */
    private static String getFileMd5(File file) {
        // Returns null for a missing path or a directory, but an empty string when hashing or
        // reading fails.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Streams the file in 1024-byte chunks, so memory use does not grow with file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // MD5 yields 16 bytes, so the result is 32 lowercase hex characters.
        return bytesToHexString(digest.digest());
    }

    /**
     * Convert byte array to hex string
     * @param src bytes to convert
     * @return hex string, or null for a null or empty array
     */
    private static String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes ff rather than
            // ffffffff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero so each byte takes two characters: 10 gives
            // a, which is written as 0a.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    /**
     * 获取通讯录具体一项的数据
     *
     * @return 0：手机号，1：姓名
     */
    public static String[] getContactInfo(Context activity, Intent data) {
        // Reads the contact URI from a picker result Intent and returns {phone number, display
        // name}. A null result means the URI or a query failed, or no row came back. Both cursors
        // are declared outside try so the finally block can close them on every path.
        Cursor cursor = null;
        Cursor phone = null;
        try {
            // 创建内容解析者
            ContentResolver contentResolver = activity.getContentResolver();
            // A missing URI makes requireNonNull throw below; that exception is caught and the
            // method returns null.
            Uri uri = data.getData();

            String[] PHONES_PROJECTION = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };
            cursor = contentResolver.query(Objects.requireNonNull(uri), PHONES_PROJECTION, null, null, null);
            String contactId = "";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                    String phoneNumber = null;
                    String contactName = null;
                    // If the contact has no phone number, no second query runs and both returned
                    // fields stay null.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)) > 0) {
                        phone = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                        if (phone != null) {
                            // Every phone row overwrites the two values, so when a contact has
                            // several numbers the last row returned wins.
                            while (phone.moveToNext()) {
                                int index1 = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                int index2 = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                // 得到手机号码
                                phoneNumber = phone.getString(index1);
                                // 得到联系人名称
                                contactName = phone.getString(index2);
                            }
                        }
                    }
                    // Returning here still runs the finally block, which closes both cursors.
                    return new String[]{phoneNumber, contactName};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phone != null) {
                phone.close();
            }
        }
        // Reached when the first query gives no cursor or no row, or after an exception.
        return null;
    }

}
