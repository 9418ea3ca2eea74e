package cn.com.obmenix.pm.ui;

/**
 * 系统中预置主题
 */
public enum NamedTheme {
    /**
     * 默认字体
     */
    DefaultFont,
    /**
     * 大字体
     */
    LargeFont
}
