/*
 * Fetches chat messages missed while the client was away. It runs two chained socket phases: an
 * offline request keyed by the last stored message timestamp, then, when the server's timestamp is
 * ahead of a per-user saved sync timestamp, a ranged sync request. Each conversation item in a
 * response becomes a history request for up to 20 messages; a shared AtomicInteger counts the
 * outstanding items, and the callback that takes it to zero saves the collected messages and ends
 * that phase. Both State references and the listener lists are handled under one lock, and
 * listener callbacks are delivered on the Android main thread. Once both phases are END, a
 * withdraw-list request is sent.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MessageTimeWatcher;
import cn.com.obmenix.pm.content.msg.MsgNotificationHelper;
import cn.com.obmenix.pm.protocol.MsgHistoryRequest;
import cn.com.obmenix.pm.protocol.MsgHistoryResponse;
import cn.com.obmenix.pm.protocol.MsgOfflineRequest;
import cn.com.obmenix.pm.protocol.MsgOfflineResponse;
import cn.com.obmenix.pm.protocol.ReportMsgTimeRequest;
import cn.com.obmenix.pm.protocol.WithdrawListRequest;
import cn.com.obmenix.pm.protocol.WithdrawListResponse;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.PrefUtil;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * 消息中心
 * 离线消息和同步消息
 */
public class SyncAndOfflineMsgManager extends AppBaseManager {

  /**
   * Each phase moves NONE, then PROGRESS, then END; isSyncing reads both, and requestWithdrawList
   * sends only when both are END; loadOfflineAndSync resets syncState to NONE but leaves
   * offlineState as it is.
   */
  private final AtomicReference<State> syncState = new AtomicReference<>(State.NONE);
  private final AtomicReference<State> offlineState = new AtomicReference<>(State.NONE);

  /**
   * Registration and notification go through lock; Observable.from walks the list while the lock
   * is held, and only delivery is moved to the main thread.
   */
  private final List<SyncMsgListener> syncMsgListeners = new ArrayList<>();
  private final List<OfflineMsgListener> offlineMsgListeners = new ArrayList<>();

  private final Object lock = new Object();

  /**
   * Gates saveSyncTimestamp, so the per-user sync key is written only after the sync phase has
   * finished in this round; it is cleared when loadOfflineAndSync starts.
   */
  private final AtomicBoolean syncFinished = new AtomicBoolean(false);

  public enum SyncType {
    OFFLINE,
    SYNCMSG
  }

  public enum State {
    NONE,
    PROGRESS,
    END,
  }

  public SyncAndOfflineMsgManager(String clsName) {
    super(clsName);
  }

  @Override
  public void initialize() {

  }

  @Override
  public void release() {
    syncMsgListeners.clear();
    offlineMsgListeners.clear();
  }

  /**
   * A listener already present is ignored. With checkState, a late listener gets the current state
   * replayed: PROGRESS re-sends progress to every registered listener, END re-runs finishSyncMsg
   * (conversation refresh, completion callbacks, withdraw-list check), and NONE sends nothing. The
   * nested synchronized calls work because Java monitors are reentrant.
   */
  public void addSyncMsgListener(SyncMsgListener l, boolean checkState) {
    synchronized (lock) {
      if (!syncMsgListeners.contains(l)) {
        syncMsgListeners.add(l);
        if (!checkState) {
          return;
        }
        if (syncState.get() == State.PROGRESS) {
          notifySyncProgress();
        } else if (syncState.get() == State.END) {
          finishSyncMsg();
        }
      }
    }
  }

  public void removeSyncMsgListener(SyncMsgListener l) {
    synchronized (lock) {
      syncMsgListeners.remove(l);
    }
  }

  /**
   * Same replay rules as addSyncMsgListener, applied to the offline phase and its listeners.
   */
  public void addOfflineMsgListener(OfflineMsgListener l, boolean checkState) {
    synchronized (lock) {
      if (!offlineMsgListeners.contains(l)) {
        offlineMsgListeners.add(l);
        if (!checkState) {
          return;
        }
        if (offlineState.get() == State.PROGRESS) {
          notifyOfflineProgress();
        } else if (offlineState.get() == State.END) {
          finishOfflineSync();
        }
      }
    }
  }

  public void removeOfflineMsgListener(OfflineMsgListener l) {
    synchronized (lock) {
      offlineMsgListeners.remove(l);
    }
  }

