/*
 * Holds one selectable tone as plain fields. The type number is kept as given. realPath is filled
 * only through its setter.
 */
package cn.com.obmenix.pm.bean;

/**
 * A notification tone to choose from: id, title, kind (1 silence, 2 system default, 0 media) and uri.
 */
public class RingtoneInfo {

    private String id;
    private String name;
    private int type;
    private String uri;
    private String realPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }


    public RingtoneInfo() {
    }

    public RingtoneInfo(String id, String name, int type, android.net.Uri uri) {
        this.id = id;
        this.name = name;
        this.type = type;
        // The Uri is stored as its string form, so the object keeps only text. A null uri stays
        // null instead of becoming the string "null". This constructor leaves realPath unset.
        this.uri = uri == null ? null : uri.toString();
    }

}
