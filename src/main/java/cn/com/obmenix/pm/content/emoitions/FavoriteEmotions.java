/*
 * Holds one stored favorite as an id, an md5 string, a file path and a time. time is a primitive
 * long, so the empty constructor leaves it at 0, while id, md5 and path stay null.
 */
package cn.com.obmenix.pm.content.emoitions;

public class FavoriteEmotions {

    private Long id;
    private String md5;
    private String path;
    private long time;

    public FavoriteEmotions(Long id, String md5, String path, long time) {
        this.id = id;
        this.md5 = md5;
        this.path = path;
        this.time = time;
    }

    public FavoriteEmotions() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
