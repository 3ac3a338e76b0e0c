/*
 * Listens for telephony call state changes and, only while SlinkPreferences.getState() is 3, turns
 * them into packets sent through the AvnCommandHandler given to setListener. The version parsed
 * from SocketRegistry.pendingPackage picks the packet form. Below SocketRegistry.ackTimeout, idle
 * and off-hook send a call-state packet and ringing sends nothing. At or above it, the number is
 * formatted by getFormattedNumber and looked up by queryContactName, whose contactName field the
 * packet builders then read. Speaker routing and a post-call event are posted on
 * SlinkMainService.mainHandler, and the static callActive and wasOffHook flags carry call state
 * from one event to the next.
 */
package co.kr.eldalor.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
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
import co.kr.eldalor.service.SlinkMainService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Forwards phone call state changes to the AvnCommandHandler as packets, and only while the preferences
 * state is 3.
 */
public class CallStateReceiver extends PhoneStateListener {

    /**
     * Receives every packet and event. It must be set through setListener before calls arrive. The
     * idle and off-hook branches check it for null, and speakerResetTask is only posted after such
     * a check.
     */
    private AvnCommandHandler listener;
    private DebugLog logger = new DebugLog();
    private Context context;
    private SlinkPreferences preferences;
    /**
     * Written by queryContactName and read right after it by buildCallInfoPacket. It holds null
     * when the last lookup found no contact.
     */
    private String contactName;

    /**
     * Static and shared by all instances. It is set on ringing and off-hook and cleared on idle.
     * While it is true, a new ringing event sends nothing.
     */
    public static boolean callActive = false;
    /**
     * Set on off-hook. It is cleared at the end of onCallStateChanged only after idle or ringing
     * events, because the off-hook, default and non-3 paths return before that point.
     */
    public static boolean wasOffHook = false;

    // Sends event 0x11; posted one second after a call has ended
    private Runnable speakerResetTask = new Runnable() {
        @Override
        public void run() {

            // Runs on the main handler without a null check. It is posted only from the idle
            // branch after listener has been checked for null.
            listener.sendEvent((byte) 0x11, 0, 1);

        }
    };

    /**
     * Resets both static flags, so a new receiver starts as if no call is active, even if an
     * earlier instance left them set.
     */
    public CallStateReceiver(Context con) {
        context = con;
        preferences = new SlinkPreferences(con);
        callActive = false;
        wasOffHook = false;
    }



    /**
     * Joins the dot-separated parts of a package version into one integer, for example "1.2.3"
     * becomes "123" and then 123. A null input gives 0. A non-numeric part makes Integer.parseInt
     * throw NumberFormatException, which reaches the catch in onCallStateChanged.
     */
    private int parseVersion(String pendingPackage){

        if(pendingPackage!=null){

            StringTokenizer node = new StringTokenizer(pendingPackage, ".");
            String ver = "";
            String extractedString = "";
            int verInt = 0;

            while (node.hasMoreTokens()) {

                extractedString = node.nextToken();
                ver+=extractedString;

            }

            verInt = Integer.parseInt(ver);

            return verInt;

        }else {
            return 0;
        }

    }


    /**
     * Switches the audio to in-call mode with the speakerphone on. It does nothing while
     * SlinkMainService reports a connected Bluetooth profile.
     */
    private void enableSpeaker() {

        // Don't change audio routing settings if we are connected over bluetooth
        if (!SlinkMainService.instance.isBluetoothProfileConnected()) {

            AudioManager a = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            a.setMode(AudioManager.MODE_IN_CALL);
            a.setSpeakerphoneOn(true);
        }



    }

