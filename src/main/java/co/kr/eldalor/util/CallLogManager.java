/*
 * Collects phone calls, received and sent SMS, and MMS from the system content providers into
 * CallRecord objects for one day-wide window, and measures how many whole days have passed since
 * the newest entry in any of those sources. getDiffDays gathers the newest date of each source
 * through addLastDate. getCallRecords queries one source for the window ending diffDays days back.
 * For MMS it resolves the address and type from the message's addr rows, and it normalises numbers
 * through formatNumber and looks up names through lookupContact.
 */
package co.kr.eldalor.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CallLogManager {
	/**
	 * Used for the telephony service, the MMS addr queries and contact lookups; getDiffDays also
	 * takes its content resolver from it.
	 */
	private Context context = null;
	
	private DebugLog logger = new DebugLog();
	
	public CallLogManager(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Queries the addr rows of MMS message id, keeping only rows whose type is 137 or 151; when
	 * several match, the last row's address is returned, and null means none matched.
	 */
	private String getMmsAddress(String id) {
		final String[] projection = new String[] { "address","contact_id","charset","type" };
		String s_number = null;
		Uri.Builder builder = Uri.parse( "content://mms" ).buildUpon();
		builder.appendPath( String.valueOf( id ) ).appendPath( "addr" );
        Cursor cursor = context.getContentResolver().query( builder.build(), projection, "type="+137 + " or " + "type="+151, null, null );

        if( cursor.moveToFirst() ) {
            do {
                s_number = cursor.getString(cursor.getColumnIndex("address") );
                cursor.getString(cursor.getColumnIndex("type"));
            } while( cursor.moveToNext() );
        }

        cursor.close();

        return s_number;
	}
	
	/**
	 * Appends the newest date of one source (0 calls, 1 SMS inbox, 2 SMS sent, 3 MMS) to datelist,
	 * or nothing when that source is empty; type must be 0 to 3, as no other value sets uri.
	 */
	private void addLastDate(int type, List<Date> datelist, android.content.ContentResolver cr) {
		String[] projection = new String[] { "date", };
		Date date;
		String istr;

		istr = "";
		Uri uri = null;
		if (type == 0)
			uri = CallLog.Calls.CONTENT_URI;
		else if (type == 1) {
			istr = "content://sms/inbox";
			uri = Uri.parse(istr);		
		} else if (type == 2) {
			istr = "content://sms/sent";
			uri = Uri.parse(istr);
		} else if (type == 3) {
			istr = "content://mms";
			uri = Uri.parse(istr);
		}
		// Putting "limit 1" after the sort order makes the provider return at most one row, the
		// newest.
		Cursor c = cr.query(uri, projection, null, null, "date desc limit 1");
		if (c.moveToFirst()) {
			do {
				long lastdate = c.getLong(c.getColumnIndex("date"));
				// MMS dates are stored in seconds
				if( type == 3 ) {
					lastdate *= 1000L;
				}
				date = new Date(lastdate);
				datelist.add(date);
			} while (c.moveToNext());
		}
		c.close();
	}
	
	/**
	 * Runs the same addr query as getMmsAddress but returns the type column of the last matching
	 * row, or -1 when no row matches.
	 */
	private int getMmsType(String id) {
		final String[] projection = new String[] { "address","contact_id","charset","type" };
		String s_number = null;
		int originmmstype = -1;
		
		Uri.Builder builder = Uri.parse( "content://mms" ).buildUpon();
		builder.appendPath( String.valueOf( id ) ).appendPath( "addr" );
		Cursor cursor = context.getContentResolver().query( builder.build(), projection, "type="+137 + " or " + "type="+151, null, null );

        if( cursor.moveToFirst() ) {
            do {
                s_number = cursor.getString(cursor.getColumnIndex("address") );
                originmmstype = cursor.getInt(cursor.getColumnIndex("type"));
            } while( cursor.moveToNext() );
        }
        
        cursor.close();

		return originmmstype;
	}
	
	/**
	 * Returns the current time moved by the given number of calendar days; any direction other
	 * than "plus" or "minus" leaves it unchanged.
	 */
	private Date shiftDate(String direction, int days) {
		GregorianCalendar cal = new GregorianCalendar();
		if (direction.equals("plus")) {
			cal.add(Calendar.DATE, days);
		} else if (direction.equals("minus")) {
			cal.add(Calendar.DATE, -days);
		}

		return cal.getTime();
	}
	
	// type : 0-calllog, 1-inbox, 2-sent, 3-mms
	public void getCallRecords(int type, List<CallRecord> callrecords, ContentResolver cr, boolean isLastData, int diffDays) {
		CallRecord record = null;
		String[] projection = null;
		Uri uri = null;
		String istr = null;
		int ctype = -1;
		String ctypeStr = null;
		String cnumber = null;
		String cname = null;
		Date date;
		String cduration = null;

		// The window runs from diffDays+1 days ago (exclusive) to diffDays days ago (inclusive),
		// both at the current time of day: diffDays 0 selects the last 24 hours, and diffDays 2
		// selects from 72 to 48 hours ago.
		Calendar pre = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		pre.setTime(shiftDate("minus",diffDays+1));
		long preMills = pre.getTimeInMillis();
		now.setTime(shiftDate("minus",diffDays));
		long nowMills = now.getTimeInMillis();
		// MMS dates are stored in seconds
		if( type == 3 ) {
			preMills /= 1000L;
			nowMills /= 1000L;
		}
		String selection = "date > ? AND date<= ?";
		String[] selectionArgs = {Long.toString(preMills),Long.toString(nowMills)};
		String order = "date desc";
		// With the limit, only the newest row in the window comes back, and the call-type filter
		// below is also skipped.
		if (isLastData) {
			order += " limit 1";
		}

		if( type == 0 ) {
			// calllog
			uri = CallLog.Calls.CONTENT_URI;
			projection = new String[] { "name", "number", "type", "date", "duration" };
		} else if( type == 1 ) {
			// inbox
			istr = "content://sms/inbox";
			uri = Uri.parse(istr);
			projection = new String[] { "address", "date" };
		} else if( type == 2 ) {
			// sent
			istr = "content://sms/sent";
			uri = Uri.parse(istr);
			projection = new String[] { "address", "date" };
		} else if( type == 3 ) {
			istr = "content://mms";
			uri = Uri.parse(istr);
			projection = new String[] { "_id", "date" };
		}
		
		Cursor cursor = cr.query(uri, projection, selection, selectionArgs, order);
		if (cursor.moveToFirst()) {
			do  {
				// Each row is parsed inside try, so a bad row is printed and skipped; a continue
				// inside this do-while jumps to the moveToNext condition, so the loop still
				// advances.
				try {
					long calldate = cursor.getLong(cursor.getColumnIndex("date"));
					date = new Date(calldate);
					if( type == 0 ) {
						ctypeStr = cursor.getString(cursor.getColumnIndex("type")); // incoming, outgoing....
						ctype = Integer.parseInt(ctypeStr);
						// Outside last-data mode, only call types 1 to 10 become records.
						if (!isLastData && (ctype <1 || ctype >10)) {
							continue;
						}
						cname = cursor.getString(cursor.getColumnIndex("name"));
						cnumber = cursor.getString(cursor.getColumnIndex("number")); // address
						cnumber.replace("-","").trim();
						cnumber = formatNumber(cnumber);
					} else if( type == 1 ) {
						cnumber = cursor.getString(cursor.getColumnIndex("address")); // address
						
						cnumber = formatNumber(cnumber);
						// lookupContact strips dashes, so the formatted number can be compared
						// with stored numbers whose dashes are also removed.
						cname = lookupContact(cnumber.replace("-","").trim(), 1);
						// SMS rows carry fixed type codes, 40 for inbox and 50 for sent (below),
						// which keeps them apart from the call types 1 to 10 in the same list.
						ctypeStr = "40";
						ctype = Integer.parseInt("40");
					} else if( type == 2 ) {
						cnumber = cursor.getString(cursor.getColumnIndex("address")); // address
						
						cnumber = formatNumber(cnumber);
						cname = lookupContact(cnumber.replace("-","").trim(), 1);
						ctypeStr = "50";
						ctype = Integer.parseInt("50");
					} else if( type == 3 ) {
						long mmsid = cursor.getLong(cursor.getColumnIndex("_id"));
						logger.print("+++ mms id : " +mmsid+" +++");
						String s_number = getMmsAddress(Long.toString(mmsid));
						logger.print("+++ s_number : " +s_number+" +++");
						// MMS with no matching addr row are skipped entirely.
						if (s_number != null) {
							cnumber = formatNumber(s_number);
							cname = lookupContact(cnumber.replace("-","").trim(), 1);
							ctypeStr = Integer.toString(getMmsType(Long.toString(mmsid)));
							// A non-null address means a row matched, so this is the type of the
							// last matching addr row, 137 or 151.
							ctype = getMmsType(Long.toString(mmsid));
							calldate = cursor.getLong(cursor.getColumnIndex("date"));
							// MMS seconds are turned into milliseconds, replacing the date built
							// above from the raw value.
							calldate *= 1000;
							date = new Date(calldate);
						} else {
							continue;
						}
					}
					// When no contact name is found, the number is used as the displayed name.
					if (cname == null) {
						cname = cnumber;
					}
					
					record = new CallRecord(type, cname, cnumber, date, ctypeStr, cduration, ctype, null);
					callrecords.add(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	}


	
	/**
	 * On API 21 and later, the number is passed through the +82 country code so PhoneNumberUtils
	 * groups it by the SIM's country rules, and the prefix is then turned back; older releases use
	 * the one-argument formatter. number must not be null, and when formatting yields null the
	 * input is returned unchanged.
	 */
	@SuppressLint("NewApi")
	public String formatNumber(String number) {
		String num = null;
		String original = number;
		// formats the number as a Korean (+82) number, e.g. 010-1234-5678
		logger.print("+++ getFormattedNumber::number : " +number+" +++");
		if( Build.VERSION.SDK_INT >= 21 ) {
			// LOLLIPOP
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			logger.print("+++ LOLLIPOP countryCode : " +countryCode+" +++");
			// Example: "01012345678" becomes "+821012345678"; if the formatter returns "+82
			// 10-1234-5678", the replacement below yields "010-1234-5678". A one-character input,
			// even "0", takes the else branch.
			if( number.length() > 1 && number.substring(0,1).equalsIgnoreCase("0") ) {
				number = "+82" + number.substring(1);
				num = PhoneNumberUtils.formatNumber(number, countryCode);
				
				if( num != null ) {
					// Replacing "+82 " together with its space keeps a gap from appearing after
					// the restored 0, as in "0 10-…".
					if( num.indexOf("+82 ") != -1 ) {
						num = num.replace("+82 ", "0");
					} else {
						num = num.replace("+82", "0");
					}
					num = num.trim();
				}
			} else {
				// Numbers without a leading 0 get +82 only for grouping; stripping it afterwards
				// leaves just the grouped digits.
				number = "+82" + number;
				num = PhoneNumberUtils.formatNumber(number, countryCode);
				if( num != null ) {
					num = num.replace("+82", "");
					num = num.trim();
				}
			}
		} else {
			num = PhoneNumberUtils.formatNumber(number);  
		}
		// Only a leading "0-1" is changed.
		if( num != null && num.startsWith("0-1") ) {
			num = "01" + num.substring(3);
		}
		if( num != null && num.startsWith("0-1") ) {
			num = num.replace("0-1", "01");
		}
		logger.print("+++ getFormattedNumber2 : " +num+" +++");
		return num != null ? num : original;
	}
	
	/**
	 * 
	 * @return Latest Data 취득에 대한 기준 날자
	 */
	public int getDiffDays() {
		// Stays -1 when no source has any entry, because datelist.get(0) then throws and the catch
		// keeps this value.
		int diffDays = -1;
		try { 
			Date now;
			Date latest_date;
			String latest_date2;
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyy년 MM월 dd일 HH:mm");
			List<Date> datelist = new ArrayList<Date>();
			ContentResolver cr = context.getContentResolver();
			addLastDate(0, datelist, cr);
			addLastDate(1, datelist, cr);
			addLastDate(2, datelist, cr);
			addLastDate(3, datelist, cr);
			
			// sort by date desc
			Collections.sort(datelist, new Comparator<Date>() {
				@Override
				public int compare(Date lhs, Date rhs) {
					return rhs.compareTo(lhs);
				}
			});
			
			latest_date = datelist.get(0);
			
			latest_date2 = sdf.format(latest_date);
			logger.print("+++ getStartDate()::latest_date : " + latest_date2 +" +++");
			
			now = new Date();
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(now);
			Calendar lastCal = Calendar.getInstance();
			lastCal.setTime(latest_date);
			long diff = now.getTime() - latest_date.getTime();
			// Whole elapsed days, truncated: 49 hours gives 2 and 23 hours gives 0, while a newest
			// entry dated more than a day ahead gives a negative value.
			diffDays = (int) (diff / (24 * 60 * 60 * 1000));
			logger.print("+++ getStartDate()::diffDays : " + diffDays +" +++");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return diffDays;
	}
	
	/**
	 * Matches contacts whose stored number, with dashes removed, equals the dash-less input,
	 * ordered by display name; only the match count is logged before the cursor is closed.
	 */
	public String lookupContact(String number, int flag) {
		String returnvalue = null;
		number = number.replace("-", "").trim();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	                    ContactsContract.CommonDataKinds.Phone.NUMBER,
	                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
	            "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-','') = ? ",
	            new String[]{number},
	            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		logger.print("+++ retrievePhoneData::cursor count : " + cursor.getCount() +" +++");
		cursor.close();
		
		return returnvalue;
	}
}
