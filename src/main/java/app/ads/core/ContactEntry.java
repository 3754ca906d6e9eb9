/*
 * Models a contact built from one or more detail entries keyed by their data string, with status
 * flags, optional phone and email lists, a cached photo and a parent/child link used to group
 * contacts. Sorted entry keys drive the display text and the sort key: getTitle, getSubtitle and
 * getSortKey each take the first key in natural order. The phone and email lists start null and
 * must be created with ensurePhones or ensureEmails before anything is added.
 */
package app.ads.core;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cynorex.duplicatecontact.contactmerger.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactEntry {

	public long contactId;
	public String displayName;
	/**
	 * Maps each detail's data string to its ContactDetail; this key set is what gets sorted,
	 * joined and shown.
	 */
	public HashMap entries = new HashMap();
	public String lookupKey;
	public boolean starred;
	public boolean pinned;
	public boolean hidden;
	public boolean selected;

	public ArrayList children = new ArrayList();
	public ArrayList emails = null;

	public ArrayList phones = null;

	public Bitmap photo = null;

	public ContactEntry parent = null;

	public ContactSource source;

	/**
	 * Fills in the photo only when none is cached: starts from the bundled default image and
	 * replaces it when the provider returns a photo stream for this contact id.
	 */
	public static void loadContactPhoto(Context context, ContactEntry entry) {
		if (entry.getPhoto() == null) {
			Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact_photo);

			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, entry.getContactId());
			if (contactUri != null) {
				InputStream input =
						ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
				if (input != null) {
					photo = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			entry.setPhoto(photo);
		}

	}

	public ArrayList getSortedKeys() {
		// Sorts a copy of the keys, so the map itself is untouched; keys must be mutually
		// comparable.
		ArrayList keys = new ArrayList(entries.keySet());
		Collections.sort(keys);
		return keys;
	}

	public String joinKeys() {
		String s = "";
		for (Object key : getSortedKeys()) {
			// Each key is followed by a space, so the result ends with a trailing space, or is
			// empty when there are no entries.
			s += key + " ";
		}
		return s;
	}

	public String joinPhones() {
		String s = "";
		if (phones == null) return s;
		for (Object phone : phones) {
			s += ((PhoneNumber) phone).getValue() + " ";
		}
		return s;
	}

	public String joinEmails() {
		String s = "";
		if (emails == null) return s;
		for (Object email : emails) {
			s += ((EmailAddress) email).getValue() + " ";
		}
		return s;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public boolean isSelected() { return selected; }

	public boolean hasParent() {
		return (parent != null);
	}

	public ArrayList getChildren() {
		return children;
	}

	public void setStarred(boolean star) {
		starred = star;
	}

	public void setPinned(boolean pin) {
		pinned = pin;
	}

	/**
	 * Requires ensurePhones first, since phones starts out null.
	 */
	public void addPhone(PhoneNumber phone) {
		phones.add(phone);
	}

	/**
	 * Requires ensureEmails first, since emails starts out null.
	 */
	public void addEmail(EmailAddress email) {
		emails.add(email);
	}

	public ContactSource getSource() { return source; }

	public ArrayList getPhones() {
		return phones;
	}

	public long getContactId() {
		return contactId;
	}

	public ArrayList getEmails() {
		return emails;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Collection getEntries() {
		return entries.values();
	}

	public boolean isStarred() {
		return starred;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void addEntry(int type, String label, String data) {
		// A repeated data string is ignored, so the first type and label stored for it are kept.
		if (!entries.containsKey(data)) {
			entries.put(data, new ContactDetail(type, label, data));
		}
	}

	public void setPhoto(Bitmap pic) {
		photo = pic;
	}

    public void setParent(ContactEntry p) {
		parent = p;
	}

	public void addChild(ContactEntry c) {
		// Links both ways: the child points back here before joining the children list.
		c.setParent(this);
		children.add(c);
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void ensureEmails() {
		if (emails == null) {
			emails = new ArrayList<EmailAddress>();
		}
	}

	public void setSelected(boolean selected) { this.selected = selected; }

	public void ensurePhones() {
		if (phones == null) {
			phones = new ArrayList<PhoneNumber>();
		}
	}

    /**
     * Example: name "Ann" with keys "b" and "a" gives "Ann a..."; with only key "a" it gives "Ann
     * a".
     */
    public String getTitle() {
        String key = displayName;

        {
            // Use the first entry as the key.
            for (Object k : getSortedKeys()) {
                key += " " + k;
                if (entries.size() > 1) key += "...";
                break;
            }
        }
        return key;
    }

	/**
	 * Example: keys "b" and "a" with name "Ann" give "a... Ann"; with no entries the result is
	 * just the name.
	 */
	public String getSubtitle() {
        String key = "";
        // Use the first entry as the key.
        for (Object k : getSortedKeys()) {
            key += k;
            if (entries.size() > 1) key += "... ";
            else key += " ";
            break;
        }
		return key + displayName;
	}

    public String getSortKey() {
		// Sort by
		// - hidden status
		// - child count
		// - first entry
		int hidden_index = (hidden) ? 0 : 1;
		// More children give a smaller digit, and nine or more all give 0, so this stays one
		// digit.
		int child_count_index = 9 - Math.min(getChildren().size(), 9);

		if (!hasParent()) {
			// Use this object's first entry as the base sort key
			for (Object k : getSortedKeys()) {
				// Example: not hidden, three children, first key "555" gives "1" + "555" + "6" =
				// "15556"; hidden contacts get a leading 0 and sort first.
				return String.format("%d%s%d", hidden_index, k, child_count_index);
			}
		} else {
			// Use the parent's first entry as the base sort key.
			for (Object k : parent.getSortedKeys()) {
				return String.format("%d%s%d", hidden_index, k, child_count_index);
			}
		}
		// Reached only when the key set consulted above is empty.
		return String.format("%d%d", hidden_index, child_count_index);
	}

	public String getSortKeyPrefix() {
		int hidden_index = (hidden) ? 0 : 1;
		int child_count_index = 9 - Math.min(getChildren().size(), 9);

		if (hasParent()) {
			// Same layout as getSortKey, but built from display names instead of entry keys.
			return String.format("%d%s%d", hidden_index, parent.displayName, child_count_index);
		} else {
			return String.format("%d%s%d", hidden_index, displayName, child_count_index);
		}
	}

	public ContactEntry(long id, String name, int type, String label, String data, String key,
						ContactSource source) {
		contactId = id;
		displayName = name;
		entries.put(data, new ContactDetail(type, label, data));
		hidden = false;
		pinned = false;
		selected = false;
		starred = false;
		lookupKey = key;
		this.source = source;
	}

	public Set getKeySet() {
		return entries.keySet();
	}

}
