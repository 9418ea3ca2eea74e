package cn.com.obmenix.pm.protocol.bean;

/**
 * The newest app version the server offers: download url and release message.
 */
public class UpdateInfoEntity {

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
