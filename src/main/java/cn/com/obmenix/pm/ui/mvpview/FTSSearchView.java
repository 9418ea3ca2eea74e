package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import java.util.List;

/**
 * View of the FTSSearch screen, driven by its presenter.
 */
public interface FTSSearchView extends BaseLceView<List<FTSSearchResult>> {
    /** The search found nothing. */
    void onEmptyResult();
}
