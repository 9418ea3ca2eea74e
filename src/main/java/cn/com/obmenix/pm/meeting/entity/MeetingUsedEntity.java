/*
 * Holds a short summary of one meeting (id, theme, creator and its start and end times), set and
 * read through plain getters and setters with no checks.
 */
package cn.com.obmenix.pm.meeting.entity;

public class MeetingUsedEntity {

    private int id;
    /**
     * Start and end are stored as raw long values, and no unit conversion or ordering check
     * happens here.
     */
    private long startLongTime;
    private long endLongTime;
    private String theme;
    private String creator;

    public String getCreator() {
        return creator;
    }

    public long getEndLongTime() {
        return endLongTime;
    }

    public int getId() {
        return id;
    }

    public long getStartLongTime() {
        return startLongTime;
    }

    public String getTheme() {
        return theme;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEndLongTime(long endLongTime) {
        this.endLongTime = endLongTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartLongTime(long startLongTime) {
        this.startLongTime = startLongTime;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