  /**
   * The key is per user, for example "key_sync_msg_ts_42" for user 42, and the next
   * loadOfflineAndSync compares it with the server's timestamp.
   */
  private void saveSyncTimestamp(String msgTime) {
    if (syncFinished.get()) {
      PrefUtil.putString2(AppUtils.getAppContext(), String.format("key_sync_msg_ts_%s", PmApp.currentUserId()), msgTime);
    }
  }

  /**
   * The last opaque timestamp is always updated; the sync key follows it only once syncFinished is
   * true.
   */
  public void updateTimestamp(String msgTime) {
    PrefUtil.updateLastMsgOpaqueTs(msgTime);
    saveSyncTimestamp(msgTime);
  }

  /**
   * A null or empty timestamp is ignored. Otherwise the time is stored locally, recorded by
   * MessageTimeWatcher and sent to the server in a ReportMsgTimeRequest.
   */
  private void reportMsgTime(String timestamp) {
    if (StringUtils.isEmpty(timestamp)) {
      return;
    }
    updateTimestamp(timestamp);
    MessageTimeWatcher.saveLastReceivedTime(timestamp);
    ReportMsgTimeRequest request = new ReportMsgTimeRequest(timestamp);
    LTSocketManager.getInstance().sendPacket(request);
  }

  public boolean isSyncing() {
    return offlineState.get() == State.PROGRESS || syncState.get() == State.PROGRESS;
  }

