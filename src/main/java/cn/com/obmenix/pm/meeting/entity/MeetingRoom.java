package cn.com.obmenix.pm.meeting.entity;

/**
 * 会议室 (api/meeting/room): id is sent as roomId, name is shown and stored as the meeting
 * address.
 */
public class MeetingRoom {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