    // Sets the speaker; posted on the main handler by routeAudioAfterDelay
    private Runnable speakerRouteTask = new Runnable() {
        @Override
        public void run() {
            // Catches any exception from enableSpeaker, such as a missing service instance, so
            // that it is printed instead of being thrown out of the handler's run.
            try {
                enableSpeaker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns at once. The speaker is routed 2 s and again 5 s after the call event.
     */
    private void routeAudioAfterDelay() {
        // Set the speaker after 2 seconds
        SlinkMainService.mainHandler.postDelayed(speakerRouteTask, 2000);
        // Set the speaker again after 5 seconds
        SlinkMainService.mainHandler.postDelayed(speakerRouteTask, 5000);
    }



    /**
     * Formats a number for display. On SDK 22 and above it formats the number as an international
     * number with "+82" and then turns the prefix back into a local form. With a leading "0", if
     * formatNumber returns "+82 10-1234-5678" for "+821012345678", the result is "010-1234-5678".
     * Without a leading "0", the "+82" is dropped instead. A null input returns "" and nothing is
     * logged.
     */
    @SuppressLint("NewApi")
    public String getFormattedNumber(String formattedNumber) {

        if (formattedNumber == null) return "";
        String result = null;
        String original = formattedNumber;


        try {

            logger.print("+++ getFormattedNumber::number : " +  formattedNumber + " +++");

            if (Build.VERSION.SDK_INT >= 22 ) {

                String countryCode = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

                logger.print("+++ LOLLIPOP countryCode : " + countryCode + " +++");

                // Remove the leading 0 and format with the +82 country code
                if(formattedNumber.length()>1 && formattedNumber.substring(0, 1).equalsIgnoreCase("0")) {

                    formattedNumber = formattedNumber.substring(1);
                    formattedNumber = "+82" +formattedNumber;

                    result = PhoneNumberUtils.formatNumber(formattedNumber, countryCode);

                    if (result != null) {

                        // Put the leading 0 back in place of the country code
                        if(result.indexOf("+82 ")!=-1)
                            result = result.replace("+82 ", "0");
                        else
                            result = result.replace("+82", "0");
                        result = result.trim();
                    }
                }else {
                    formattedNumber = "+82" +formattedNumber;
                    result = PhoneNumberUtils.formatNumber(formattedNumber, countryCode);

                    if (result != null) {

                        // Drop the country code
                        result = result.replace("+82", "");
                        result = result.trim();
                    }
                }




            } else {
                // Lower Versions
                result = PhoneNumberUtils.formatNumber(formattedNumber);
            }

            // Only a leading "0-1" in the result is changed.
            if (result != null &&  result.startsWith("0-1")) {
                // For example "0-10-1234-5678" becomes "01" plus "0-1234-5678", which gives
                // "010-1234-5678".
                result = "01" + result.substring(3);
            }

            logger.print("+++ getFormattedNumber1 : " + result + " +++");

            if( result != null ) {
                formattedNumber = result;
            } else {
                // A null result from formatNumber falls back to the input exactly as it was passed
                // in.
                formattedNumber = original;
            }

        }catch(Exception e) {
            // By this point formattedNumber may already carry the "+82" prefix, so the fallback
            // formats the modified value.
            formattedNumber = PhoneNumberUtils.formatNumber(formattedNumber);
        }

        return  formattedNumber;

    }


    /**
     * Looks up the contacts whose phone number, with dashes removed, equals the given number,
     * sorted by display name. It returns the number of rows and leaves contactName set to the last
     * row's name. Names longer than 10 characters are cut to their first 9. When nothing matches,
     * it returns 0 and contactName is null. A null number throws at the replace call.
     */
    public int queryContactName(String number) {

        int count = 0;
        contactName = null;


        number = number.replace("-", "").trim();

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI }, "replace(data1, '-','') = ? ", new String[] { number }, "display_name COLLATE LOCALIZED ASC");

        if(c.moveToFirst()) {


            do {

                // Every iteration stores the same total, so count is the full number of matching
                // rows, not a running tally.
                count = c.getCount();

                contactName= c.getString(0);

                if( contactName != null && contactName.length() > 10 ) {
                    contactName = contactName.substring(0, 9);
                }

                c.getString(1);

                String strUri = c.getString(2);
                if(strUri != null) {
                    Uri photo_uri = Uri.parse(strUri);
                    try {
                        MediaStore.Images.Media.getBitmap(context.getContentResolver(), photo_uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }while(c.moveToNext());
        }
        c.close();

        return count;

    }



    public void setListener(AvnCommandHandler list){
        listener=list;
    }

    /*
     * Sends call events to the listener while the state is 3:
     * 0x10 ringing, 0x14 call started, 0x16 call ended.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        try {

            switch(state) {

                case TelephonyManager.CALL_STATE_IDLE:

                    // Any other preferences state leaves the flags alone and skips the wasOffHook
                    // reset at the end of the method.
                    if( preferences.getState()== 3 ) {

                        // 전화 연결 종료
                        if (listener != null) listener.resetCount();


                        if(listener!=null && SocketRegistry.pendingPackage!=null) {
                            if(preferences.getInAppPass()==2 && preferences.getInAppPass()==3){

                            }else{

                                // Old-format peers get call-state packet 0x00. Newer ones get
                                // 0x16, followed by event 0x11.
                                if(parseVersion(SocketRegistry.pendingPackage)<SocketRegistry.ackTimeout){

                                    if(!preferences.isPrivacy() && preferences.isTel()) {

                                        // Sent only when privacy is off and telephony sharing is
                                        // on. The 0x16 branch below has no such check.
                                        listener.sendPacket(listener.buildCallStatePacket((byte) 0x00));

                                    }

                                }else {

                                    logger.printError("@@@@@@@ 0x16 : 통화 연결 종료 : " + incomingNumber);
                                    // loadCount is reset before each command packet is built.
                                    listener.loadCount = 0;
                                    listener.sendPacket(listener.buildSimplePacket((byte) 0x16));

                                    // Send event 0x11 one second after the call has ended
                                    SlinkMainService.mainHandler.postDelayed(speakerResetTask, 1000);
                                }
                            }

                        }

                        // Cleared even when no packet was sent, so the next ringing event can be
                        // reported.
                        callActive = false;
                    } else {
                        return;
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if( preferences.getState()== 3 ) {

                        wasOffHook = true;
                        callActive = true;

                        // 전화 연결 시작
                        if(listener!=null && SocketRegistry.pendingPackage!=null) {
                            if(preferences.getInAppPass()==2 && preferences.getInAppPass()==3){

                            }else{


                                if(parseVersion(SocketRegistry.pendingPackage)<SocketRegistry.ackTimeout){

                                    if(!preferences.isPrivacy() && preferences.isTel()) {
                                        // Sent with the same privacy and telephony checks as the
                                        // idle branch. Speaker routing follows only when the
                                        // packet is sent.
                                        listener.sendPacket(listener.buildCallStatePacket((byte) 0x01));
                                        // Routes the speaker after 2 and 5 seconds.
                                        routeAudioAfterDelay();
                                    }

                                }else {

                                    listener.loadCount = 0;

                                    if (!preferences.isPrivacy() && preferences.isTel() && callActive) {

                                        int count = 0;

                                        String phoneNumber = getFormattedNumber(incomingNumber);
                                        // Cached in the shared SocketRegistry field before the
                                        // contact lookup, using the formatted form and not the raw
                                        // incoming number.
                                        SocketRegistry.cachedHost = phoneNumber;

                                        // This must run before the packet is built, because
                                        // buildCallInfoPacket reads the contactName field that
                                        // this call sets.
                                        count = queryContactName(phoneNumber);

                                        String displayNumber = PhoneNumberUtils.formatNumber(phoneNumber);


                                        // Peers at or above minContactInfoVersion get the number,
                                        // match count and name. Older peers get a bare 0x14.
                                        if(parseVersion(SocketRegistry.pendingPackage)>=SocketRegistry.minContactInfoVersion) {
                                            listener.sendPacket(listener.buildCallInfoPacket((byte) 0x14, count, displayNumber, contactName));
                                        }else {
                                            listener.sendPacket(listener.buildSimplePacket((byte) 0x14));
                                        }


                                        routeAudioAfterDelay();

                                    }

                                    logger.printError("@@@@@@@ 0x14 : 통화 연결 시작 : " + incomingNumber);
                                }
                            }



                        }
                    }

                    // wasOffHook stays set after this event
                    return;

                case TelephonyManager.CALL_STATE_RINGING:

                    if( preferences.getState()== 3 ) {

                        // Skip when no AvnCommandHandler instance exists yet
                        if(!callActive && AvnCommandHandler.instance!=null && SocketRegistry.pendingPackage!=null) {

                            if(preferences.getInAppPass()==2 && preferences.getInAppPass()==3){



                            }else{



                                // Below ackTimeout no ringing packet is sent at all.
                                if(parseVersion(SocketRegistry.pendingPackage)<SocketRegistry.ackTimeout){

                                }else {

                                    if(!preferences.isPrivacy() && preferences.isTel()) {

                                        int count = 0;

                                        // Reassigned so that the log, cachedHost, the lookup and
                                        // the packet all use the formatted number.
                                        incomingNumber = getFormattedNumber(incomingNumber);

                                        logger.printError("@@@@@@@ 0x10 : 전화 수신 중 : " + incomingNumber);


                                        SocketRegistry.cachedHost = incomingNumber;

                                        count = queryContactName(incomingNumber);

                                        listener.loadCount = 0;


                                        listener.sendPacket(listener.buildCallInfoPacket((byte) 0x10, count, incomingNumber, contactName));


                                        routeAudioAfterDelay();

                                    }
                                }

                            }
                        }
                        // Set even when no packet was sent, so a second ringing event during this
                        // call is ignored.
                        callActive = true;
                    } else {
                        return;
                    }

                    break;

                default:

                    logger.printError("phone default");
                    return;

            }

            // Reached only after idle or ringing events. Exceptions thrown above skip it as well.
            wasOffHook = false;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
