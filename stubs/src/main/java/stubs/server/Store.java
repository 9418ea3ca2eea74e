/* Stand-in for the app's server (its backend): the in-memory store the stand-in server answers from. */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in server knows. All access goes through {@code synchronized (store)} or
 * the synchronized methods here; the HTTP, core TCP and file-socket threads share one instance.
 */
public class Store {

    /** The version the app has compiled in; the config answer's pm_version must match it. */
    public static final String APP_VERSION = "7.14.0.03487dd39";

    public static class Company {
        public int id;
        public String name, abbr, code, applyCode, logoPath = "";
        /** Epoch ms; 0 or less never expires. */
        public long expireTime;
        public final Map<String, String> settings = new LinkedHashMap<>();
    }

    /** One login phone; it may hold users in several companies. */
    public static class Account {
        public String phone;
        /** What the app sends over HTTP: lower-case hex MD5 of the password as the login screen
         *  encodes it (LTUtil: MD5 hex), so MD5 of the MD5; the core login sends the encoded form. */
        public String pwdMd5;
        /** Set by a test: the core login then answers 20001 (password expired). */
        public boolean pwdExpired;
        public final Map<String, Device> devices = new LinkedHashMap<>();
    }

    public static class Device {
        public int id;
        public String deviceId, name, model, type;
        public long validatedAt;
    }

    public static class User {
        public String id, phone, name, deptId, loginUid;
        public int companyId;
        /** 0 normal, 1 deleted, 2 frozen (the app's userState). */
        public int state;
        public boolean admin;
        public int version = 1, index;
        public String sex = "", email = "", duty = "", area = "", jobDesc = "", birthday = "", message = "";
        public String photo;
        /** Education code (the dictionary's) and the profile's job descriptions {desc, importanceDegree, timeWeight}. */
        public int education;
        public final List<Map<String, Object>> jobs = new ArrayList<>();
        /** conf2 (black list ids, comma separated) and conf3 (silence) as the client set them. */
        public String blackList = "", silence = "";
        public String lastReportTs;
    }

    public static class Dept {
        public String id, parentId, name;
        public int companyId, index;
        public long timestamp;
    }

    public static class FriendGroup {
        public int id, sort;
        public String owner, name;
        /** friend user id → since (ms). */
        public final Map<String, Long> friends = new LinkedHashMap<>();
    }

    /** One step of a friend request session: action request, accept or refuse. */
    public static class FriendRequest {
        public String sessionId, action, fromId, toId, message, groupId, groupId1, replyMsg = "", deletedBy;
        public int status, read;
        public long time;
    }

    public static class Member {
        public String userId, cardName = "", addUserId;
        /** 1 may speak, -1 muted, 0 as the discussion says. */
        public int isSpeak = 0, addSource;
        public long addTime;
    }

    public static class Group {
        public String id, name, annt = "", desc = "";
        public int companyId, version = 1, logoVersion = 0;
        public boolean deleted;
        public final Map<String, Member> members = new LinkedHashMap<>();
    }

    public static class Discuss {
        public long id;
        public String name, owner, creator, annt = "";
        /** Who named it last (none while it has the name it was created with). */
        public String nameBy;
        public long createTime;
        /** isSpeak 1: every member but the muted (-1) may speak; 0: only the owner and members at 1. */
        public int disabled, isSpeak = 1, invitable = 1, version = 1;
        /** 1: members may quit it; searchable 1: the discussion search finds it (the owner's settings, DiscussManageActivity). */
        public int isQuit = 1, searchable = 1;
        public boolean deleted;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Map<String, Object>> applies = new ArrayList<>();
    }

    /** One message as stored: the inner message element text with from and timestamp set. */
    public static class Msg {
        public long ts;
        /** chat, groupchat or discuss. */
        public String type;
        public String from, to, uuid, xml;
        public boolean deleted;
    }

    public static class Withdraw {
        public long id;
        public String type, from, to, timestamp, uuid;
        public final Set<String> audience = new LinkedHashSet<>();
    }

    public static class Session {
        public String apiKey, securityKey, phone;
        public long issuedAt;
    }

