/*
 * Holds string constants for actions and permissions, and sends module install, uninstall and open
 * events as in-process broadcasts. The three public senders in TerminalControl differ only in the
 * action they hand to send, which packs account, package and time into intent extras.
 */
package cn.com.obmenix.pstore.common;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class Constants {
    public abstract class Action {
        public static final String ACTION_APP_SORT_CHANGED = "obmenix.pstore.ACTION_APP_SORT_CHANGED";
        public static final String ACTION_REDIRECT_TO_SCALABLE_LIST = "obmenix.pstore.ACTION_REDIRECT_TO_SCALABLE_LIST";
    }

    public abstract class Permission {
        public static final String LAUNCHER_APP = "obmenix.pstore.permission.APP";
        public static final String LAUNCHER_COMPONENT = "obmenix.pstore.permission.COMPONENT";
    }


    public static final class TerminalControl {
        public static final String ACTION_MODULE_INSTALLED = "obmenix.pstore.terminal.action.MODULE_INSTALLED";
        public static final String ACTION_MODULE_UNINSTALLED = "obmenix.pstore.terminal.action.MODULE_UNINSTALLED";
        public static final String ACTION_MODULE_OPENED = "obmenix.pstore.terminal.action.MODULE_OPENED";
        /**
         * Receivers must read the extras with these EXTRA_ constants rather than retyping the key
         * strings, since a key that does not match exactly yields no value.
         */
        public static final String EXTRA_ACCOUNT = "account";
        public static final String EXTRA_PKG = "pakcage";
        public static final String EXTRA_TIME = "time";

        /**
         * Private constructor: TerminalControl is used only through its static members.
         */
        private TerminalControl() {
        }

        /**
         * 通过LocalBroadcastManager下发广播.
         *
         */
        public static void sendBroadcastModuleInstalled(Context context, String account, String pkg, String time) {
            send(context, ACTION_MODULE_INSTALLED, account, pkg, time);
        }


        /**
         * 通过LocalBroadcastManager下发广播.
         *
         */
        public static void sendBroadcastModuleOpened(Context context, String account, String pkg, String time) {
            send(context, ACTION_MODULE_OPENED, account, pkg, time);
        }

        /**
         * 通过LocalBroadcastManager下发广播.
         *
         */
        public static void sendBroadcastModuleUninstalled(Context context, String account, String pkg, String time) {
            send(context, ACTION_MODULE_UNINSTALLED, account, pkg, time);
        }

        /**
         * Each argument may be null; putExtra stores it as given, and the receiver then gets null
         * for that key.
         */
        private static void send(Context context, String action, String account, String pkg, String time) {
            Intent intent = new Intent(action);
            intent.putExtra(EXTRA_ACCOUNT, account);
            intent.putExtra(EXTRA_PKG, pkg);
            intent.putExtra(EXTRA_TIME, time);

            // LocalBroadcastManager delivers only to receivers registered with it inside this app
            // process, so receivers declared in the manifest or in other apps never see these
            // intents.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
