package cn.com.obmenix.pdk;

public final class BuildConfig {
}