    public final Map<String, String> config = new LinkedHashMap<>();
    public String pmVersion = APP_VERSION;
    public int configVersion = 1;
    /** Seconds a web login stays valid on the client (LTLoginInfo.expireTime). */
    public int loginExpireSeconds = 7 * 24 * 3600;
    /** The TURN server the core login hands out (service rtc: urls, username, credential); null: none. */
    public String turnUrl, turnUser, turnCredential;
    /** A device validated longer ago than this is out of date. */
    public long deviceMaxAgeMs = 180L * 24 * 3600 * 1000;

    public final Map<Integer, Company> companies = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Dept> depts = new LinkedHashMap<>();
    public final Map<Integer, FriendGroup> friendGroups = new LinkedHashMap<>();
    public final List<FriendRequest> friendRequests = new ArrayList<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<Long, Discuss> discusses = new LinkedHashMap<>();
    public final List<Msg> messages = new ArrayList<>();
    /** user id → timestamps of messages stored for them while they had no live connection. */
    public final Map<String, List<Long>> offline = new LinkedHashMap<>();
    public final List<Withdraw> withdraws = new ArrayList<>();
    /** message id (timestamp or uuid) → reader id → status. */
    public final Map<String, Map<String, Integer>> receipts = new LinkedHashMap<>();
    /** SMS reminders sent (api/sms/remindonline): user id reminded → ids of those who reminded them. */
    public final Map<String, List<String>> smsReminds = new LinkedHashMap<>();
    /** burn-after-reading: "ts|fromUid" → reader ids. */
    public final Map<String, Set<String>> fireReads = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** user id → push registration (platform, token...). */
    public final Map<String, Map<String, String>> pushTokens = new LinkedHashMap<>();
    /** Message control commands waiting per user: each {id, word, beginDate, endDate}. */
    public final Map<String, List<Map<String, String>>> msgCmds = new LinkedHashMap<>();
    /** The desktop QR login sessions waiting per user. */
    public final Map<String, String> qrSessions = new LinkedHashMap<>();
    /** Desktop QR codes shown and not yet scanned (session ids), and the sessions logged in: session id → user id. */
    public final Set<String> qrCodes = new LinkedHashSet<>();
    public final Map<String, String> qrLoggedIn = new LinkedHashMap<>();
    /** Third-party web apps' QR logins: session → app name while waiting, session → user once logged in. */
    public final Map<String, String> webQrSessions = new LinkedHashMap<>(), webQrLoggedIn = new LinkedHashMap<>();

    /** Extension APKs by package name: {code, name, message, path} (the file under path in files). */
    public final Map<String, Map<String, Object>> extensions = new LinkedHashMap<>();
    /** Workbench H5 apps (queryApps): each {id, name, h5Url, logo, logoSrc, param, onlyShowNew}. */
    public final List<Map<String, Object>> apps = new ArrayList<>();
    /** Home page news and app notices, as the app lists them (a notice: {uuid, title, content, time, read, userId}). */
    public final List<Map<String, Object>> news = new ArrayList<>();
    public final List<Map<String, Object>> notices = new ArrayList<>();
    /** user id → calendar reminders {type, reminderId, remindTime, content, time, userIds}. */
    public final Map<String, List<Map<String, Object>>> reminders = new LinkedHashMap<>();
    /** Subscription accounts and user id → subscribed account ids. */
    public final List<Map<String, Object>> subscriptions = new ArrayList<>();
    public final Map<String, Set<String>> subscribed = new LinkedHashMap<>();
    /** Messages the accounts sent {id, type, subscriptionId, msgId, createTime, msg}, oldest first; crash reports uploaded. */
    public final List<Map<String, Object>> subMessages = new ArrayList<>();
    /** The sequence (message id) each user reported receiving subscription messages up to (api/subscription/user/report). */
    public final Map<String, Long> subReports = new LinkedHashMap<>();
    public final List<Map<String, Object>> deviceLogs = new ArrayList<>();

    /** OAuth codes handed to third-party apps: code → {userId, appKey}. */
    public final Map<String, Map<String, String>> oauthCodes = new LinkedHashMap<>();
    /** Texts sent to the user's own phone (api/message/sendtophone) and to subscription accounts. */
    public final List<Map<String, String>> outbox = new ArrayList<>();

