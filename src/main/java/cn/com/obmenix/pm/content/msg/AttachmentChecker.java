/*
 * Treats a message attachment as valid only when its file exists on disk and its byte length
 * equals the attachment's recorded size.
 */
package cn.com.obmenix.pm.content.msg;

import cn.com.obmenix.pm.content.Message;

import java.io.File;

/**
 * 附件有效性检查
 */

public class AttachmentChecker {

    public static boolean isAttachmentValid(Message.Attachment attachment, Message msg) {
        File file = new File(attachment.absoluteFile(msg));
        return file.exists() && file.length() == attachment.size;
    }
}
