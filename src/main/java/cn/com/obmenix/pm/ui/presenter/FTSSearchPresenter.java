/*
 * Runs the search screen's queries across friends, the address book, groups, discussions,
 * subscriptions and stored messages, and pushes sectioned results to an FTSSearchView. search
 * dispatches on searchType: type 0 runs six source methods as QueryTask jobs on a shared
 * ForkJoinPool and joins them in a fixed order, while the other types call one or two sources
 * directly with no cap. Each source method turns manager data into an FTSSearchResult whose type
 * code matches the searchType that selects it. Its entities carry a title, an id, a logo and a
 * Contact tag, plus a more flag that is set above three entries. searchInContext lists the
 * messages of one conversation through searchMessagesInto. Both entry points run inside an Rx
 * subscription registered with addSubscription, show loading on start, and then show either the
 * empty state or the data; onDestroy shuts the shared pool.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.db.FTSDbHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.mvpview.FTSSearchView;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.Transformers;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * 描述: 用于处理所有的数据库搜索功能
 */
public class FTSSearchPresenter extends BasePresenter<FTSSearchView> {

    /**
     * Read on every call to search, so changing it between calls changes which sources the next
     * search uses. It stays 0 (all sources) when the no-argument constructor is used.
     */
    public int searchType = 0;
    /**
     * One pool per presenter, shared by every type-0 search made through it; a ForkJoinPool built
     * with no argument takes its parallelism from the number of available processors. It is shut
     * down in onDestroy and never recreated.
     */
    public ForkJoinPool executor = new ForkJoinPool();

    public FTSSearchPresenter() {
    }

    /**
     * Calls super first so the base presenter handles the view's detachment, then shuts the pool;
     * shutdown lets tasks already queued run to completion.
     */
    @Override
    public void onDestroy(boolean viewDetached) {
        super.onDestroy(viewDetached);
        executor.shutdown();
    }

    /**
     * 初始化搜索类型
     *
     * @param searchType 搜索类型
     */
    public FTSSearchPresenter(int searchType) {
        // Lets a screen fix its source at creation, for example 5 for a messages-only search; the
        // pool is still created by its field initializer.
        this.searchType = searchType;
    }

