package cn.com.obmenix.pm.pinyin;

/**
 * 拼音输出格式
 */
public enum PinyinFormat {

    /**
     * formatPinyin returns null when given null instead of one of these.
     */
    WITH_TONE_MARK, // 带声调符号的拼音，如"hǎo"

    WITHOUT_TONE, // 不带声调的拼音，如"hao"

    WITH_TONE_NUMBER; // 以数字表示声调的拼音，如"hao3"
}
