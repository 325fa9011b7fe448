/*
 * Keeps an in-memory list of per-number call log entries, ordered newest first. The list is loaded
 * from the app-private file object.ser when the shared instance is first built, and SaveData
 * writes it back. put merges a newer entry with any existing entry for the same number and sums
 * the durations. setHidden and UnlockAllHidden change visibility and save at once, while put and
 * delete change only memory until SaveData is called. The list builders skip hidden entries and
 * turn the rest into DisplayItem rows, and the search and lookup helpers also query the Android
 * contacts provider.
 */
package com.norbemex.callback.lib.DB;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.norbemex.callback.lib.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhoneLogManager {
	
	
	/**
	 * Single shared instance; it keeps the Context from the first getInstance call.
	 */
	static PhoneLogManager pm = null;
	private ArrayList<PhoneLogItem> pItems;
	Context ctx;

	PhoneLogItem itemLast = null;

	public PhoneLogManager(Context ctx) {
		pItems = new ArrayList<PhoneLogItem>();
		
		this.ctx = ctx;
		try {
			// If the file is missing or unreadable, the manager starts with an empty list instead
			// of failing construction.
			pItems = LoadData();
		} catch (Exception e) { 
			pItems = new ArrayList<PhoneLogItem>();
			e.printStackTrace();
		}		
		
	}
	
	 

	/**
	 * Later calls ignore their ctx argument and return the instance built by the first call.
	 */
	public static PhoneLogManager getInstance(Context ctx) {
		if (pm == null) {
			pm = new PhoneLogManager(ctx);
			return pm;
		} else {
			return pm;
		}
	}

	public int GetSize() {
		return pItems.size();
	}

	/**
	 * Returns null for an offset past the end; a negative offset reaches ArrayList.get and throws.
	 */
	public PhoneLogItem get(int nOffset) {
		if (nOffset < pItems.size()) {
			return pItems.get(nOffset);
		} else {
			return null;
		}
	}

	public boolean isExist(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		PhoneLogItem p;
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			p = pItems.get(i);
			if (phoneNumber != null && p.phoneNumber != null && p.phoneNumber.equals(phoneNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches entries by exact phoneNumber string. An item that is not newer than the stored entry
	 * is dropped, and so is any update to a hidden number. Otherwise the new item's total becomes
	 * the old total plus its own duration (a stored total of 120 plus a duration of 30 gives 150),
	 * and the old entry is removed.
	 */
	public void put(PhoneLogItem item) {
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			PhoneLogItem t = pItems.get(i);
			if (t.phoneNumber.equals(item.phoneNumber)) {
				if (t.lasttime >= item.lasttime) {
					return;
				}
				if (t.mode == ITEMMODE.HIDDEN)
					return;
				
				item.total_duration = t.total_duration +item.duration;
				pItems.remove(i);
				break;
			}
		}

		// Numbers of one character or less are not stored. Adding at index 0 keeps the newest
		// entry first.
		if(item.phoneNumber.length()>1)
		pItems.add(0, item);

	}
	
	/**
	 * Marks every entry with this number hidden, then saves the whole list; save errors are only
	 * printed.
	 */
	public void setHidden(String phoneNumber){
		int i = 0;
		int nSize = pItems.size();
		
		
		for (i = 0; i < nSize; i++) {
			PhoneLogItem t = pItems.get(i);
			if (t.phoneNumber.equals(phoneNumber)) {
				t.mode = ITEMMODE.HIDDEN;
			}
		}
		try {
			SaveData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Makes all entries visible and saves the list; save errors are only printed.
	 */
	public void UnlockAllHidden(){
		
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			PhoneLogItem t = pItems.get(i);
			t.mode = ITEMMODE.VISIBLE;
		}
		try {
			SaveData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes all entries with this number from memory only; SaveData must be called for the
	 * change to last.
	 */
	public void delete(String phoneNumber){
		int i = 0;
		int nSize = pItems.size();
		// Walk backwards so removals do not shift the unvisited items
		for (i = nSize - 1; i >= 0; i--) {
			PhoneLogItem t = pItems.get(i);
			if (t.phoneNumber.equals(phoneNumber)) {
				pItems.remove(i);
			}
		}
	}

	// Reads the saved item list from object.ser
	@SuppressWarnings("unchecked")
	private ArrayList<PhoneLogItem> LoadData() throws Exception {
		ArrayList<PhoneLogItem> items;
		FileInputStream fis = ctx.openFileInput("object.ser");
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			items = (ArrayList<PhoneLogItem>) ois.readObject();

			ois.close();
		} finally {
			fis.close();
		}
		return items;
	}

	/**
	 * Overwrites object.ser with the whole current list using Java serialization, the same format
	 * LoadData reads back.
	 */
	public void SaveData() throws Exception {

		FileOutputStream fos = ctx.openFileOutput("object.ser",
				Context.MODE_PRIVATE);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(pItems);

			oos.close();
		} finally {
			fos.close();
		}

	}

	/**
	 * Returns every contact phone number, after stripEscape, that has no log entry yet. Numbers
	 * repeated in the contacts stay repeated in the result.
	 */
	public ArrayList<String> getPhoneNumbers() {
		ArrayList<String> nums = new ArrayList<String>();

		Cursor phones = ctx.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		if (phones.moveToFirst()) {
			do {
				String phoneNumber = stripEscape(phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				if (!isExist(phoneNumber)) {
					nums.add(phoneNumber);
				}
			} while (phones.moveToNext());
		}

		phones.close();
		return nums;
	}

	/**
	 * Removes spaces, hyphens and parentheses in turn, so "(02) 123-4567" becomes "021234567". A
	 * null input throws inside the try, and the method then returns the empty string.
	 */
	private String stripEscape(String sIn) {

		String sOut = "";
		try {
			String[] nums = { " ", "-", ")", "(" };
			int i = 0;
			int nSize = nums.length;
			for (i = 0; i < nSize; i++) {
				sOut = sIn.replace(nums[i], "");
				sIn = sOut;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sOut;
	}

	/**
	 * Lists visible incoming or outgoing entries in list order, newest first. Util supplies the
	 * elapsed-time text and the warning flag.
	 */
	public ArrayList<DisplayItem> getRecentCallTimeList() {
		ArrayList<DisplayItem> outs = new ArrayList<DisplayItem>();
		PhoneLogItem p;
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			p = pItems.get(i);
			if (p.mode != ITEMMODE.HIDDEN) {
				if (p.state == CALLSTATUS.INCOMMING || p.state == CALLSTATUS.OUTGOIING) {
					DisplayItem item = new DisplayItem();
					item.sName = p.phoneNumber;
					item.sDesc = Util.getPassedTime(p.lasttime);
					item.sPhoneNumber = p.phoneNumber;
					item.duration = p.duration;
					item.bWarningTime = Util.getWarningTime(p.lasttime);
					
					if(p.phoneNumber.length()>1)
					outs.add(item);

				}
			}
		}

		return outs;
	}

	/**
	 * Lists visible entries of any state, sorted by total_duration from largest to smallest.
	 */
	public ArrayList<DisplayItem> getBestList() {
		ArrayList<DisplayItem> outs = new ArrayList<DisplayItem>();
		PhoneLogItem p;
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			p = pItems.get(i);
			if (p.mode != ITEMMODE.HIDDEN) {
				DisplayItem item = new DisplayItem();
				item.sName = p.phoneNumber;
				item.sDesc = Util.getDurationTime(p.total_duration);
				item.sPhoneNumber = p.phoneNumber;
				item.duration = p.duration;
				item.total_duration = p.total_duration;
				if(p.phoneNumber.length()>1)
				outs.add(item);
			}
		}

		Collections.sort(outs, new TotalCompare());
		
		return outs;
	}

	/**
	 * Runs two passes. The first takes visible log entries whose number contains key, or whose
	 * number belongs to a contact whose name contains key. The second takes integer names from
	 * Util.getNumberFileList whose looked-up name or number contains key. The second pass can add
	 * a number the first pass already added.
	 */
	public ArrayList<DisplayItem> getSearchList(String key) {
		ArrayList<DisplayItem> outs = new ArrayList<DisplayItem>();
		ArrayList<String> contacts = GetNumbersByContact(key);
		PhoneLogItem p;
		int i = 0;
		int nSize = pItems.size();
		for (i = 0; i < nSize; i++) {
			p = pItems.get(i);
			if (p.mode != ITEMMODE.HIDDEN) {
				DisplayItem item = new DisplayItem();
				item.sName = p.phoneNumber;
				// An entry with a lasttime of -1 shows "?" instead of an elapsed time.
				item.sDesc = (p.lasttime == -1) ? "?" : Util
						.getPassedTime(p.lasttime);
				item.sPhoneNumber = p.phoneNumber;
				item.duration = p.duration;
				item.total_duration = p.total_duration;

				if (item.sName.indexOf(key) > -1) {
					outs.add(item);
				}

				else {  // 1차 시도는 전화번호로 검색한다.
					if (contacts.indexOf(item.sName) > -1) {
						outs.add(item);
					}

				}

			}
		} 
		
		
		//2차 시도는 번호파일로 검색한다.
		
		String[] numbers = Util.getNumberFileList(ctx);
		i=0;
		nSize = numbers.length;
		for (i = 0; i < nSize; i++) {
			if (Util.isInteger(numbers[i])) {
				DisplayItem item = new DisplayItem();
				item.sName= Util.GetNumberInfo(ctx, numbers[i]);  
				item.sDesc = numbers[i];
				item.sPhoneNumber = numbers[i];
				// Rows from the number files get a duration of -99 and a total of 0.
				item.duration = -99;
				item.total_duration = 0;
				
				if (item.sName.indexOf(key) > -1) {
					outs.add(item);
				}

				else {

					if (item.sPhoneNumber.indexOf(key) > -1) {
						outs.add(item);
					}

				}
			}
		}
		return outs;
	}

	/**
	 * Counts visible entries whose state is not NOHISTORY, and how many of those are MISSED or
	 * REJECT. The percent is 100 minus the reject share, using integer division: 1 reject out of 3
	 * gives 100 - 33 = 67. With no counted entries the percent is 100.
	 */
	public ResultData3 GetPercentByAttitude() {
		int i = 0;
		int nSize = pItems.size();
		int rejectCount = 0;
		int totalCount = 0;

		PhoneLogItem item;
		for (i = 0; i < nSize; i++) {
			item = pItems.get(i);
			if (item.mode != ITEMMODE.HIDDEN && item.state != CALLSTATUS.NOHISTORY) {
				if (item.state == CALLSTATUS.MISSED || item.state == CALLSTATUS.REJECT) {
					rejectCount += 1;
				}
				totalCount += 1;
			}
		}

		
		ResultData3 result = new ResultData3();
		result.nReject = rejectCount;
		result.nTotal = totalCount;
		if (totalCount == 0) {
			result.percent = 100;
		} else {
			result.percent = 100 - (rejectCount * 100/ totalCount);
		}

		return result;
	}

	/**
	 * Walks the list newest first. nums collects numbers already seen with a state other than
	 * missed or rejected. A missed or rejected entry is therefore listed only if no newer entry
	 * with another state for the same number came before it.
	 */
	public ArrayList<DisplayItem> getRejectList() {

		ArrayList<String> nums = new ArrayList<String>();
		ArrayList<DisplayItem> outs = new ArrayList<DisplayItem>();
		PhoneLogItem p;
		int i = 0;
		int nSize = pItems.size();

		for (i = 0; i < nSize; i++) {
			p = pItems.get(i);
			if (p.mode != ITEMMODE.HIDDEN) {
				if (p.state == CALLSTATUS.MISSED || p.state == CALLSTATUS.REJECT)  { // Missed and Reject
					if (nums.indexOf(p.phoneNumber) < 0) {
						DisplayItem item = new DisplayItem();
						item.sName = p.phoneNumber;
						item.sDesc = Util.getPassedTime(p.lasttime);
						item.sPhoneNumber = p.phoneNumber;
						if(p.phoneNumber.length()>1)
						outs.add(item);
					}
				} else {
					if (nums.indexOf(p.phoneNumber) < 0) {
						nums.add(p.phoneNumber);
					}
				}

			}
		}

		return outs;

		
	}
	
	/**
	 * Matches display names by case-sensitive substring and collects every stripped phone number
	 * of each matching contact. An empty name matches every contact.
	 */
	public ArrayList<String> GetNumbersByContact(String name) {
		ArrayList<String> outs = new ArrayList<String>();
		Cursor cur = getContacts();
		String id, num, displayName;
		
		if (cur.moveToFirst()) {
			do {
				id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				if (displayName.indexOf(name) > -1) {   
					ArrayList<String> numbers = getPhoneNumbers(id);
					int i = 0;
					int nLen = numbers.size();
					for (i = 0; i < nLen; i++) {
						num = numbers.get(i);
						outs.add(num);
					}
				}
			} while (cur.moveToNext());

		}

		cur.close();
		return outs;
	}
	
	/**
	 * Returns contacts with a non-empty name and at least one phone number, sorted by name; the
	 * caller must close the cursor.
	 */
	public Cursor getContacts() {
		String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
				+ ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

		// Sort order
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// Run query
		return ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, selection, null,
				sortOrder);

	}
	
	/**
	 * Returns all numbers stored for one contact id, each cleaned by Util.stripEscape.
	 */
	private ArrayList<String> getPhoneNumbers(String id) {
		ArrayList<String> nums = new ArrayList<String>();
		Cursor phones = ctx
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);
		if (phones.moveToFirst()) {

			do {
				nums.add(Util.stripEscape(phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));

			} while (phones.moveToNext());
		}

		phones.close();
		return nums;
	}

	/**
	 * Orders rows by total_duration, largest first, by casting the long difference to int.
	 */
	private class TotalCompare implements Comparator<DisplayItem> { 
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(DisplayItem object1, DisplayItem object2) {
			return  (int)(object2.total_duration - object1.total_duration);
		}
	}
}
