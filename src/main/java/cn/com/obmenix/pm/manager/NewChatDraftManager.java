/*
 * Stores one chat draft per contact, matched by contact id and the contact type's string, and
 * tells registered listeners when a draft changes. Writes run on CommonExecutor.executor through
 * RxJava's fromCallable. saveDraft and deleteDraft notify listeners only when their callable
 * returns true, and they do so on that executor thread. Reads are synchronous through getDraft or
 * asynchronous through loadDraft. The listener list and the lazy DAO creation share the manager's
 * monitor, so release(), notifyListeners and the add and remove methods exclude one another.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.greendao.ChatDraftEntityDao;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.entity.ChatDraftEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.common.util.CommonExecutor;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewChatDraftManager extends AppBaseManager {

    /**
     * Guarded by this; the capacity of 3 only sizes the backing array. A listener added twice is
     * called twice, and remove drops only its first entry.
     */
    public final List<ChatDraftListener> listeners = new ArrayList<>(3);
    public ChatDraftEntityDao chatDraftDao;

    public NewChatDraftManager(String accountId) {
        super(accountId);
    }

    public interface ChatDraftListener {
        void onDraftChanged(Contact contact);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
        synchronized (this) {
            listeners.clear();
        }
    }

    /**
     * Listeners run on the caller's thread while this lock is held; from saveDraft and deleteDraft
     * that is the executor thread, not the main thread.
     */
    public final synchronized void notifyListeners(Contact contact) {
        for (ChatDraftListener listener : listeners) {
            listener.onDraftChanged(contact);
        }
    }

    public synchronized void addListener(ChatDraftListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(ChatDraftListener listener) {
        listeners.remove(listener);
    }

    /**
     * Synchronized so that concurrent first calls from the executor and from a caller thread share
     * one DAO session.
     */
    public final synchronized ChatDraftEntityDao getChatDraftDao() {
        if (chatDraftDao == null) {
            chatDraftDao = new DaoMaster(getWritableDb()).newSession().getChatDraftEntityDao();
        }
        return chatDraftDao;
    }

    public void clearAllDrafts() {
        // Deletes every row of the draft table, not one contact's, and notifies no listener.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoOf(NewChatDraftManager.this).deleteAll();
                return true;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor)).subscribe(new SimpleSubscriber<Boolean>());
    }

    public void deleteDraft(Contact contact) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ChatDraftEntityDao draftDao = daoOf(NewChatDraftManager.this);
                List<ChatDraftEntity> list = draftDao.queryBuilder()
                        .where(ChatDraftEntityDao.Properties.ContactId.eq(contact.id),
                                ChatDraftEntityDao.Properties.ContactType.eq(contact.type.toString()))
                        .list();
                // An empty match returns false, so the subscriber below skips the notification.
                if (!CheckUtils.isEmpty(list)) {
                    draftDao.deleteInTx(list);
                    return true;
                }
                return false;
            }
        })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean changed) {
                        super.onNext(changed);
                        if (changed) {
                            notifyChanged(NewChatDraftManager.this, contact);
                        }
                    }
                });
    }

    public ChatDraftEntity getDraft(Contact contact) {
        // Runs the query on the calling thread; a contact without a draft yields null.
        return getChatDraftDao().queryBuilder()
                .where(ChatDraftEntityDao.Properties.ContactId.eq(contact.id),
                        ChatDraftEntityDao.Properties.ContactType.eq(contact.type.toString()))
                .unique();
    }

    public void saveDraft(String draft, Contact contact, Map<String, String> extras) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A new entity with no id; an empty draft string is stored as it is rather than
                // deleting the row.
                ChatDraftEntity entity = new ChatDraftEntity();
                entity.setContactId(contact.id);
                entity.setContactType(contact.type.toString());
                entity.setDraft(draft);
                entity.setExtras(extras);
                long id = daoOf(NewChatDraftManager.this).insertOrReplace(entity);
                // Any row id above 0 counts as a change, so saving the same text again still
                // notifies listeners.
                return id > 0;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor)).subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean changed) {
                super.onNext(changed);
                if (changed) {
                    notifyChanged(NewChatDraftManager.this, contact);
                }
            }
        });
    }

    /**
     * The query runs on CommonExecutor.executor and results are delivered through
     * AndroidSchedulers.mainThread(). A contact without a draft maps to null.
     */
    public Observable<ChatDraftEntity> loadDraft(Contact contact) {
        // just() emits at subscribe time, so subscribeOn moves the emission and the map's query
        // onto the executor.
        return Observable.just(contact)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<Contact, ChatDraftEntity>() {
                    @Override
                    public ChatDraftEntity call(Contact contact) {
                        // The parameter shadows the method's contact, but it is the same object
                        // because just(contact) emits it.
                        return daoOf(NewChatDraftManager.this).queryBuilder()
                                .where(ChatDraftEntityDao.Properties.ContactId.eq(contact.id),
                                        ChatDraftEntityDao.Properties.ContactType.eq(contact.type.toString()))
                                .unique();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Static helpers through which the anonymous callables and subscribers reach the manager's DAO
     * and listeners.
     */
    public static ChatDraftEntityDao daoOf(NewChatDraftManager manager) {
        return manager.getChatDraftDao();
    }

    public static void notifyChanged(NewChatDraftManager manager, Contact contact) {
        manager.notifyListeners(contact);
    }
}