  /**
   * Starts a new round: syncFinished and syncState are reset before the offline request is sent
   * with the last stored opaque timestamp.
   */
  public void loadOfflineAndSync() {
    syncFinished.set(false);
    syncState.set(State.NONE);
    String msgTime = PrefUtil.getLastMsgOpaqueTs();
    Timber.tag("SyncAndOfflineMsgManager").d("load offline and sync msg");
    MsgOfflineRequest request = new MsgOfflineRequest(msgTime);
    LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener() {
      @Override
      public void onPacketBegin(LTSocketPacket packet) {
      }

      @Override
      public void onPacketStart(LTSocketPacket packet) {
        notifyOfflineStart();
      }

      @Override
      public void onPacketProgress(LTSocketPacket packet, float progress, int index) {
      }

      // Finish, cancel, retry and error all end the offline phase, so listeners get a completion
      // callback even when the request fails.
      @Override
      public void onPacketFinish(LTSocketPacket packet) {
        finishOfflineSync();
      }

      @Override
      public void onPacketCancel(LTSocketPacket packet) {
        finishOfflineSync();
      }

      @Override
      public void onPacketRetry(LTSocketPacket packet) {
        finishOfflineSync();
      }

      @Override
      public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket response) {
        final MsgOfflineResponse offlineResponse = (MsgOfflineResponse) response;
        // With items, timestampNow is used both as the history cut-off and as the time reported
        // once every item is done; with no items, the time is reported and the phase ends at once.
        if (!CheckUtils.isEmpty(offlineResponse.items)) {
          loadOfflineMessages(SyncType.OFFLINE, offlineResponse.timestampNow, offlineResponse.items, offlineResponse.timestampNow);
        } else {
          reportMsgTime(offlineResponse.timestampNow);
          finishOfflineSync();
        }

        // 同步消息，如果有丢失或者没有同步的，就请求同步消息
        String syncMsgTime = PrefUtil.getStringWithDefault(AppUtils.getAppContext(), String.format("key_sync_msg_ts_%s", PmApp.currentUserId()), null);
        // Sync runs only when both timestamps are present and the server's is numerically larger;
        // unparsable values become -1. Example: saved "1000" and server "1500" request the range
        // from 1000. With no saved key, as on a first login, no sync is done and timestampNow is
        // saved as the baseline for the next round.
        if (!StringUtils.isEmpty(offlineResponse.timestamp)
            && (!StringUtils.isEmpty(syncMsgTime)
            && NumberUtils.parseLong(offlineResponse.timestamp, -1L) > NumberUtils.parseLong(syncMsgTime, -1L))) {
          requestSyncMsg(syncMsgTime, offlineResponse.timestamp, offlineResponse.timestampNow);
        } else {
          syncFinished.set(true);
          saveSyncTimestamp(offlineResponse.timestampNow);
          finishSyncMsg();
        }
      }

      @Override
      public void onRequestError(LTRequestPacket packet, String errorCode, String errorString) {
        finishOfflineSync();
      }
    });
  }

  /**
   * Marks the offline phase as PROGRESS before telling listeners, so a listener added with
   * checkState in the meantime gets a progress replay.
   */
  private void notifyOfflineStart() {
    synchronized (lock) {
      offlineState.set(State.PROGRESS);
      Observable
          .from(offlineMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<OfflineMsgListener>() {
            @Override
            public void onNext(OfflineMsgListener l) {
              super.onNext(l);
              l.onOfflineMsgStart();
            }
          });
    }
  }

  private void notifyOfflineProgress() {
    synchronized (lock) {
      offlineState.set(State.PROGRESS);
      Observable
          .from(offlineMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<OfflineMsgListener>() {
            @Override
            public void onNext(OfflineMsgListener l) {
              super.onNext(l);
              l.onOfflineMsgProgress();
            }
          });
    }
  }

  private void notifySyncMsgStart() {
    synchronized (lock) {
      syncState.set(State.PROGRESS);
      Observable
          .from(syncMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<SyncMsgListener>(){
            @Override
            public void onNext(SyncMsgListener l) {
              super.onNext(l);
              l.onSyncMsgStart();
            }
          });
    }
  }

  /**
   * Several callbacks lead here, so it can run more than once in a round; each run refreshes
   * conversations and notifies listeners again. The withdraw list is requested only if the offline
   * phase has also ended.
   */
  private void finishSyncMsg() {
    synchronized (lock) {
      syncState.set(State.END);
      AppClient.getInstance().getChatConversationManager().refreshConversations();

      Observable
          .from(syncMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<SyncMsgListener>() {
            @Override
            public void onNext(SyncMsgListener l) {
              super.onNext(l);
              l.onSyncMsgCompleted();
            }
          });

      requestWithdrawList();
    }
  }

  /**
   * Mirrors finishSyncMsg for the offline phase; whichever of the two phases ends last triggers
   * the withdraw-list request.
   */
  private void finishOfflineSync() {
    synchronized (lock) {
      offlineState.set(State.END);
      AppClient.getInstance().getChatConversationManager().refreshConversations();

      Observable
          .from(offlineMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<OfflineMsgListener>() {
            @Override
            public void onNext(OfflineMsgListener l) {
              super.onNext(l);
              l.onOfflineMsgCompleted();
            }
          });
      requestWithdrawList();
    }
  }

  private void notifySyncProgress() {
    synchronized (lock) {
      syncState.set(State.PROGRESS);
      Observable
          .from(syncMsgListeners)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SimpleSubscriber<SyncMsgListener>() {
            @Override
            public void onNext(SyncMsgListener l) {
              super.onNext(l);
              l.onSyncMsgProgress();
            }
          });
    }
  }

  /**
   * The range runs from the saved sync time to the server timestamp after
   * MessageUtils.incrementPaddedTimestamp. Listeners get a start notice before sending and again
   * when the packet starts.
   */
  private void requestSyncMsg(String syncMsgTime, String timestamp, final String timestampNow) {
    notifySyncMsgStart();
    MsgOfflineRequest request = new MsgOfflineRequest(syncMsgTime, MessageUtils.incrementPaddedTimestamp(timestamp));
    LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener() {
      @Override
      public void onPacketBegin(LTSocketPacket packet) {
      }

      @Override
      public void onPacketStart(LTSocketPacket packet) {
        notifySyncMsgStart();
      }

      @Override
      public void onPacketProgress(LTSocketPacket packet, float progress, int index) {
      }

      @Override
      public void onPacketFinish(LTSocketPacket packet) {
        finishSyncMsg();
      }

      @Override
      public void onPacketCancel(LTSocketPacket packet) {
        finishSyncMsg();
      }

      @Override
      public void onPacketRetry(LTSocketPacket packet) {
        finishSyncMsg();
      }

      @Override
      public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket response) {
        MsgOfflineResponse offlineResponse = (MsgOfflineResponse) response;
        if (!CheckUtils.isEmpty(offlineResponse.items)) {
          // Sync items use timestamp2 from this response as the history cut-off, while
          // timestampNow from the offline response is the value saved once all items are done.
          loadOfflineMessages(SyncType.SYNCMSG, offlineResponse.timestamp2, offlineResponse.items, timestampNow);
        } else {
          // An empty range ends the phase and saves timestampNow as the new sync baseline.
          finishSyncMsg();
          syncFinished.set(true);
          saveSyncTimestamp(timestampNow);
        }
      }

      @Override
      public void onRequestError(LTRequestPacket packet, String errorCode, String errorString) {
        finishSyncMsg();
      }
    });
  }

  /**
   * The withdraw string stored for the current user goes with the request, and the returned
   * withdraws go to MessageManager.handleWithdrawList.
   */
  private void requestWithdrawList() {
    if (offlineState.get() == State.END && syncState.get() == State.END) {
      WithdrawListRequest request = new WithdrawListRequest(PmApp.currentUserId(), PrefUtil.getWithdrawString(AppUtils.getAppContext(), PmApp.currentUserId()));
      LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener.LTIMSimplePacketListener() {
        @Override
        public void onRequestComplete(LTRequestPacket packet, LTResponsePacket response) {
          super.onRequestComplete(packet, response);
          WithdrawListResponse withdrawListResponse = (WithdrawListResponse) response;
          MessageManager.handleWithdrawList(withdrawListResponse.getWithdraws());
        }
      });
    }
  }

  /**
   * itemSize starts at items.size(), and each item must reach onSyncBatchDone so the counter can
   * hit zero. Example with 3 items: 3, 2, 1, 0, and only the last call saves msgList and finishes
   * the phase. msgList collects messages across all history responses.
   */
  private void loadOfflineMessages(final SyncType syncType, final String timestamp, final List<MsgOfflineResponse.MsgOfflineItem> items, final String timestampNow) {
    final AtomicInteger itemSize = new AtomicInteger(items.size());
    final List<Message> msgList = new ArrayList<>();
    for (final MsgOfflineResponse.MsgOfflineItem offlineItem : items) {
      // Conversations from the user's own other client get no history request; they are counted
      // down at once.
      if (offlineItem.type == Contact.Type.user && AppClient.getInstance().getMyContactsManager().isMyOtherClient(offlineItem.from)) {
        onSyncBatchDone(syncType, itemSize, msgList);
        // If this item was the last one, the round's time is recorded: SYNCMSG marks sync finished
        // and saves timestampNow, OFFLINE reports timestampNow to the server.
        if (itemSize.get() == 0) {
          if (syncType == SyncType.SYNCMSG) {
            syncFinished.set(true);
            saveSyncTimestamp(timestampNow);
          } else {
            reportMsgTime(timestampNow);
          }
        }
        continue;
      }
      // At most 20 messages are fetched per conversation. Example: count 35 gives loadCount 20 and
      // unloadCount 15.
      final int loadCount = Math.min(offlineItem.count, 20);
      final int unloadCount = offlineItem.count - loadCount;
      final MsgHistoryRequest.MsgHistory msgHistory = new MsgHistoryRequest.MsgHistory();
      msgHistory.from = offlineItem.from;
      msgHistory.type = offlineItem.type;
      msgHistory.direction = "backward";
      msgHistory.timestamp = timestamp;
      Timber.tag("SyncAndOfflineMsgManager").d(String.format("请求离线消息详情: from: %s, type: %s, totalCount: %d, loadCount: %d, unload: %d",
          offlineItem.from,
          offlineItem.type,
          offlineItem.count,
          loadCount,
          unloadCount));
      msgHistory.count = loadCount;
      final MsgHistoryRequest historyMessageRequest = new MsgHistoryRequest(msgHistory);
      LTSocketManager.getInstance().sendPacketWithListener(historyMessageRequest, new LTIMPacketListener() {
        @Override
        public void onPacketBegin(LTSocketPacket packet) {
        }

        @Override
        public void onPacketStart(LTSocketPacket packet) {
        }

        @Override
        public void onPacketProgress(LTSocketPacket packet, float progress, int index) {
        }

        // Finish, cancel, retry and error each count the item down, so a failing conversation does
        // not hold the phase open.
        @Override
        public void onPacketFinish(LTSocketPacket packet) {
          onSyncBatchDone(syncType, itemSize, msgList);
        }

        @Override
        public void onPacketCancel(LTSocketPacket packet) {
          onSyncBatchDone(syncType, itemSize, msgList);
        }

        @Override
        public void onPacketRetry(LTSocketPacket packet) {
          onSyncBatchDone(syncType, itemSize, msgList);
        }

        @Override
        public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket response) {
          MsgHistoryResponse historyResponse = (MsgHistoryResponse) response;
          // An empty history still counts the item down and, if it was the last one, records the
          // round's time as above.
          if (CheckUtils.isEmpty(historyResponse.messages)) {
            onSyncBatchDone(syncType, itemSize, msgList);
            if (itemSize.get() == 0) {
              if (syncType == SyncType.SYNCMSG) {
                syncFinished.set(true);
                saveSyncTimestamp(timestampNow);
              } else {
                reportMsgTime(timestampNow);
              }
            }
            return;
          }

          // 设置离线消息数
          Message startMsg = historyResponse.messages.get(0);
          Message endMsg = historyResponse.messages.get(historyResponse.messages.size() - 1);
          long startts = NumberUtils.parseLong(startMsg.opaqueTimestamp, 0L);
          long endts = NumberUtils.parseLong(endMsg.opaqueTimestamp, 0L);
          // The unloaded count goes on the oldest message. If the last timestamp is larger, the
          // list is ascending and the first message gets it; otherwise the last one does.
          // Unparsable timestamps count as 0. Example: start 100 and end 200 put prevUnloadCnt 15
          // on startMsg.
          if (endts > startts) {
            startMsg.prevUnloadCnt = unloadCount;
          } else {
            endMsg.prevUnloadCnt = unloadCount;
          }

          for (Message message : historyResponse.messages) {
            // In the offline phase, messages sent from another of the user's clients are marked
            // read, except in the conversation whose contact is the current user.
            if (syncType == SyncType.OFFLINE && message.msgSendFromMyOtherClient() && !TextUtils.equals(message.contactId(), PmApp.currentUserId())) {
              message.read = true;
            }
            if (syncType == SyncType.SYNCMSG) {
              // In the sync phase, messages are read unless they are in a user-type conversation
              // whose contact is the current user. Direction 0 messages with a timestamp also mark
              // their contact as synced up to that time.
              message.read = message.type != Contact.Type.user || !TextUtils.equals(message.contactId(), PmApp.currentUserId());
              if (message.direction == 0 && !TextUtils.isEmpty(message.opaqueTimestamp)) {
                AppClient.getInstance().getMessageManager().markContactSynced(new Contact(message.contactId(), message.type), message.opaqueTimestamp);
              }
            }

            // 离线消息通知
            if (syncType == SyncType.OFFLINE) {
              // A system notification is posted only while the app is in the background and
              // notifications are enabled.
              if (PmUtils.isAppInBackground(PmApp.getInstance()) && PmApp.getInstance().isNotificationEnabled()) {
                MsgNotificationHelper.getInstance().notifyNewMessage(PmApp.getInstance(), message);
              }
            }
          }
          // Messages are added before the countdown, so the final onSyncBatchDone saves them; the
          // timestamp is recorded only after that save and finish.
          msgList.addAll(historyResponse.messages);
          onSyncBatchDone(syncType, itemSize, msgList);

          // 如果是同步消息，拉去完成后就更新同步的时间戳
          if (itemSize.get() == 0) {
            if (syncType == SyncType.SYNCMSG) {
              syncFinished.set(true);
              saveSyncTimestamp(timestampNow);
            } else {
              reportMsgTime(timestampNow);
            }
          }

        }

        @Override
        public void onRequestError(LTRequestPacket packet, String errorCode, String errorString) {
          onSyncBatchDone(syncType, itemSize, msgList);
        }
      });
    }
  }

  /**
   * decrementAndGet is atomic, so exactly one callback sees zero and saves msgList, through
   * saveOfflineMessages or saveSyncMessages, before ending the phase.
   */
  private void onSyncBatchDone(SyncType syncType, AtomicInteger itemSize, List<Message> msgList) {
    if (itemSize.decrementAndGet() == 0) {
      if (syncType == SyncType.OFFLINE) {
        offlineState.set(State.END);
        AppClient.getInstance().getMessageManager().saveOfflineMessages(msgList);
        finishOfflineSync();
      } else {
        syncState.set(State.END);
        AppClient.getInstance().getMessageManager().saveSyncMessages(msgList);
        finishSyncMsg();
      }
    }
  }

  /**
   * Callbacks arrive on the Android main thread; progress and completion can also be replayed to
   * listeners added with checkState.
   */
  public interface SyncMsgListener {
    void onSyncMsgStart();

    void onSyncMsgProgress();

    void onSyncMsgCompleted();
  }

  /**
   * Same delivery rules as SyncMsgListener, for the offline phase.
   */
  public interface OfflineMsgListener {
    void onOfflineMsgStart();

    void onOfflineMsgProgress();

    void onOfflineMsgCompleted();
  }

}