    /**
     * 根据关键字开启异步搜索，通过Rx在后台线程完成搜索功能
     *
     * @param query 搜索的关键字
     */
    public void search(final String query) {
        // An empty query never reaches any source: the view goes straight to its empty state and
        // no subscription is added.
        if (StringUtils.isEmpty(query)) {
            getMvpView().onEmptyResult();
            return;
        }

        // just emits the query once, and map runs all source lookups inside one call, so the list
        // is delivered only after the slowest source has finished. The whole chain gets its
        // schedulers from switchSchedulers through compose, and addSubscription hands the
        // subscription to the base presenter.
        addSubscription(Observable.just(query)
                .map(new Func1<String, List<FTSSearchResult>>() {
                    @Override
                    public List<FTSSearchResult> call(String s) {
                        final List<FTSSearchResult> result = new ArrayList<>();
                        // searchType picks the sources: 0 is all six in parallel, 1 users, 2
                        // contacts, 3 groups, 4 discussions, 5 messages, 6 subscriptions, 7 groups
                        // then discussions. Any other value gives an empty list. Every type except
                        // 0 passes -1 as limit, so the full list is kept.
                        if (searchType == 0) {

                            // Each source is wrapped in a QueryTask, so an exception in one source
                            // becomes a null section instead of failing the whole search. Every
                            // source here gets limit 4, one more than the three entries a section
                            // shows, so for the list-based sources a fourth hit turns the more
                            // flag on. For example, 4 matching friends give 3 entries with more
                            // true.
                            QueryTask<FTSSearchResult> userTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    long beginTime = System.currentTimeMillis();
                                    LTUtil.logDebug("开始执行搜索联系人的任务");
                                    FTSSearchResult searchResult = searchUsers(query, 4);
                                    LTUtil.logDebug("结束执行搜索联系人的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                                    return searchResult;
                                }
                            });

                            QueryTask<FTSSearchResult> contactTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    long beginTime = System.currentTimeMillis();
                                    LTUtil.logDebug("开始执行搜索通讯录的任务");
                                    FTSSearchResult searchResult = searchContacts(query, 4);
                                    LTUtil.logDebug("结束执行搜索通讯录的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                                    return searchResult;
                                }
                            });

                            // Same wrapping as the other tasks, but the group search is not timed
                            // or logged.
                            QueryTask<FTSSearchResult> groupTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    return searchGroups(query, 4);
                                }
                            });

                            QueryTask<FTSSearchResult> discussTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    long beginTime = System.currentTimeMillis();
                                    LTUtil.logDebug("开始执行搜索讨论组的任务");
                                    FTSSearchResult searchResult = searchDiscussions(query, 4);
                                    LTUtil.logDebug("结束执行搜索讨论组的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                                    return searchResult;
                                }
                            });

                            QueryTask<FTSSearchResult> subscriptionTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    long beginTime = System.currentTimeMillis();
                                    LTUtil.logDebug("开始执行搜索订阅号的任务");
                                    FTSSearchResult searchResult = searchSubscriptions(query, 4);
                                    LTUtil.logDebug("结束执行搜索订阅号的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                                    return searchResult;
                                }
                            });

                            QueryTask<FTSSearchResult> messageTask = new QueryTask<>(new Callable<FTSSearchResult>() {
                                @Override
                                public FTSSearchResult call() throws Exception {
                                    long beginTime = System.currentTimeMillis();
                                    LTUtil.logDebug("开始执行搜索消息的任务");
                                    FTSSearchResult searchResult = searchMessages(query, 4);
                                    LTUtil.logDebug("结束执行搜索消息的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                                    return searchResult;
                                }
                            });

                            // This clock spans submission and all joins, so with the tasks running
                            // in parallel the logged time tracks the slowest source rather than
                            // the sum of all six.
                            long beginTime = System.currentTimeMillis();
                            LTUtil.logDebug("开始执行搜索全局的任务");

                            Collection<QueryTask<FTSSearchResult>> taskList = new ArrayList<>();

                            taskList.add(userTask);
                            taskList.add(contactTask);
                            taskList.add(groupTask);
                            taskList.add(discussTask);
                            taskList.add(subscriptionTask);
                            taskList.add(messageTask);

                            // All six tasks are queued before any is joined, so they can run on
                            // the pool at the same time. Once onDestroy has shut the pool down,
                            // execute() rejects new tasks.
                            for (QueryTask<FTSSearchResult> task : taskList) {
                                executor.execute(task);
                            }

                            // Tasks are joined in the order they were added. Sections therefore
                            // always come out as users, contacts, groups, discussions, subscriptions,
                            // messages, whatever order the tasks finish in. A null from join()
                            // means nothing was found or the task failed, and that section is left
                            // out.
                            for (QueryTask<FTSSearchResult> task : taskList) {
                                // join blocks the map's thread until this task is done. Because
                                // compute turns any Exception into null, a failed source shows up
                                // here as null instead of being rethrown.
                                FTSSearchResult searchResult = task.join();
                                if (searchResult != null) {
                                    result.add(searchResult);
                                }
                            }

                            LTUtil.logDebug("结束执行搜索全局的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                        } else if (searchType == 1) {
                            // With limit -1 the source keeps every hit, though it still sets more
                            // when there are over three.
                            FTSSearchResult searchResult = searchUsers(query, -1);
                            if (searchResult != null) {
                                result.add(searchResult);
                            }
                        } else if (searchType == 2) {
                            FTSSearchResult searchResult = searchContacts(query, -1);
                            // Only this branch also drops a result that has no entries; the other
                            // sources already return null instead of an empty result.
                            if (searchResult != null && !searchResult.isEmpty()) {
                                result.add(searchResult);
                            }
                        } else if (searchType == 3) {
                            FTSSearchResult searchResult = searchGroups(query, -1);
                            if (searchResult != null) {
                                result.add(searchResult);
                            }
                        } else if (searchType == 4) {
                            FTSSearchResult searchResult = searchDiscussions(query, -1);
                            if (searchResult != null) {
                                result.add(searchResult);
                            }
                        } else if (searchType == 6) {
                            FTSSearchResult searchResult = searchSubscriptions(query, -1);
                            if (searchResult != null) {
                                result.add(searchResult);
                            }
                        } else if (searchType == 7) {
                            // Groups are searched before discussions, one after the other on the
                            // same thread, so when both match the group section always comes
                            // first.
                            FTSSearchResult searchResult1 = searchGroups(query, -1);

                            if (searchResult1 != null) {
                                result.add(searchResult1);
                            }

                            FTSSearchResult searchResult2 = searchDiscussions(query, -1);

                            if (searchResult2 != null) {
                                result.add(searchResult2);
                            }
                        } else if (searchType == 5) {
                            // The type values are distinct, so testing 5 after 6 and 7 does not
                            // change which branch runs.
                            FTSSearchResult searchResult = searchMessages(query, -1);
                            if (searchResult != null) {
                                result.add(searchResult);
                            }
                        }
                        // An empty list here, from no matches or from a searchType value with no
                        // branch, makes onNext show the empty state.
                        return result;
                    }
                })
                .compose(Transformers.<List<FTSSearchResult>>switchSchedulers())
                .subscribe(new SimpleSubscriber<List<FTSSearchResult>>() {

                    @Override
                    public void onNext(List<FTSSearchResult> results) {
                        super.onNext(results);
                        // The view may have been detached while the search ran, so each view call
                        // is guarded. setData comes before showContent, so content is shown only
                        // once it holds the new sections.
                        if (getMvpView() != null) {
                            if (CheckUtils.isEmpty(results)) {
                                getMvpView().onEmptyResult();
                            } else {
                                getMvpView().setData(results);
                                getMvpView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // onStart runs at subscription, before the map emits, so the loading state
                        // is visible while the sources are queried.
                        super.onStart();
                        if (getMvpView() != null) {
                            getMvpView().showLoading();
                        }
                    }
                }));

    }

    /**
     * 在指定的会话中根据关键字搜索消息
     *
     * @param query  搜索的关键字
     * @param scope  会话的标识，格式为 id#type
     * @param fromId 查询的来源id
     */
    public void searchInContext(final String query, final String scope, final String fromId) {
        // Either a keyword or a sender id is enough to search; only when both are empty does the
        // view get its empty state right away.
        if (StringUtils.isEmpty(query)
                && StringUtils.isEmpty(fromId)) {
            getMvpView().onEmptyResult();
            return;
        }

        // fromCallable defers the lookup until subscription and builds a fresh list on each call.
        // The schedulers and view callbacks match search, so both entry points treat empty and
        // non-empty results the same way.
        addSubscription(Observable.fromCallable(new Callable<List<FTSSearchResult>>() {
            @Override
            public List<FTSSearchResult> call() throws Exception {
                List<FTSSearchResult> list = new ArrayList<>();
                searchMessagesInto(query, list, scope, fromId);
                return list;
            }
        })
                .compose(Transformers.<List<FTSSearchResult>>switchSchedulers())
                .subscribe(new SimpleSubscriber<List<FTSSearchResult>>() {

                    @Override
                    public void onNext(List<FTSSearchResult> results) {
                        super.onNext(results);
                        if (getMvpView() != null) {
                            if (CheckUtils.isEmpty(results)) {
                                getMvpView().onEmptyResult();
                            } else {
                                getMvpView().setData(results);
                                getMvpView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (getMvpView() != null) {
                            getMvpView().showLoading();
                        }
                    }
                }));

    }

    /**
     * 在指定会话中搜索消息，并把结果加入到结果列表中
     *
     * @param query   搜索的关键字
     * @param results 用于接收搜索结果的列表
     * @param scope   会话的标识，格式为 id#type
     * @param from    查询的来源id
     */
    public final void searchMessagesInto(final String query, List<FTSSearchResult> results, String scope, String from) {
        // Unlike searchMessages, rows are not grouped here: every matching message becomes its own
        // entry.
        List<FTSDbHelper.FTSBean> entity = AppClient.getInstance().getFTSMsgManager().searchFtsMessages(query, scope, true, from);
        if (CheckUtils.isEmpty(entity)) {
            return;
        }

        Timber.tag("FTSSearchPresenter").d("search: " + Arrays.toString(entity.toArray()));
        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(5);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        // scope is split once, outside the loop, because every row belongs to that one
        // conversation. It must hold a '#' with the id before it and the type text after it, or
        // reading scopeKey[1] throws ArrayIndexOutOfBoundsException.
        String[] scopeKey = scope.split("#");
        for (FTSDbHelper.FTSBean bean : entity) {
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();
            // The title is the sender's display name, not the conversation's, since all entries
            // share one conversation.
            ftsEntity.setTitle(ContactNameHelper.getUserDisplayName(bean.sender));
            ftsEntity.setId(scopeKey[0]);

            // A new Contact is built for each row from the same scope parts, so entries do not
            // share one tag object. For a discussion scope, the member ids are queried again for
            // each row.
            Contact contact = new Contact(scopeKey[0], Contact.Type.fromText(scopeKey[1]));
            ftsEntity.setTag(contact);
            if (contact.type == Contact.Type.discuss) {
                ftsEntity.setData(AppClient.getInstance().getNewDiscussManager().queryMemberUserIds(scopeKey[0]));
            }

            // bid, time and content come from the row itself, and the sender id is kept in obj
            // next to the conversation tag.
            ftsEntity.setBid(bean.bid);
            ftsEntity.setTime(bean.time);
            ftsEntity.setSubTitle(bean.content);
            ftsEntity.setObj(bean.sender);
            ftsEntities.add(ftsEntity);
        }
        // more is always false because this list is never trimmed. The result is added only when
        // rows were found, so a search with no hits leaves results unchanged.
        searchResult.setMore(false);
        searchResult.setEntities(ftsEntities);
        results.add(searchResult);
    }

    /**
     * 根据关键字在本地数据库中搜索消息，在当前用户的所有聊天历史记录中搜索
     *
     * @param key   当前搜索的关键字
     * @param limit 大于0时最多返回3个会话
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchMessages(final String key, int limit) {
        // All matching rows across conversations are fetched and folded into one entry per
        // conversation. limit is only checked for being positive, so 4 and 1 both cap the section
        // at three entries.
        long beginTime = System.currentTimeMillis();
        LTUtil.logDebug("开始执行FTS搜索消息的任务");
        List<FTSDbHelper.FTSBean> entity = AppClient.getInstance().getFTSMsgManager().searchFtsInContact(key, true);
        LTUtil.logDebug("结束执行FTS搜索消息的任务， 耗时" + (System.currentTimeMillis() - beginTime) + "ms");
        if (CheckUtils.isEmpty(entity)) {
            return null;
        }

        Timber.tag("FTSSearchPresenter").d("search: " + Arrays.toString(entity.toArray()));
        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(5);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        // 按会话分组，保持首次出现的顺序
        Map<String, List<FTSDbHelper.FTSBean>> group = new HashMap<>();
        // The HashMap finds a conversation's list by key, and groupList records each list the
        // first time its key is seen, because HashMap iteration order is undefined. Both hold the
        // same list object, so adding through the map also grows the list in groupList. Example:
        // rows with keys A, B, A give groupList [[A1, A2], [B1]].
        List<List<FTSDbHelper.FTSBean>> groupList = new ArrayList<>();
        for (FTSDbHelper.FTSBean bean : entity) {

            String groupKey = bean.key;

            List<FTSDbHelper.FTSBean> ftsBeans = group.get(groupKey);

            if (ftsBeans == null) {
                ftsBeans = new ArrayList<>();
                group.put(groupKey, ftsBeans);
                groupList.add(ftsBeans);
            }
            ftsBeans.add(bean);
        }

        for (List<FTSDbHelper.FTSBean> ftsBeans : groupList) {

            // All rows in a group share the same key, so the first row is enough to supply it.
            FTSDbHelper.FTSBean mainBean = ftsBeans.get(0);
            String[] scopeKey = mainBean.key.split("#");
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();
            // The title is looked up from the conversation id and type, then copied into the
            // Contact name so the tag carries the same label.
            ftsEntity.setTitle(ContactNameHelper.getDisplayName(scopeKey[0], Contact.Type.fromText(scopeKey[1])));

            ftsEntity.setId(scopeKey[0]);

            Contact contact = new Contact(scopeKey[0], Contact.Type.fromText(scopeKey[1]));
            contact.name = ftsEntity.getTitle();
            ftsEntity.setTag(contact);

            // Only discussion conversations get their member user ids attached as data.
            if (Contact.Type.fromText(scopeKey[1]) == Contact.Type.discuss) {
                ftsEntity.setData(AppClient.getInstance().getNewDiscussManager().queryMemberUserIds(scopeKey[0]));
            }

            // With several hits in one conversation, the entry shows a count and is marked as
            // having children instead of showing a message. In the example above, A shows the
            // count 2 with hasChild true, while B shows B1's time, content and bid.
            if (ftsBeans.size() > 1) {
                ftsEntity.setSubTitle(ResourcesUtil.getString(R.string.fts_search_item_rel_count, ftsBeans.size()));
                ftsEntity.setHasChild(true);
            } else {
                ftsEntity.setTime(ftsBeans.get(0).time);
                ftsEntity.setSubTitle(ftsBeans.get(0).content);
                ftsEntity.setBid(ftsBeans.get(0).bid);
            }
            ftsEntities.add(ftsEntity);

            // The cap counts conversations, not rows, and applies only for a positive limit; with
            // limit -1 every conversation is listed.
            if (limit > 0 && ftsEntities.size() == 3) {
                break;
            }
        }

        // more counts conversations, not entries, so it is true for four or more conversations
        // even when limit is -1 and nothing was cut.
        searchResult.setMore(group.size() > 3);
        searchResult.setEntities(ftsEntities);

        return searchResult;
    }

    /**
     * 查询订阅号
     *
     * @param key   搜索的关键字
     * @param limit 查询的限制数量，如果limit不大于0则查询全部
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchSubscriptions(String key, int limit) {
        List<LTSubscriptions> subscriptions;

        // A positive limit goes to the manager's limited search; zero or a negative value asks for
        // all matches.
        if (limit > 0) {
            subscriptions = AppClient.getInstance().getLTSubscriptionManager().searchSubscriptions(key, limit);
        } else {
            subscriptions = AppClient.getInstance().getLTSubscriptionManager().searchAllSubscriptions(key);
        }

        if (CheckUtils.isEmpty(subscriptions)) {
            return null;
        }

        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(6);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        for (LTSubscriptions subscription : subscriptions) {
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();
            ftsEntity.setTitle(subscription.getName());
            ftsEntity.setTag(subscription);
            ftsEntity.setLogoUrl(subscription.getLogo());
            ftsEntity.setId(String.valueOf(subscription.getId()));
            ftsEntities.add(ftsEntity);
        }

        // The same rule holds for every list source: more is true above three entries, and only a
        // positive limit trims the list to the first three. subList gives a view backed by
        // ftsEntities, not a copy. Example: 4 hits with limit 4 give 3 entries with more true;
        // with limit -1 all 4 are kept and more is still true.
        searchResult.setMore(ftsEntities.size() > 3);
        searchResult.setEntities(ftsEntities.size() > 3 && limit > 0 ? ftsEntities.subList(0, 3) : ftsEntities);
        return searchResult;
    }

    /**
     * 查询讨论组
     *
     * @param key   搜索的关键字
     * @param limit 查询的限制数量
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchDiscussions(String key, int limit) {
        // The limit, -1 included, is passed to the manager as is, and the three-entry trim below
        // is applied again to whatever comes back.
        List<DiscussEntity> discussEntities = AppClient.getInstance().getNewDiscussManager().queryDiscussByKeyword(key, limit);

        if (CheckUtils.isEmpty(discussEntities)) {
            return null;
        }

        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(4);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        for (DiscussEntity discussEntity : discussEntities) {
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();


            ftsEntity.setTitle(discussEntity.getDiscussName());
            Contact contact = new Contact(String.valueOf(discussEntity.getDiscussId()), Contact.Type.discuss);
            contact.name = discussEntity.getDiscussName();

            // The subtitle with the creator and creation time is set only when a creator is
            // stored; otherwise the entry has no subtitle.
            if (!StringUtils.isEmpty(discussEntity.getCreator())) {

                String creator = ContactNameHelper.getUserDisplayName(discussEntity.getCreator());
                // The date pattern comes from string resources, so the time format follows the
                // app's resources.
                String time = DateTimeUtils.formatTime(discussEntity.getCreateTimeDate(), ResourcesUtil.getString(R.string.fts_date_format));
                ftsEntity.setSubTitle(ResourcesUtil.getString(R.string.fts_creator_badge, creator, time));
            }

            ftsEntity.setTag(contact);
            // The raw DiscussEntity is kept in ext next to the Contact tag, so its fields stay
            // reachable from the entry.
            ftsEntity.setExt(discussEntity);
            ftsEntity.setId(String.valueOf(discussEntity.getDiscussId()));
            // The break below keeps at most the first nine member ids, in the order getMembers
            // returns them; a discussion with no members gets no data.
            List<DiscussMemberEntity> members = discussEntity.getMembers();
            if (!CheckUtils.isEmpty(members)) {
                // 最多取前9个成员
                List<String> data = new ArrayList<>();
                for (DiscussMemberEntity member : members) {
                    if (data.size() >= 9) {
                        break;
                    }
                    data.add(member.getUserId());
                }
                ftsEntity.setData(data);
            }

            ftsEntities.add(ftsEntity);
        }

        searchResult.setMore(ftsEntities.size() > 3);
        searchResult.setEntities(ftsEntities.size() > 3 && limit > 0 ? ftsEntities.subList(0, 3) : ftsEntities);
        return searchResult;
    }

    /**
     * 查询方法，根据用户输入的关键字查询群组信息
     *
     * @param key   搜索的关键字
     * @param limit 查询的限制数量
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchGroups(String key, int limit) {
        // The limit is passed through unchanged, as for discussions. Each group becomes an entry
        // with a group-type Contact in tag and the GroupEntity in ext.
        List<GroupEntity> groupEntities = AppClient.getInstance().getNewGroupManager().searchGroups(key, limit);

        if (CheckUtils.isEmpty(groupEntities)) {
            return null;
        }

        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(3);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        for (GroupEntity groupEntity : groupEntities) {
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();

            ftsEntity.setTitle(groupEntity.getName());
            // The logo URL is built by ApiUrlBuilder from the group id; users and contacts use the
            // same builder with their own ids.
            ftsEntity.setLogoUrl(ApiUrlBuilder.buildApiUrl(33, groupEntity.getGroupId()));
            Contact contact = new Contact(groupEntity.getGroupId(), Contact.Type.group);
            contact.name = groupEntity.getName();
            ftsEntity.setId(groupEntity.getGroupId());
            ftsEntity.setTag(contact);
            ftsEntity.setExt(groupEntity);

            ftsEntities.add(ftsEntity);
        }

        searchResult.setMore(ftsEntities.size() > 3);
        searchResult.setEntities(ftsEntities.size() > 3 && limit > 0 ? ftsEntities.subList(0, 3) : ftsEntities);
        return searchResult;
    }

    /**
     * 查询方法，根据用户输入的关键字在通讯录中查询联系人
     *
     * @param key   搜索的关键字
     * @param limit 查询的限制数量，大于0时才作为参数传入
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchContacts(String key, int limit) {
        // The address-book query takes string parameters: "q" always holds the keyword, and
        // "limit" is added only for a positive limit, so -1 sends no limit at all.
        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        if (limit > 0) {
            map.put("limit", String.valueOf(limit));
        }

        // Declared final so the anonymous callback can fill it in.
        final FTSSearchResult result = new FTSSearchResult();

        // result is read right after search returns, so it reports only what onSearched has
        // written by that point.
        AppClient.getInstance().getAddressBook().search(map, true, new IAddressBook.SearchCallback() {
            @Override
            public void onSearched(boolean success, String message, Collection<RosterNode> collection) {
                // An empty or missing collection leaves result untouched, and the isEmpty check
                // below then decides what is returned.
                if (CheckUtils.isEmpty(collection)) {
                    return;
                }

                result.setType(2);
                List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();
                for (RosterNode searchInfo : collection) {
                    FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();

                    ftsEntity.setTitle(searchInfo.name());
                    ftsEntity.setLogoUrl(ApiUrlBuilder.buildApiUrl(1, searchInfo.id()));
                    // The node's tag is cast to String for the subtitle; a tag of any other type
                    // throws ClassCastException here.
                    ftsEntity.setSubTitle((String) searchInfo.tag());
                    ftsEntity.setId(searchInfo.id());
                    Contact contact = new Contact(searchInfo.id(), Contact.Type.user);
                    contact.name = ftsEntity.getTitle();
                    ftsEntity.setTag(contact);
                    ftsEntities.add(ftsEntity);
                }
                result.setMore(ftsEntities.size() > 3);
                result.setEntities(ftsEntities.size() > 3 && limit > 0 ? ftsEntities.subList(0, 3) : ftsEntities);
            }
        });
        // Returns null when result reports itself empty, which matches the other sources that
        // return null for no hits.
        return result.isEmpty() ? null : result;
    }

    /**
     * 查询方法，根据用户输入的关键字查询联系人信息
     *
     * @param key   搜索的关键字
     * @param limit 查询的限制数量
     * @return 返回搜索到的结果
     */
    public final FTSSearchResult searchUsers(String key, int limit) {
        // The limit, -1 included, is passed to the friend lookup as is.
        List<SearchInfo> searchInfos = AppClient.getInstance().getMyContactsManager().searchFriendsLimited(key, limit);

        if (CheckUtils.isEmpty(searchInfos)) {
            return null;
        }

        FTSSearchResult searchResult = new FTSSearchResult();
        searchResult.setType(1);
        List<FTSSearchResult.FTSEntity> ftsEntities = new ArrayList<>();

        for (SearchInfo searchInfo : searchInfos) {
            FTSSearchResult.FTSEntity ftsEntity = new FTSSearchResult.FTSEntity();

            // The title comes from the display-name helper, keyed by user id, rather than from
            // SearchInfo, and is then copied into the Contact name.
            ftsEntity.setTitle(ContactNameHelper.getUserDisplayName(searchInfo.id));
            ftsEntity.setLogoUrl(ApiUrlBuilder.buildApiUrl(1, searchInfo.id));
            ftsEntity.setId(searchInfo.id);
            Contact contact = new Contact(searchInfo.id, Contact.Type.user);
            contact.name = ftsEntity.getTitle();
            ftsEntity.setTag(contact);

            ftsEntities.add(ftsEntity);
        }

        searchResult.setMore(ftsEntities.size() > 3);
        searchResult.setEntities(ftsEntities.size() > 3 && limit > 0 ? ftsEntities.subList(0, 3) : ftsEntities);
        return searchResult;
    }

    /**
     * 继承自RecursiveTask的任务类，通过传入Callable实现具体的业务，出现异常时返回null
     *
     * @param <T> 任务的返回类型
     */
    public static class QueryTask<T> extends RecursiveTask<T> {
        /**
         * Run once by compute. A ForkJoinTask is not executed a second time without being
         * reinitialized, so search builds fresh tasks on every call.
         */
        public Callable<T> callable;

        public QueryTask(Callable<T> callable) {
            this.callable = callable;
        }

        /**
         * Runs on a pool worker. Any Exception from the callable is printed and turned into null,
         * which join then returns, so a failing source drops only its own section; Errors are not
         * caught here.
         */
        @Override
        public T compute() {
            try {
                return callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
