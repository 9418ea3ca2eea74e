/*
 * View contract the presenter drives through loading, empty, content, error and data calls.
 */
package cn.com.obmenix.pm.meeting.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.meeting.entity.MeetingListEntity;

public interface MeetingListView extends BaseLceView<MeetingListEntity> {
}
