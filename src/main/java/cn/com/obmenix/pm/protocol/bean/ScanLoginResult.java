package cn.com.obmenix.pm.protocol.bean;

/**
 * Answer of a third-party web app to a QR code login.
 */
public class ScanLoginResult {

    private String url;
    private String message;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