    /** Module records, each a JSON-shaped map: group files by id, votes and red packets by id. */
    public final Map<String, Map<String, Object>> groupFiles = new LinkedHashMap<>();
    public final Map<Long, Map<String, Object>> votes = new LinkedHashMap<>();
    public final Map<Long, Map<String, Object>> redPackets = new LinkedHashMap<>();

    /** Leave: the types offered {code, name}, requests by id, each user's last approvers / cc. */
    public final List<Map<String, Object>> leaveTypes = new ArrayList<>();
    public final Map<Long, Map<String, Object>> leaves = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> leaveConcerns = new LinkedHashMap<>();
    /** Meetings by id and the rooms {id, name, ...}; moments by id. */
    public final Map<Integer, Map<String, Object>> meetings = new LinkedHashMap<>();
    public final List<Map<String, Object>> meetingRooms = new ArrayList<>();
    public final Map<Long, Map<String, Object>> moments = new LinkedHashMap<>();
    /** Invoices (the receipt service under /receipt/): by uuid {uuid, user, type, add_date, modify_date, ocr, modify}; its tokens → user id. */
    public final Map<String, Map<String, Object>> invoices = new LinkedHashMap<>();
    public final Map<String, String> invoiceTokens = new LinkedHashMap<>();
    /** The invoice service's buyer (consignee) infos by app: {company, no, address, phone, bank, account, qrcode (Base64 PNG)}. */
    public final Map<String, List<Map<String, Object>>> invoiceConsignees = new LinkedHashMap<>();
    /** Project management (the pms service under /pms/): projects by id {id, code, name, status, pmId, pmName, members, ...}; each user's roles. */
    public final Map<String, Map<String, Object>> pmsProjects = new LinkedHashMap<>();
    public final Map<String, List<String>> pmsRoles = new LinkedHashMap<>();
    /** Pms: each team's (department's) leader, by department id. */
    public final Map<String, String> pmsTeamLeaders = new LinkedHashMap<>();
    /** Pms: SA projects {id, name, ...} and areas {id, name, remark} to pick from; unsigned projects applied for, by id (the posted form + id, approveStatus). */
    public final Map<String, Map<String, Object>> pmsSaProjects = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> pmsAreas = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> pmsUnsigned = new LinkedHashMap<>();
    /** Pms: dailies (daily reports) by id, as posted {projectId, moduleId, workDay yyyy-MM-dd, cost, remark, createBy} + id. */
    public final Map<String, Map<String, Object>> pmsDailies = new LinkedHashMap<>();
    /** Pms: tasks (missions) by id, as initiated + createTime, nodeInfos, nodeId, node (see PmsTaskApi). */
    public final Map<String, Map<String, Object>> pmsTasks = new LinkedHashMap<>();
    /** Pms: the roles a project member can hold {id, code, name}; projects' schedules {projectId, rate, ...} + id, createTime. */
    public final List<Map<String, Object>> pmsProjectRoles = new ArrayList<>();
    public final List<Map<String, Object>> pmsSchedules = new ArrayList<>();
    /** Sign-ins (the attendance service under /sign/): {userId, userName, deptId, deptName, address, lon, lat, imei, type (0 in, 1 out), code, remark, rank, time (ms), imgUrls (served under /fserver/)}. */
    public final List<Map<String, Object>> signLogs = new ArrayList<>();
    /** Sales assistant (under /sa/): accounts by user id {password, permissions}, login tokens → user id, and its records by resource, then id. */
    public final Map<String, Map<String, Object>> saAccounts = new LinkedHashMap<>();
    public final Map<String, String> saTokens = new LinkedHashMap<>();
    public final Map<String, Map<String, Map<String, Object>>> sa = new LinkedHashMap<>();
    /** Districts for the address picker's lookup {adcode, name, level (country, province, city, district), parent (adcode)}. */
    public final List<Map<String, Object>> districts = new ArrayList<>();
    /** Attendance rules by company id (a test sets them): {start, end ("HH:mm" work hours), lon, lat, radius (metres around the place)}. */
    public final Map<Integer, Map<String, Object>> signRules = new LinkedHashMap<>();

