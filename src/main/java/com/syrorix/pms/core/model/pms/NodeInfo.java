package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.util.Date;

/**
 * One step of a task's or an approval's workflow: who it is assigned to, when it started and
 * ended (endTime null while open), and the comment left.
 */
public class NodeInfo implements Serializable {

    private String id;
    private String name;
    private String assigneeId;
    private String comment;
    private Date startTime;
    private Date endTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public String getComment() {
        return comment;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
