/*
 * Loads every undeleted discussion from the discussion manager and gives it to the view as a list
 * of RSNode entries. The query and the mapping run inside fromCallable, and
 * Transformers.switchSchedulers sets the threads. setData and showContent are called only while a
 * view is attached.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;

import com.common.http.Transformers;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class DiscussSelectPresenter extends BasePresenter<BaseLceView<List<RSNode>>> {

    public void loadDiscussNodes() {
        addSubscription(Observable.fromCallable(new Callable<List<RSNode>>() {
            @Override
            public List<RSNode> call() throws Exception {
                List<DiscussEntity> discussEntityList = AppClient.getInstance().getNewDiscussManager().queryUndeletedDiscusses();
                List<RSNode> result = new ArrayList<>();
                // When CheckUtils.isEmpty is true for the query result, an empty list is delivered, so
                // setData always receives a list and never null.
                if (!CheckUtils.isEmpty(discussEntityList)) {
                    for (DiscussEntity discussEntity : discussEntityList) {
                        // Each node takes the discussion id as a string, plus the discussion name,
                        // and the list keeps the order the query returned.
                        RSNode node = new RSNode();
                        node.id = String.valueOf(discussEntity.getDiscussId());
                        node.name = discussEntity.getDiscussName();
                        result.add(node);
                    }
                }
                return result;
            }
        }).compose(Transformers.<List<RSNode>>switchSchedulers())
                .subscribe(new SimpleSubscriber<List<RSNode>>(){
                    @Override
                    public void onNext(List<RSNode> nodes) {
                        // There is no showEmpty branch, so an empty list still goes through
                        // setData and showContent.
                        super.onNext(nodes);
                        if (isViewAttached()) {
                            getView().setData(nodes);
                            getView().showContent();
                        }
                    }
                }));
    }
}
