/*
 * Loads the pinyin lookup tables as string maps from properties files in the Android app's assets,
 * reached through PmApp.getInstance(). The application object must therefore exist before
 * ChineseHelper or PinyinHelper is first used. An IOException is rethrown as the unchecked
 * PinyinException.
 */
package cn.com.obmenix.pm.pinyin;

import cn.com.obmenix.pm.PmApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 从assets中加载拼音资源
 */
public class PinyinResource {

    public static Map<String, String> loadProperties(String filename) {
        Properties properties = new Properties();
        Map<String, String> map = new HashMap<String, String>();
        InputStream inputStream = null;
        try {
            inputStream = PmApp.getInstance().getAssets().open(filename);
            // A UTF-8 reader lets the files hold Chinese text directly, instead of the ISO-8859-1
            // decoding that Properties applies to a raw byte stream.
            properties.load(new InputStreamReader(inputStream, "UTF-8"));

            Enumeration<?> enum1 = properties.propertyNames();
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();

                map.put(key, properties.getProperty(key));
            }
            inputStream.close();
            return map;
        } catch (IOException ex) {
            throw new PinyinException(ex);
        }
    }

    public static Map<String, String> loadChineseMap() {
        return loadProperties("chinese.properties");
    }

    public static Map<String, String> loadMultiPinyinMap() {
        return loadProperties("mutil_pinyin.properties");
    }

    public static Map<String, String> loadPinyinMap() {
        return loadProperties("pinyin.properties");
    }
}
