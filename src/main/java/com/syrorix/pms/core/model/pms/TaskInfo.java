/*
 * Serializable data holder for one task or message entry: who started it, who receives it, its
 * text, attachments, linked project and current node. Every accessor reads or writes its field
 * directly, with no trimming, defaults or null handling. Both lists are kept by reference.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 任务信息类
 */

public class TaskInfo implements Serializable {
    /**
     * Fixed serial version. Changing it breaks deserialization of previously saved TaskInfo
     * instances.
     */
    private static final long serialVersionUID = -742755324739499297L;

    private String id;

    private String type;// 消息类型

    private String initiator;// 发起人

    private String initiatorId;// 发起人ID

    private String content;// 消息内容

    private Date createTime;// 创建时间

    /**
     * Both this list and nodeInfos are stored and returned as the caller's own List objects.
     * Changes made outside the class are visible here, and either field may be null.
     */
    private List<String> attrUrls;// 附件列表

    private String projectName;// 立项名字

    private String assignee;// 接收人

    private String assigneeId;// 接收人ID

    private List<NodeInfo> nodeInfos;// 环节信息

    /**
     * projectId and projectName are set independently, and nothing here checks that they refer to
     * the same project. The same holds for nodeId and node.
     */
    private String projectId;// 工单ID

    private String nodeId;// 环节ID

    private String node;// 环节名称

    public String getAssignee() {
        return assignee;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public List<String> getAttrUrls() {
        return attrUrls;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getInitiator() {
        return initiator;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public String getNode() {
        return node;
    }

    public String getNodeId() {
        return nodeId;
    }

    public List<NodeInfo> getNodeInfos() {
        return nodeInfos;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getType() {
        return type;
    }

    /**
     * Unlike SaProjectInfo, these setters do not trim, so surrounding blanks in names or IDs are
     * kept exactly as given.
     */
    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setAssigneeId(String assigneeId) {
        this.assigneeId = assigneeId;
    }

    public void setAttrUrls(List<String> attrUrls) {
        this.attrUrls = attrUrls;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeInfos(List<NodeInfo> nodeInfos) {
        this.nodeInfos = nodeInfos;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
