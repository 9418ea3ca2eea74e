/*
 * Builds one database session that owns a data-access object for each of 33 entity types, from
 * friends, groups, discussions and subscriptions to receipts, moments and conversations. The
 * constructor takes the shared Database, an identity scope type and a map of per-DAO
 * configurations. For each DAO class it clones that DAO's configuration, gives the clone its own
 * identity scope, builds the DAO on the clone with this session as owner, and registers the DAO
 * under its entity class. Callers then reach the DAOs through the getters or through the generic
 * entity methods inherited from AbstractDaoSession. clear() empties every per-session identity
 * scope but leaves the stored rows alone.
 */
package cn.com.obmenix.pm.greendao;

import cn.com.obmenix.pm.bean.DndEntity;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.content.emoitions.FavoriteEmotions;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubMessageDetail;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.greendao.entity.BlackListEntity;
import cn.com.obmenix.pm.greendao.entity.ChatDraftEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussSyncStateEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import cn.com.obmenix.pm.greendao.entity.InterFlowEntity;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.greendao.entity.PMOsDepartmentEntity;
import cn.com.obmenix.pm.greendao.entity.PMOsUserEntity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptSetEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import cn.com.obmenix.pm.moments.entity.Comment;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.protocol.bean.Conversation;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends the greenDAO AbstractDaoSession, which keeps the Database and an entity-class-to-DAO map
 * that registerDao fills. That map lets inherited generic calls such as insert(entity) or
 * load(Class, key) find the right DAO from the entity's class. Every field is final and set once
 * in the constructor, so one session always hands out the same DAO instances for its whole life.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each of these fields holds this session's own clone of a DAO configuration, not the instance
     * kept in the constructor's map. The identity scope for one entity type therefore lives here
     * and is shared by nothing outside this session. The same fields are read again in clear().
     */
    private final DaoConfig dndEntityDaoConfig;
    private final DaoConfig friendEntityDaoConfig;
    private final DaoConfig friendGroupEntityDaoConfig;
    private final DaoConfig lTFriendRequestDaoConfig;
    private final DaoConfig redPacketInfoDaoConfig;
    private final DaoConfig redPacketStatusDaoConfig;
    private final DaoConfig favoriteEmotionsDaoConfig;
    private final DaoConfig lTSubMenuWrapDaoConfig;
    private final DaoConfig lTSubMessageDetailDaoConfig;
    private final DaoConfig lTSubMessageEntityDaoConfig;
    private final DaoConfig lTSubscriptionConversationDaoConfig;
    private final DaoConfig lTSubscriptionsDaoConfig;
    private final DaoConfig blackListEntityDaoConfig;
    private final DaoConfig chatDraftEntityDaoConfig;
    private final DaoConfig discussEntityDaoConfig;
    private final DaoConfig discussMemberEntityDaoConfig;
    private final DaoConfig discussSyncStateEntityDaoConfig;
    private final DaoConfig groupEntityDaoConfig;
    private final DaoConfig groupFileBadgeDaoConfig;
    private final DaoConfig groupFileUploadInfoDaoConfig;
    private final DaoConfig groupMemberEntityDaoConfig;
    private final DaoConfig interFlowEntityDaoConfig;
    private final DaoConfig nameEntityDaoConfig;
    private final DaoConfig noticeEntityDaoConfig;
    private final DaoConfig pMOsDepartmentEntityDaoConfig;
    private final DaoConfig pMOsUserEntityDaoConfig;
    private final DaoConfig personDetailEntityDaoConfig;
    private final DaoConfig receiptMsgStatusEntityDaoConfig;
    private final DaoConfig receiptSetEntityDaoConfig;
    private final DaoConfig receiptStatusDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig momentDaoConfig;
    private final DaoConfig conversationDaoConfig;

    /**
     * One DAO per entity type, each built on the matching cloned configuration above and bound to
     * this session. A DAO passed to another session keeps using this session's identity scope,
     * because the scope belongs to the config the DAO was constructed with.
     */
    private final DndEntityDao dndEntityDao;
    private final FriendEntityDao friendEntityDao;
    private final FriendGroupEntityDao friendGroupEntityDao;
    private final LTFriendRequestDao lTFriendRequestDao;
    private final RedPacketInfoDao redPacketInfoDao;
    private final RedPacketStatusDao redPacketStatusDao;
    private final FavoriteEmotionsDao favoriteEmotionsDao;
    private final LTSubMenuWrapDao lTSubMenuWrapDao;
    private final LTSubMessageDetailDao lTSubMessageDetailDao;
    private final LTSubMessageEntityDao lTSubMessageEntityDao;
    private final LTSubscriptionConversationDao lTSubscriptionConversationDao;
    private final LTSubscriptionsDao lTSubscriptionsDao;
    private final BlackListEntityDao blackListEntityDao;
    private final ChatDraftEntityDao chatDraftEntityDao;
    private final DiscussEntityDao discussEntityDao;
    private final DiscussMemberEntityDao discussMemberEntityDao;
    private final DiscussSyncStateEntityDao discussSyncStateEntityDao;
    private final GroupEntityDao groupEntityDao;
    private final GroupFileBadgeDao groupFileBadgeDao;
    private final GroupFileUploadInfoDao groupFileUploadInfoDao;
    private final GroupMemberEntityDao groupMemberEntityDao;
    private final InterFlowEntityDao interFlowEntityDao;
    private final NameEntityDao nameEntityDao;
    private final NoticeEntityDao noticeEntityDao;
    private final PMOsDepartmentEntityDao pMOsDepartmentEntityDao;
    private final PMOsUserEntityDao pMOsUserEntityDao;
    private final PersonDetailEntityDao personDetailEntityDao;
    private final ReceiptMsgStatusEntityDao receiptMsgStatusEntityDao;
    private final ReceiptSetEntityDao receiptSetEntityDao;
    private final ReceiptStatusDao receiptStatusDao;
    private final CommentDao commentDao;
    private final MomentDao momentDao;
    private final ConversationDao conversationDao;

    /**
     * The map must hold a configuration for every one of the 33 DAO classes named below. A missing
     * entry makes get return null, and the chained clone() then throws NullPointerException
     * partway through construction, so no session comes into being. The type argument is applied
     * to every DAO alike. One session cannot cache some entity types and not others.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passes the database up first so the inherited registry and database handle exist before
        // any DAO is registered. All 33 DAOs share this one Database, so they read and write
        // through the same connection and transaction context.
        super(db);

        // The clone is what keeps sessions apart. Calling initIdentityScope on the map's own
        // instance would install one scope in a config every session reads from, and two sessions
        // would then share cached entity objects. After cloning, the call sets up a scope for this
        // copy only, shaped by the requested IdentityScopeType.
        dndEntityDaoConfig = daoConfigMap.get(DndEntityDao.class).clone();
        dndEntityDaoConfig.initIdentityScope(type);

        friendEntityDaoConfig = daoConfigMap.get(FriendEntityDao.class).clone();
        friendEntityDaoConfig.initIdentityScope(type);

        friendGroupEntityDaoConfig = daoConfigMap.get(FriendGroupEntityDao.class).clone();
        friendGroupEntityDaoConfig.initIdentityScope(type);

        lTFriendRequestDaoConfig = daoConfigMap.get(LTFriendRequestDao.class).clone();
        lTFriendRequestDaoConfig.initIdentityScope(type);

        redPacketInfoDaoConfig = daoConfigMap.get(RedPacketInfoDao.class).clone();
        redPacketInfoDaoConfig.initIdentityScope(type);

        redPacketStatusDaoConfig = daoConfigMap.get(RedPacketStatusDao.class).clone();
        redPacketStatusDaoConfig.initIdentityScope(type);

        favoriteEmotionsDaoConfig = daoConfigMap.get(FavoriteEmotionsDao.class).clone();
        favoriteEmotionsDaoConfig.initIdentityScope(type);

        lTSubMenuWrapDaoConfig = daoConfigMap.get(LTSubMenuWrapDao.class).clone();
        lTSubMenuWrapDaoConfig.initIdentityScope(type);

        lTSubMessageDetailDaoConfig = daoConfigMap.get(LTSubMessageDetailDao.class).clone();
        lTSubMessageDetailDaoConfig.initIdentityScope(type);

        lTSubMessageEntityDaoConfig = daoConfigMap.get(LTSubMessageEntityDao.class).clone();
        lTSubMessageEntityDaoConfig.initIdentityScope(type);

        // Same clone-then-scope pair as the others. Each line reads the config by its DAO class
        // key, so reordering these pairs changes nothing, but a copy-paste slip that used the
        // wrong class key would bind a DAO to another table's configuration with no compile error.
        lTSubscriptionConversationDaoConfig = daoConfigMap.get(LTSubscriptionConversationDao.class).clone();
        lTSubscriptionConversationDaoConfig.initIdentityScope(type);

        lTSubscriptionsDaoConfig = daoConfigMap.get(LTSubscriptionsDao.class).clone();
        lTSubscriptionsDaoConfig.initIdentityScope(type);

        blackListEntityDaoConfig = daoConfigMap.get(BlackListEntityDao.class).clone();
        blackListEntityDaoConfig.initIdentityScope(type);

        chatDraftEntityDaoConfig = daoConfigMap.get(ChatDraftEntityDao.class).clone();
        chatDraftEntityDaoConfig.initIdentityScope(type);

        discussEntityDaoConfig = daoConfigMap.get(DiscussEntityDao.class).clone();
        discussEntityDaoConfig.initIdentityScope(type);

        discussMemberEntityDaoConfig = daoConfigMap.get(DiscussMemberEntityDao.class).clone();
        discussMemberEntityDaoConfig.initIdentityScope(type);

        discussSyncStateEntityDaoConfig = daoConfigMap.get(DiscussSyncStateEntityDao.class).clone();
        discussSyncStateEntityDaoConfig.initIdentityScope(type);

        groupEntityDaoConfig = daoConfigMap.get(GroupEntityDao.class).clone();
        groupEntityDaoConfig.initIdentityScope(type);

        groupFileBadgeDaoConfig = daoConfigMap.get(GroupFileBadgeDao.class).clone();
        groupFileBadgeDaoConfig.initIdentityScope(type);

        groupFileUploadInfoDaoConfig = daoConfigMap.get(GroupFileUploadInfoDao.class).clone();
        groupFileUploadInfoDaoConfig.initIdentityScope(type);

        groupMemberEntityDaoConfig = daoConfigMap.get(GroupMemberEntityDao.class).clone();
        groupMemberEntityDaoConfig.initIdentityScope(type);

        interFlowEntityDaoConfig = daoConfigMap.get(InterFlowEntityDao.class).clone();
        interFlowEntityDaoConfig.initIdentityScope(type);

        nameEntityDaoConfig = daoConfigMap.get(NameEntityDao.class).clone();
        nameEntityDaoConfig.initIdentityScope(type);

        noticeEntityDaoConfig = daoConfigMap.get(NoticeEntityDao.class).clone();
        noticeEntityDaoConfig.initIdentityScope(type);

        pMOsDepartmentEntityDaoConfig = daoConfigMap.get(PMOsDepartmentEntityDao.class).clone();
        pMOsDepartmentEntityDaoConfig.initIdentityScope(type);

        pMOsUserEntityDaoConfig = daoConfigMap.get(PMOsUserEntityDao.class).clone();
        pMOsUserEntityDaoConfig.initIdentityScope(type);

        personDetailEntityDaoConfig = daoConfigMap.get(PersonDetailEntityDao.class).clone();
        personDetailEntityDaoConfig.initIdentityScope(type);

        receiptMsgStatusEntityDaoConfig = daoConfigMap.get(ReceiptMsgStatusEntityDao.class).clone();
        receiptMsgStatusEntityDaoConfig.initIdentityScope(type);

        receiptSetEntityDaoConfig = daoConfigMap.get(ReceiptSetEntityDao.class).clone();
        receiptSetEntityDaoConfig.initIdentityScope(type);

        receiptStatusDaoConfig = daoConfigMap.get(ReceiptStatusDao.class).clone();
        receiptStatusDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        momentDaoConfig = daoConfigMap.get(MomentDao.class).clone();
        momentDaoConfig.initIdentityScope(type);

        // The configuration part ends here. Every config must be cloned and scoped before the DAO
        // construction below, because each DAO constructor reads the scope from the config it is
        // given. A DAO built on a config whose scope is not yet set would run without that scope.
        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        // Each DAO gets its cloned config plus a reference to this session. Passing this lets a
        // DAO reach back to the session, for example to attach the session to entities it loads.
        // That reference is handed out during construction, so DAO constructors must not call
        // session methods that depend on later registrations.
        dndEntityDao = new DndEntityDao(dndEntityDaoConfig, this);
        friendEntityDao = new FriendEntityDao(friendEntityDaoConfig, this);
        friendGroupEntityDao = new FriendGroupEntityDao(friendGroupEntityDaoConfig, this);
        lTFriendRequestDao = new LTFriendRequestDao(lTFriendRequestDaoConfig, this);
        redPacketInfoDao = new RedPacketInfoDao(redPacketInfoDaoConfig, this);
        redPacketStatusDao = new RedPacketStatusDao(redPacketStatusDaoConfig, this);
        favoriteEmotionsDao = new FavoriteEmotionsDao(favoriteEmotionsDaoConfig, this);
        lTSubMenuWrapDao = new LTSubMenuWrapDao(lTSubMenuWrapDaoConfig, this);
        lTSubMessageDetailDao = new LTSubMessageDetailDao(lTSubMessageDetailDaoConfig, this);
        lTSubMessageEntityDao = new LTSubMessageEntityDao(lTSubMessageEntityDaoConfig, this);
        lTSubscriptionConversationDao = new LTSubscriptionConversationDao(lTSubscriptionConversationDaoConfig, this);
        lTSubscriptionsDao = new LTSubscriptionsDao(lTSubscriptionsDaoConfig, this);
        blackListEntityDao = new BlackListEntityDao(blackListEntityDaoConfig, this);
        chatDraftEntityDao = new ChatDraftEntityDao(chatDraftEntityDaoConfig, this);
        discussEntityDao = new DiscussEntityDao(discussEntityDaoConfig, this);
        discussMemberEntityDao = new DiscussMemberEntityDao(discussMemberEntityDaoConfig, this);
        discussSyncStateEntityDao = new DiscussSyncStateEntityDao(discussSyncStateEntityDaoConfig, this);
        groupEntityDao = new GroupEntityDao(groupEntityDaoConfig, this);
        groupFileBadgeDao = new GroupFileBadgeDao(groupFileBadgeDaoConfig, this);
        groupFileUploadInfoDao = new GroupFileUploadInfoDao(groupFileUploadInfoDaoConfig, this);
        groupMemberEntityDao = new GroupMemberEntityDao(groupMemberEntityDaoConfig, this);
        interFlowEntityDao = new InterFlowEntityDao(interFlowEntityDaoConfig, this);
        nameEntityDao = new NameEntityDao(nameEntityDaoConfig, this);
        noticeEntityDao = new NoticeEntityDao(noticeEntityDaoConfig, this);
        pMOsDepartmentEntityDao = new PMOsDepartmentEntityDao(pMOsDepartmentEntityDaoConfig, this);
        pMOsUserEntityDao = new PMOsUserEntityDao(pMOsUserEntityDaoConfig, this);
        personDetailEntityDao = new PersonDetailEntityDao(personDetailEntityDaoConfig, this);
        receiptMsgStatusEntityDao = new ReceiptMsgStatusEntityDao(receiptMsgStatusEntityDaoConfig, this);
        receiptSetEntityDao = new ReceiptSetEntityDao(receiptSetEntityDaoConfig, this);
        receiptStatusDao = new ReceiptStatusDao(receiptStatusDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        momentDao = new MomentDao(momentDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);

        // Registration comes last, after every DAO exists, since registerDao stores the DAO object
        // itself. Each entity class maps to exactly one DAO. Registering a second DAO under the
        // same class would replace the first in the inherited map, and generic session calls would
        // then silently go to the later one.
        registerDao(DndEntity.class, dndEntityDao);
        registerDao(FriendEntity.class, friendEntityDao);
        registerDao(FriendGroupEntity.class, friendGroupEntityDao);
        registerDao(LTFriendRequest.class, lTFriendRequestDao);
        registerDao(RedPacketInfo.class, redPacketInfoDao);
        registerDao(RedPacketStatus.class, redPacketStatusDao);
        registerDao(FavoriteEmotions.class, favoriteEmotionsDao);
        registerDao(LTSubMenuWrap.class, lTSubMenuWrapDao);
        registerDao(LTSubMessageDetail.class, lTSubMessageDetailDao);
        registerDao(LTSubMessageEntity.class, lTSubMessageEntityDao);
        registerDao(LTSubscriptionConversation.class, lTSubscriptionConversationDao);
        // The subscription-related entities come from the content.sub package, unlike the
        // greendao.entity types below, but they register the same way. Their DAOs live in this
        // package alongside the rest.
        registerDao(LTSubscriptions.class, lTSubscriptionsDao);
        registerDao(BlackListEntity.class, blackListEntityDao);
        registerDao(ChatDraftEntity.class, chatDraftEntityDao);
        registerDao(DiscussEntity.class, discussEntityDao);
        registerDao(DiscussMemberEntity.class, discussMemberEntityDao);
        registerDao(DiscussSyncStateEntity.class, discussSyncStateEntityDao);
        registerDao(GroupEntity.class, groupEntityDao);
        registerDao(GroupFileBadge.class, groupFileBadgeDao);
        registerDao(GroupFileUploadInfo.class, groupFileUploadInfoDao);
        registerDao(GroupMemberEntity.class, groupMemberEntityDao);
        registerDao(InterFlowEntity.class, interFlowEntityDao);
        registerDao(NameEntity.class, nameEntityDao);
        registerDao(NoticeEntity.class, noticeEntityDao);
        registerDao(PMOsDepartmentEntity.class, pMOsDepartmentEntityDao);
        registerDao(PMOsUserEntity.class, pMOsUserEntityDao);
        registerDao(PersonDetailEntity.class, personDetailEntityDao);
        registerDao(ReceiptMsgStatusEntity.class, receiptMsgStatusEntityDao);
        registerDao(ReceiptSetEntity.class, receiptSetEntityDao);
        registerDao(ReceiptStatus.class, receiptStatusDao);
        // Comment and Moment come from the moments.entity package. The key is the entity class
        // object, so a same-named class from another package would be a separate, unregistered
        // key.
        registerDao(Comment.class, commentDao);
        registerDao(Moment.class, momentDao);
        // Conversation is keyed by the protocol.bean class. Generic session calls made with any
        // other Conversation type fail the lookup instead of reaching this DAO.
        registerDao(Conversation.class, conversationDao);
    }

    /**
     * Empties the identity scope of every cloned config where one exists and never touches
     * database rows. Example: with a session scope, two loads of the same friend key from
     * friendEntityDao return one object. After clear(), the next load reads the row again and
     * builds a new object, while callers still holding the old one keep an object the session no
     * longer tracks. Use this after changing rows outside the DAOs, such as raw SQL, so stale
     * cached objects are not handed out.
     */
    public void clear() {
        dndEntityDaoConfig.clearIdentityScope();
        friendEntityDaoConfig.clearIdentityScope();
        friendGroupEntityDaoConfig.clearIdentityScope();
        lTFriendRequestDaoConfig.clearIdentityScope();
        redPacketInfoDaoConfig.clearIdentityScope();
        redPacketStatusDaoConfig.clearIdentityScope();
        favoriteEmotionsDaoConfig.clearIdentityScope();
        lTSubMenuWrapDaoConfig.clearIdentityScope();
        lTSubMessageDetailDaoConfig.clearIdentityScope();
        lTSubMessageEntityDaoConfig.clearIdentityScope();
        lTSubscriptionConversationDaoConfig.clearIdentityScope();
        lTSubscriptionsDaoConfig.clearIdentityScope();
        blackListEntityDaoConfig.clearIdentityScope();
        chatDraftEntityDaoConfig.clearIdentityScope();
        discussEntityDaoConfig.clearIdentityScope();
        discussMemberEntityDaoConfig.clearIdentityScope();
        discussSyncStateEntityDaoConfig.clearIdentityScope();
        groupEntityDaoConfig.clearIdentityScope();
        groupFileBadgeDaoConfig.clearIdentityScope();
        groupFileUploadInfoDaoConfig.clearIdentityScope();
        groupMemberEntityDaoConfig.clearIdentityScope();
        interFlowEntityDaoConfig.clearIdentityScope();
        nameEntityDaoConfig.clearIdentityScope();
        noticeEntityDaoConfig.clearIdentityScope();
        pMOsDepartmentEntityDaoConfig.clearIdentityScope();
        pMOsUserEntityDaoConfig.clearIdentityScope();
        personDetailEntityDaoConfig.clearIdentityScope();
        receiptMsgStatusEntityDaoConfig.clearIdentityScope();
        receiptSetEntityDaoConfig.clearIdentityScope();
        receiptStatusDaoConfig.clearIdentityScope();
        commentDaoConfig.clearIdentityScope();
        momentDaoConfig.clearIdentityScope();
        // The list mirrors the constructor field by field. A new entity type needs a line here as
        // well, or its cache would survive clear() and keep serving objects from before the clear.
        conversationDaoConfig.clearIdentityScope();
    }

    /**
     * The getters all return the final DAO built in the constructor with no further work. The
     * reference is never null once construction succeeded, and repeated calls give the same
     * instance.
     */
    public DndEntityDao getDndEntityDao() {
        return dndEntityDao;
    }

    public FriendEntityDao getFriendEntityDao() {
        return friendEntityDao;
    }

    public FriendGroupEntityDao getFriendGroupEntityDao() {
        return friendGroupEntityDao;
    }

    /**
     * Like every getter here, this returns a DAO bound to this session's identity scope. A caller
     * that mixes DAOs from two sessions for the same entity type may hold two different objects
     * for one row.
     */
    public LTFriendRequestDao getLTFriendRequestDao() {
        return lTFriendRequestDao;
    }

    public RedPacketInfoDao getRedPacketInfoDao() {
        return redPacketInfoDao;
    }

    public RedPacketStatusDao getRedPacketStatusDao() {
        return redPacketStatusDao;
    }

    public FavoriteEmotionsDao getFavoriteEmotionsDao() {
        return favoriteEmotionsDao;
    }

    public LTSubMenuWrapDao getLTSubMenuWrapDao() {
        return lTSubMenuWrapDao;
    }

    public LTSubMessageDetailDao getLTSubMessageDetailDao() {
        return lTSubMessageDetailDao;
    }

    public LTSubMessageEntityDao getLTSubMessageEntityDao() {
        return lTSubMessageEntityDao;
    }

    /**
     * The subscription conversation DAO and the ConversationDao below are separate DAOs with
     * separate configs and scopes. Objects loaded through one are never returned by the other.
     */
    public LTSubscriptionConversationDao getLTSubscriptionConversationDao() {
        return lTSubscriptionConversationDao;
    }

    public LTSubscriptionsDao getLTSubscriptionsDao() {
        return lTSubscriptionsDao;
    }

    public BlackListEntityDao getBlackListEntityDao() {
        return blackListEntityDao;
    }

    public ChatDraftEntityDao getChatDraftEntityDao() {
        return chatDraftEntityDao;
    }

    public DiscussEntityDao getDiscussEntityDao() {
        return discussEntityDao;
    }

    public DiscussMemberEntityDao getDiscussMemberEntityDao() {
        return discussMemberEntityDao;
    }

    /**
     * Returns the DAO for the discuss sync-state entities, which share the database with the
     * discussion and member DAOs but keep their own identity scope. Clearing or changing one of
     * these scopes does not affect the others except through clear(), which empties all of them at
     * once.
     */
    public DiscussSyncStateEntityDao getDiscussSyncStateEntityDao() {
        return discussSyncStateEntityDao;
    }

    public GroupEntityDao getGroupEntityDao() {
        return groupEntityDao;
    }

    public GroupFileBadgeDao getGroupFileBadgeDao() {
        return groupFileBadgeDao;
    }

    public GroupFileUploadInfoDao getGroupFileUploadInfoDao() {
        return groupFileUploadInfoDao;
    }

    public GroupMemberEntityDao getGroupMemberEntityDao() {
        return groupMemberEntityDao;
    }

    public InterFlowEntityDao getInterFlowEntityDao() {
        return interFlowEntityDao;
    }

    public NameEntityDao getNameEntityDao() {
        return nameEntityDao;
    }

    public NoticeEntityDao getNoticeEntityDao() {
        return noticeEntityDao;
    }

    /**
     * The department and user DAOs that follow each have their own config and scope even though
     * their names share a prefix. Nothing in this session ties their caches together beyond the
     * shared Database.
     */
    public PMOsDepartmentEntityDao getPMOsDepartmentEntityDao() {
        return pMOsDepartmentEntityDao;
    }

    public PMOsUserEntityDao getPMOsUserEntityDao() {
        return pMOsUserEntityDao;
    }

    public PersonDetailEntityDao getPersonDetailEntityDao() {
        return personDetailEntityDao;
    }

    public ReceiptMsgStatusEntityDao getReceiptMsgStatusEntityDao() {
        return receiptMsgStatusEntityDao;
    }

    public ReceiptSetEntityDao getReceiptSetEntityDao() {
        return receiptSetEntityDao;
    }

    /**
     * The three receipt DAOs, for message status, settings and status, are each registered under a
     * different entity class. Generic session calls pick among them by the class of the object
     * passed in.
     */
    public ReceiptStatusDao getReceiptStatusDao() {
        return receiptStatusDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public MomentDao getMomentDao() {
        return momentDao;
    }

    /**
     * The last getter, for the protocol Conversation DAO. Adding an entity type means a new config
     * field, DAO field, clone-and-scope pair, construction line, registerDao line, clear line and
     * getter, all kept in step.
     */
    public ConversationDao getConversationDao() {
        return conversationDao;
    }

}
