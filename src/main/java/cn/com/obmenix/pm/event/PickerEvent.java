package cn.com.obmenix.pm.event;

import cn.com.obmenix.pm.protocol.bean.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts added to or removed from a picker selection ("tag_picker_roster_add" /
 * "tag_picker_roster_remove").
 */
public class PickerEvent {
    public final List<Contact> contacts;

    public PickerEvent(List<Contact> contacts) {
        this.contacts = contacts == null ? new ArrayList<Contact>() : new ArrayList<>(contacts);
    }

    public PickerEvent(Contact contact) {
        this(Collections.singletonList(contact));
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /** The first (for a single-contact event, the only) contact, or null. */
    public Contact getContact() {
        return contacts.isEmpty() ? null : contacts.get(0);
    }
}