    private final AtomicLong lastTs = new AtomicLong();
    public final AtomicInteger seqIds = new AtomicInteger(100);

    /** A strictly increasing server timestamp (ms). */
    /** A message's opaque time stamp as the app keeps it: zero-padded to 29 digits, so text order is time order. */
    public static String opaque(long ts) {
        return String.format("%029d", ts);
    }

    public long nextTs() {
        while (true) {
            long last = lastTs.get();
            long now = Math.max(System.currentTimeMillis(), last + 1);
            if (lastTs.compareAndSet(last, now)) return now;
        }
    }

    public static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- building the data

    public synchronized Company addCompany(int id, String name, long expireTime) {
        Company c = new Company();
        c.id = id;
        c.name = name;
        c.abbr = name;
        c.code = "C" + id;
        c.applyCode = "A" + id;
        c.expireTime = expireTime;
        companies.put(id, c);
        return c;
    }

    public synchronized Account addAccount(String phone, String password) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account();
            a.phone = phone;
            accounts.put(phone, a);
        }
        a.pwdMd5 = md5Hex(md5Hex(password));
        return a;
    }

    /** Adds a user (and its account when new) in a company and department. */
    public synchronized User addUser(String id, String phone, String password, String name, int companyId, String deptId) {
        if (!accounts.containsKey(phone)) addAccount(phone, password);
        User u = new User();
        u.id = id;
        u.phone = phone;
        u.name = name;
        u.companyId = companyId;
        u.deptId = deptId;
        u.loginUid = id;
        u.index = users.size();
        users.put(id, u);
        Dept d = deptId == null ? null : depts.get(deptId);
        if (d != null) touchDept(d);
        return u;
    }

    public synchronized Dept addDept(String id, String parentId, String name, int companyId) {
        Dept d = new Dept();
        d.id = id;
        d.parentId = parentId;
        d.name = name;
        d.companyId = companyId;
        d.index = depts.size();
        d.timestamp = nextTs();
        depts.put(id, d);
        return d;
    }

    /** A change below a department changes its timestamp and its ancestors'. */
    public synchronized void touchDept(Dept d) {
        long ts = nextTs();
        while (d != null) {
            d.timestamp = ts;
            d = d.parentId == null ? null : depts.get(d.parentId);
        }
    }

    public synchronized FriendGroup addFriendGroup(String owner, String name) {
        FriendGroup g = new FriendGroup();
        g.id = seqIds.incrementAndGet();
        g.owner = owner;
        g.name = name;
        g.sort = friendGroupsOf(owner).size();
        friendGroups.put(g.id, g);
        return g;
    }

    public synchronized List<FriendGroup> friendGroupsOf(String owner) {
        List<FriendGroup> out = new ArrayList<>();
        for (FriendGroup g : friendGroups.values()) if (g.owner.equals(owner)) out.add(g);
        out.sort((a, b) -> Integer.compare(a.sort, b.sort));
        return out;
    }

    public synchronized FriendGroup defaultFriendGroup(String owner) {
        List<FriendGroup> gs = friendGroupsOf(owner);
        return gs.isEmpty() ? addFriendGroup(owner, "我的好友") : gs.get(0);
    }

    /** Makes a and b friends of each other (each in their first friend group). */
    public synchronized void befriend(String a, String b) {
        defaultFriendGroup(a).friends.put(b, System.currentTimeMillis());
        defaultFriendGroup(b).friends.put(a, System.currentTimeMillis());
    }

    public synchronized void unfriend(String owner, String other) {
        for (FriendGroup g : friendGroupsOf(owner)) g.friends.remove(other);
    }

    public synchronized Group addGroup(String id, String name, int companyId, String... memberIds) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.companyId = companyId;
        for (String m : memberIds) g.members.put(m, member(m, null, 0));
        groups.put(id, g);
        return g;
    }

    public synchronized Discuss addDiscuss(String name, String creator, Collection<String> memberIds) {
        Discuss d = new Discuss();
        d.id = seqIds.incrementAndGet();
        d.name = name;
        d.owner = creator;
        d.creator = creator;
        d.createTime = System.currentTimeMillis();
        d.members.put(creator, member(creator, creator, 0));
        for (String m : memberIds) if (users.containsKey(m)) d.members.putIfAbsent(m, member(m, creator, 0));
        discusses.put(d.id, d);
        return d;
    }

    public Member member(String userId, String addUserId, int source) {
        Member m = new Member();
        m.userId = userId;
        m.addUserId = addUserId;
        m.addSource = source;
        m.addTime = System.currentTimeMillis();
        return m;
    }

    // ---------------------------------------------------------------- what tests change

    public synchronized void expireCompany(int companyId, long expireTime) {
        companies.get(companyId).expireTime = expireTime;
    }

    public synchronized void setUserState(String userId, int state) {
        users.get(userId).state = state;
    }

    public synchronized void trustDevice(String phone, String deviceId) {
        Account a = accounts.get(phone);
        Device d = a.devices.get(deviceId);
        if (d == null) {
            d = new Device();
            d.id = seqIds.incrementAndGet();
            d.deviceId = deviceId;
            d.name = deviceId;
            d.model = "";
            d.type = "android";
            a.devices.put(deviceId, d);
        }
        d.validatedAt = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- queries

    public synchronized List<User> usersOfPhone(String phone) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (phone.equals(u.phone)) out.add(u);
        return out;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized Session session(String apiKey) {
        return apiKey == null ? null : sessions.get(apiKey);
    }

    public synchronized List<Group> groupsOf(String userId) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) if (!g.deleted && g.members.containsKey(userId)) out.add(g);
        return out;
    }

    public synchronized List<Discuss> discussesOf(String userId) {
        List<Discuss> out = new ArrayList<>();
        for (Discuss d : discusses.values()) if (!d.deleted && d.members.containsKey(userId)) out.add(d);
        return out;
    }

    public synchronized Discuss discuss(String id) {
        try {
            return id == null ? null : discusses.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String defaultSeedNote() {
        return "company 1; users u1001 13800000001, u1002 13800000002, u1003 13800000003, u1004 13800000004 (password 123456)";
    }

    /** The small seed: one company, four users in three departments, friends, one group, one discussion. */
    public synchronized Store seed() {
        config.put("heart_beat_time", "60:90");
        config.put("device_validate_enabled", "0");
        config.put("http_download_enabled", "0");
        config.put("os_load_all", "0");
        config.put("max_discuss_member_count", "200");
        config.put("admin_name", "Administrator");
        config.put("admin_phone", "13800000000");
        turnUrl = "turn:127.0.0.1:3478";
        turnUser = "pm";
        turnCredential = "pm";
        Company c = addCompany(1, "Stand-in Company", 0);
        c.settings.put("water_mark_enabled", "0");
        addDept("d1", null, "Head Office", 1);
        addDept("d2", "d1", "Development", 1);
        addDept("d3", "d1", "Sales", 1);
        User alice = addUser("u1001", "13800000001", "123456", "Alice", 1, "d1");
        alice.admin = true;
        alice.duty = "Manager";
        addUser("u1002", "13800000002", "123456", "Bob", 1, "d2").duty = "Engineer";
        addUser("u1003", "13800000003", "123456", "Carol", 1, "d2").duty = "Engineer";
        addUser("u1004", "13800000004", "123456", "Dave", 1, "d3").duty = "Sales";
        pmsTeamLeaders.put("d1", "u1001");
        pmsTeamLeaders.put("d2", "u1002");
        pmsTeamLeaders.put("d3", "u1004");
        befriend("u1001", "u1002");
        befriend("u1001", "u1003");
        addGroup("g1", "All Staff", 1, "u1001", "u1002", "u1003", "u1004");
        String[] types = {"年假", "病假", "事假"};
        for (int i = 0; i < types.length; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("code", i + 1);
            t.put("name", types[i]);
            leaveTypes.add(t);
        }
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("id", i);
            room.put("name", "Room " + i);
            room.put("address", "Head Office, floor " + i);
            room.put("capacity", 10 * i);
            meetingRooms.add(room);
        }
        List<String> devs = new ArrayList<>();
        devs.add("u1002");
        devs.add("u1003");
        addDiscuss("Project Talk", "u1001", devs);
        return this;
    }
}
