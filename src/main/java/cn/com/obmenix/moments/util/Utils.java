/*
 * Two helpers for moment content. One decodes stored post text based on its creation time and an
 * optional URL-decoding step; the other reads an image file's pixel size without loading the full
 * bitmap.
 */
package cn.com.obmenix.moments.util;

import android.graphics.BitmapFactory;
import cn.com.obmenix.pm.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /**
     * 解码内容
     * @param content 内容
     * @param createTime 创建时间
     * @param encode 是否需要先进行urlDecode
     * @return 解码后的内容
     */
    public static String decodeContent(String content ,long createTime, boolean encode){
        try {
            //日期标示
            long base64Limt=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2016-9-27").getTime();
            // Content older than the cutoff is returned as-is, with no URL or Base64 decoding.
            if (createTime<base64Limt){
                return content;
            }
            //进行urlDecode
            if(encode){
                content= URLDecoder.decode(content,"utf-8");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //字节解码
        try {
            // Decoded bytes become a string in the platform default charset. If decoding fails,
            // the content is returned, URL-decoded if that step ran.
            return new String(Base64.decode(content));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return content;
    }




    /**
     * inJustDecodeBounds reads only the image header. It returns {width, height}, and both are -1
     * when the file cannot be decoded.
     */
    public static   int[] getImageSize(String path){
        BitmapFactory.Options op  =  new BitmapFactory.Options();
        op.inJustDecodeBounds  =   true ;
        BitmapFactory.decodeFile(path, op);
        int[]  size = new int[2] ;
        size[0] = op.outWidth;
        size[1] = op.outHeight;

        return size;
    }

}
