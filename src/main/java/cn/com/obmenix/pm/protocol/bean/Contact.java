/*
 * Identifies a chat peer by an id and a Type, with an optional display name, and carries it
 * between Android components as a Parcelable. Equality and hashing use only id and type, so the
 * name never affects matching. Type is a fixed set of six shared instances, each with three
 * spellings: one for contacts and parceling, one for messages, and one returned by both
 * toStringForInterPhone and toStringForDnd. Each fromText method maps one spelling back to its
 * instance. getName swaps in an app string resource when the contact is the current user.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;

import java.util.Objects;

public class Contact implements Parcelable {

    /**
     * Public and mutable. type must be non-null before writeToParcel, hashCode or toString,
     * because each of them calls type.toString().
     */
    public String id;
    public String name;
    public Type type;

    public Contact() {

    }

    public Contact(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public Contact(String id, Type type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public static Contact create(String id, Type type) {
        return new Contact(id, type);
    }

    public static Contact create(String id, Type type, String name) {
        return new Contact(id, type, name);
    }

    /**
     * Reads id, name, then the type text, in the same order writeToParcel writes them. The type
     * text goes through fromText, so an unknown spelling throws RuntimeException.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            Contact conversation = new Contact();
            conversation.id = in.readString();
            conversation.name = in.readString();
            conversation.type = Type.fromText(in.readString());
            return conversation;
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        final Contact other = (Contact) o;
        // TextUtils.equals treats two null ids as equal. type is compared by reference, which
        // matches because fromText returns the shared static instances.
        return TextUtils.equals(other.id, this.id) && other.type == this.type;
    }

    public String getName() {
        // The stored name is replaced by the app string resource only for a user-type contact
        // whose id equals PmApp.currentUserId(). A group with that same id keeps its own name.
        if (type == Type.user && TextUtils.equals(id, PmApp.currentUserId())) {
            return PmApp.getInstance().getString(R.string.send_to_my_pc);
        }
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes the id concatenated with the type text: id "42" with user hashes "42user", and a
        // null id hashes "nulluser". This stays consistent with equals because equal ids and the
        // same type give the same string.
        return (id + type.toString()).hashCode();
    }

    @Override
    public String toString() {
        // Format is name(id:typeText), for example A(42:user). A null name prints as "null".
        return String.format("%s(%s:%s)", name, this.id, type.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the reads in CREATOR: id, name, then the contact spelling of type.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(type.toString());
    }

    /**
     * The private constructor limits Type to the static instances below. The three spellings can
     * differ: group is "group" for contacts, "groupchat" for messages and "group" for interphone.
     */
    public static class Type {
        public static Type user = new Type("user", "chat", "chat");
        public static Type group = new Type("group", "groupchat", "group");
        public static Type discuss = new Type("discuss", "discuss", "discuss");
        public static Type discuss_notice = new Type("discuss_notice", "discuss_notice", "discuss_notice");
        public static Type subscription = new Type("subscription", "subscription", "subscription");
        public static Type service = new Type("service", "service", "service");

        private Type(String text, String textForMsg, String textForInterPhone) {
            this.text_for_contact = text;
            this.text_for_msg = textForMsg;
            this.text_for_interphone = textForInterPhone;
        }

        private String text_for_interphone;
        private String text_for_contact;
        private String text_for_msg;

        /**
         * Compares against each instance's contact spelling in a fixed order. Null input throws
         * NullPointerException from text.equals, and any unmatched text throws RuntimeException
         * naming it.
         */
        public static Type fromText(String text) {
            if (text.equals(user.toString())) {
                return user;
            } else if (text.equals(group.toString())) {
                return group;
            } else if (text.equals(discuss.toString())) {
                return discuss;
            } else if (text.equals(discuss_notice.toString())) {
                return discuss_notice;
            } else if (text.equals(subscription.toString())) {
                return subscription;
            } else if (text.equals(service.toString())) {
                return service;
            } else {
                throw new RuntimeException("unexpected Type for contact:" + text);
            }
        }

        /**
         * Matches the interphone spelling, where user is "chat" and group is "group".
         */
        public static Type fromTextForInterPhone(String text) {
            if (text.equals(user.toStringForInterPhone())) {
                return user;
            } else if (text.equals(group.toStringForInterPhone())) {
                return group;
            } else if (text.equals(discuss.toStringForInterPhone())) {
                return discuss;
            } else if (text.equals(discuss_notice.toStringForInterPhone())) {
                return discuss_notice;
            } else if (text.equals(subscription.toStringForInterPhone())) {
                return subscription;
            } else if (text.equals(service.toStringForInterPhone())) {
                return service;
            } else {
                throw new RuntimeException("unexpected Type for interphone:" + text);
            }
        }

        /**
         * Matches the message spelling, so "chat" gives user and "groupchat" gives group. The
         * contact spellings "user" and "group" are rejected here.
         */
        public static Type fromTextForMsg(String text) {
            if (text.equals(user.toStringForMsg())) {
                return user;
            } else if (text.equals(group.toStringForMsg())) {
                return group;
            } else if (text.equals(discuss.toStringForMsg())) {
                return discuss;
            } else if (text.equals(discuss_notice.toStringForMsg())) {
                return discuss_notice;
            } else if (text.equals(subscription.toStringForMsg())) {
                return subscription;
            } else if (text.equals(service.toStringForMsg())) {
                return service;
            } else {
                throw new RuntimeException("unexpected Type for msg:" + text);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Type type1 = (Type) o;
            // Compares all three spellings, so two distinct Type objects with identical strings
            // are equal.
            return TextUtils.equals(text_for_contact, type1.text_for_contact) &&
                    TextUtils.equals(text_for_msg, type1.text_for_msg) &&
                    TextUtils.equals(text_for_interphone, type1.text_for_interphone);
        }

        @Override
        public int hashCode() {

            return Objects.hash(text_for_contact, text_for_msg, text_for_interphone);
        }

        public String toString() {
            return text_for_contact;
        }

        public String toStringForMsg() {
            return text_for_msg;
        }

        public String toStringForInterPhone() {
            return text_for_interphone;
        }

        /**
         * Returns the interphone spelling, so this and toStringForInterPhone give the same text
         * for every Type.
         */
        public String toStringForDnd() {
            return text_for_interphone;
        }
    }

}
