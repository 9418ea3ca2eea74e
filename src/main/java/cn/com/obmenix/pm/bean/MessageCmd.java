/*
 * Holds one server command as five strings filled through the setters: an id, the command name,
 * begin and end dates, and a word. Nothing here parses or validates them, and the dates stay as
 * text.
 */
package cn.com.obmenix.pm.bean;

/**
 * A message control command from the server (messagecontrol/all): e.g. remove the messages with a word between two dates.
 */
public class MessageCmd {

    private String id;
    private String command;
    private String beginDate;
    private String endDate;
    private String word;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

}
