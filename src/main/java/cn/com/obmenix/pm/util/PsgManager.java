/*
 * Keeps the ordered list of candidate servers built from the login_address config, plus two
 * "ip:port" markers: the server last connected to and the main server. initPsg rebuilds the list
 * with the main server first, and moveCurrentToEnd sends the current one to the back.
 * setCurrentToMain promotes the current one to the head and remembers it for the next rebuild.
 * setCurrentConnectPsg must run first, because the reordering methods look entries up by that
 * marker. List changes happen under lock, and readers get a copy.
 */
package cn.com.obmenix.pm.util;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 多服务管理
 */
public class PsgManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static PsgManager psgManager;
    /**
     * The ordered candidates; index 0 is the main server after initPsg or setCurrentToMain.
     */
    private List<Psg> psgs = new ArrayList<>();
    /**
     * Both markers hold "ip:port" text and are matched against each entry's ip + ":" + port.
     */
    private String currentConnectPsg;
    private String mainPsg;

    public static PsgManager getInstance() {
        if (psgManager == null) {
            psgManager = new PsgManager();
        }
        return psgManager;
    }

    public List<Psg> getPsgs() {
        synchronized (lock) {
            // Returns a copy taken under the lock, so callers can iterate while the list is
            // rebuilt or reordered.
            return new CopyOnWriteArrayList<>(psgs);
        }
    }

    public void initPsg() {
        synchronized (lock) {
            psgs.clear();
            String loginAddress = PmApp.getInstance().getConfigValue("login_address");
            // Entries are ';'-separated, each split on ':' into ip and port. The entry whose trimmed
            // ip:port equals mainPsg goes first, so a rebuild keeps the main server at the head.
            if (!TextUtils.isEmpty(loginAddress) && loginAddress.contains(":")) {
                String[] temp = loginAddress.split(";");
                for (String s : temp) {
                    // For example "hostA:80; hostB : 81;bad" yields two entries, the second
                    // trimmed to hostB and 81, and "bad" is skipped because it has no ':'.
                    String[] t = s.split(":");
                    if (t.length < 2) {
                        continue;
                    }
                    Psg psg = new Psg();
                    psg.ip = t[0].trim();
                    psg.port = t[1].trim();
                    if (TextUtils.equals(mainPsg, psg.ip + ":" + psg.port)) {
                        psgs.add(0, psg);
                    } else {
                        psgs.add(psg);
                    }
                }
            }
        }
    }

    /**
     * Moves the last-connected server behind all others; nothing changes when it is not in the
     * list. remove relies on Psg.equals, which compares ip and port.
     */
    public void moveCurrentToEnd() {
        synchronized (lock) {
            Psg current = null;
            for (Psg psg : psgs) {
                if (TextUtils.equals(currentConnectPsg, psg.ip + ":" + psg.port)) {
                    current = psg;
                    break;
                }
            }
            if (current != null) {
                psgs.remove(current);
                psgs.add(current);
            }
        }
    }

    public void setCurrentToMain() {
        // The recorded main also decides which entry goes first on the next initPsg.
        mainPsg = currentConnectPsg;
        synchronized (lock) {
            Psg main = null;
            for (Psg psg : psgs) {
                if (TextUtils.equals(mainPsg, psg.ip + ":" + psg.port)) {
                    main = psg;
                    break;
                }
            }
            if (main != null) {
                psgs.remove(main);
                psgs.add(0, main);
            }
        }
    }

    /**
     * 已经连接过的IP
     */
    public void setCurrentConnectPsg(String ip, String port) {
        // moveCurrentToEnd and setCurrentToMain find their entry by this value.
        currentConnectPsg = ip + ":" + port;
    }

    private final Object lock = new Object();

    /**
     * One server address; equality and hash use only ip and port, so list lookups and removals
     * match by address.
     */
    public static class Psg implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * IP
         */
        public String ip;
        /**
         * 端口号
         */
        public String port;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Psg psg = (Psg) obj;
            return TextUtils.equals(ip, psg.ip) && TextUtils.equals(port, psg.port);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ip, port);
        }

        @Override
        public String toString() {
            return "Psg{" +
                    "ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }
}
