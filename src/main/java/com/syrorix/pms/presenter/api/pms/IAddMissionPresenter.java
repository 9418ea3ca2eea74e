/*
 * Declares two operations. One submits a task using a context, an update flag, a project, a
 * member, content text, a photo view and start and end time strings. The other clears photos using
 * a context.
 */
package com.syrorix.pms.presenter.api.pms;

import android.content.Context;

import com.syrorix.photo.PhotoView;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;

public interface IAddMissionPresenter {
    void submit(Context context, TaskInfo info, String isUpdate, ProjectInfo projectInfo, MemberInfo memberInfo, String content, PhotoView photoView, String startTime, String endTime);

    void clearPhotos(Context context);
}
