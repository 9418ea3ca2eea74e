package cn.com.obmenix.pm.bean;

/**
 * HTTP 配置
 */
public class HttpConfig {

  /**
   * 默认 HTTP缓存有效期 20 秒
   */
  public static final long DEFAULT_HTTP_CACHE_EXPIRY = 20 * 1000;

  /**
   * 默认 Timeout 20 秒
   */
  public static final int DEFAULT_TIMEOUT = 20 * 1000;
}
