/*
 * Turns telephony call-state changes into packets sent through an AvnCommandHandler. Ringing
 * formats the caller's number, looks up matching contacts and sends a type 16 packet with the
 * match count and a name; off-hook sends type 20 with the same details; idle sends type 22 and
 * clears pending data. The static busy flag ties the states together: ringing and off-hook set it,
 * idle clears it, and it gates both reports.
 */
package co.kr.eldalor.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PhoneCallListener extends PhoneStateListener {
    private DebugLog logger = new DebugLog();
    private Context context = null;
    private String phoneNumber = null;
    private String lastContactName = null;
    private SlinkPreferences settings;

    /**
     * Static, so it is shared by all instances and readable elsewhere; each constructor resets it
     * to false.
     */
    public static boolean busy = false;

    public PhoneCallListener(Context context) {
        this.context = context;
        this.settings = new SlinkPreferences(context);
        busy = false;
    }

    /**
     * Prepends "+82" before calling the platform formatter with the SIM country ISO, then strips
     * it again. A leading 0 is swapped for the prefix and put back: if the formatter returns "+82
     * 10-1234-5678", the result is "010-1234-5678"; without a leading 0 the prefix is just
     * removed. Below API 22 the one-argument formatter is used. Null input yields "", a null
     * formatter result returns the input, and an exception falls back to formatting the possibly
     * prefixed number.
     */
    @SuppressLint("NewApi")
    public String formatNumber(String number) {
        if(number == null) return "";

        String value = null;
        String original = number;
        try
        {
            logger.print("+++ getFormattedNumber::number : " + number + " +++");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = tm.getSimCountryIso();
                logger.print("+++ LOLLIPOP countryCode : " + countryCode + " +++");

                if (number.length() > 1 && number.substring(0, 1).equalsIgnoreCase("0")) {
                    number = "+82" + number.substring(1);
                    value = PhoneNumberUtils.formatNumber(number, countryCode);
                    if (value != null) {
                        if (value.indexOf("+82 ") != -1) {
                            value = value.replace("+82 ", "0");
                        } else {
                            value = value.replace("+82", "0");
                        }
                        value = value.trim();
                    }
                } else {
                    number = "+82" + number;
                    value = PhoneNumberUtils.formatNumber(number, countryCode);
                    if (value != null) {
                        value = value.replace("+82", "");
                        value = value.trim();
                    }
                }
            }
            else {
                value = PhoneNumberUtils.formatNumber(number);
            }

            // Only a leading "0-1" in the text is changed.
            if(value != null && value.startsWith("0-1")) {
                // Example: "0-10-1234-5678" becomes "01" + "0-1234-5678", that is "010-1234-5678".
                value = "01" + value.substring(3);
            }

            logger.print("+++ getFormattedNumber3 : " + value + " +++");
            return value != null ?  value : original;
        } catch (Exception ex) {
            return PhoneNumberUtils.formatNumber(number);
        }
    }

    /**
     * Counts contact phone rows whose number, with dashes removed, equals the input with its
     * dashes, surrounding spaces and "+82" removed. The last row's display name is left in
     * lastContactName, or null when nothing matches.
     */
    public int countContacts(String number) {
        lastContactName = null;
        String filter = number.replace("-", "");
        filter = filter.trim();
        filter = filter.replace("+82", "");
        ContentResolver cr = context.getContentResolver();
        Cursor contactCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI },
                "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '-','') = ? ",
                new String[] {filter}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        );

        int length = 0;
        if (contactCursor.moveToFirst()) {
            do {
                // getCount is the size of the whole result, so the return value is the number of
                // matches rather than a count of loop passes; it is 0 when the cursor is empty.
                length = contactCursor.getCount();
                lastContactName =  contactCursor.getString(0);
                // Names over 10 characters are cut to their first 9, while a name of exactly 10
                // characters is kept whole.
                if(lastContactName != null && lastContactName.length() > 10)
                    lastContactName = lastContactName.substring(0, 9);

                contactCursor.getString(1);
                String image_uri = contactCursor.getString(2);
                if (image_uri != null) {
                    Uri uri = Uri.parse(image_uri);
                    try {
                        MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } while (contactCursor.moveToNext());
        }

        contactCursor.close();
        return length;
    }

    private AvnCommandHandler controller = null;
    public void setController(AvnCommandHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // An exception in any branch is printed and swallowed, so busy keeps its old value if the
        // failure comes before that branch's assignment.
        try {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle clears busy whether or not a controller is set; the end-of-call packet
                    // and the pendingMessage reset happen only while SocketRegistry.pendingPackage
                    // is set.
                    if (controller != null) {
                        controller.resetCount();
                        if(SocketRegistry.pendingPackage != null) {
                            logger.printError("0x16 : 통화 연결 종료 : " + incomingNumber);
                            phoneNumber = null;
                            controller.loadCount = 0;
                            controller.sendSearchData(controller.buildSimplePacket((byte) 22));
                            BLE_SlinkMainService.pendingMessage = null;
                        }
                    }
                    busy = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Returning here skips the busy assignment below, so busy keeps its value when
                    // settings.getState() is not 3.
                    if(settings.getState() != 3) return;
                    if(controller != null && SocketRegistry.pendingPackage != null) {
                        String num = incomingNumber;
                        // The number comes from pendingMessage when it is set, and otherwise from
                        // the phoneNumber saved during ringing.
                        if (BLE_SlinkMainService.pendingMessage == null) {
                            num = formatNumber(phoneNumber);
                            logger.printError("0x14 : 통화 연결 시작 1 : " + num);
                        }
                        else {
                            num = formatNumber(BLE_SlinkMainService.pendingMessage);
                            logger.printError("0x14 : 통화 연결 시작 2 : " + num);
                        }

                        // countContacts must run before the packet is built, because it sets the
                        // lastContactName that the packet carries.
                        int length = countContacts(num);
                        controller.loadCount = 0;
                        String pno = PhoneNumberUtils.formatNumber(num);
                        logger.printError("0x14 : 통화 연결 시작 : " + pno + ", " + length + ", " + lastContactName);
                        // Requires busy to be true already, so type 20 goes out only when off-hook
                        // follows ringing or an earlier off-hook; a call that goes off-hook
                        // straight from idle sends nothing.
                        if(settings.isPrivacy() == false && settings.isTel() && busy) {
                            controller.sendSearchData(controller.buildStringPacket((byte) 20, length, pno, lastContactName));
                        }
                        if(AvnCommandHandler.tts != null && AvnCommandHandler.tts.isSpeaking())
                            AvnCommandHandler.tts.stop();
                    }
                    busy = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if(settings.getState() != 3) return;

                    // Reports only a ring that arrives while no call is active: a call ringing
                    // during another call finds busy true and is skipped.
                    if(busy == false && AvnCommandHandler.instance != null && SocketRegistry.pendingPackage != null
                            && settings.isPrivacy() == false && settings.isTel()) {
                        incomingNumber = formatNumber(incomingNumber);
                        phoneNumber = incomingNumber;
                        // The formatted number is also published to SocketRegistry.cachedHost and
                        // kept in phoneNumber for the off-hook report.
                        SocketRegistry.cachedHost = incomingNumber;
                        int length = countContacts(incomingNumber);
                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
                        logger.printError("0x10 : 전화 수신 중 : " + phoneNumber);
                        controller.loadCount = 0;
                        controller.sendSearchData(controller.buildStringPacket((byte) 16, length, phoneNumber, lastContactName));
                        if (AvnCommandHandler.tts != null && AvnCommandHandler.tts.isSpeaking())
                            AvnCommandHandler.tts.stop();
                    }
                    busy = true;
                    break;
                default:
                    logger.printError("phone default");
                    break;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
