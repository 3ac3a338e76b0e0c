/*
 * Wraps Android SharedPreferences so the rest of the app can read and write many independent
 * settings through typed getter and setter pairs. Each accessor opens a preferences file by name
 * from the stored Context in private mode and reads or writes one key in it, so the settings are
 * spread across one file per setting. A read falls back to a fixed default when its key is absent,
 * and a write commits synchronously before it returns. Instances hold no state beyond the context,
 * so any two instances in the same app see the same values. Only setState does more than store:
 * after committing, it passes whether the new state equals 3 to a static setConnected hook in
 * another package.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps no cache of its own. Every call goes back to the platform, which keeps one in-memory
 * SharedPreferences object per file name in a process, so repeated lookups by name are cheap and
 * every instance of this class sees the same values.
 */
public class SlinkPreferences {

	/**
	 * The only field. Every accessor dereferences it on each call, so a null context only shows up
	 * as a NullPointerException at the first get or set, not when the object is built.
	 */
	protected Context context = null;

	/**
	 * Stores the given context as it is, with no null check and no switch to the application
	 * context, so the caller decides how long that reference lives.
	 */
	public SlinkPreferences(Context context) {
		this.context = context;
	}

	// 현재 모드
	// true : slink
	// false : slink pnd
	public boolean isSlinkMode() {
		// Defaults to true, so before anything has been written the app reports the first mode
		// named in the comment above. Only an explicit setSlinkMode(false) selects the other mode.
		return context.getSharedPreferences("SlinkMode", Activity.MODE_PRIVATE).getBoolean("SlinkModeType", true);
	}
	public void setSlinkMode(boolean mode) {

		// Uses the same file and key as isSlinkMode, so the value written here is exactly what the
		// next isSlinkMode call returns.
		SharedPreferences.Editor editor = context.getSharedPreferences("SlinkMode", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("SlinkModeType", mode);
		// commit updates the in-memory copy and writes the file before it returns, which blocks
		// the calling thread for the disk write. Every setter in this class follows the same
		// three-step pattern of edit, put and commit.
		editor.commit();

	}

	// 종료 옵션
	public void setExitType(int exitType) {

		// Write-only in this class: no getter reads "Slink_Exit" or "ExitType". Any reader has to
		// open the same file name and key itself and read it as an int.
		SharedPreferences.Editor editor = context.getSharedPreferences("Slink_Exit", Activity.MODE_PRIVATE).edit();
		editor.putInt("ExitType", exitType);
		editor.commit();

	}

	// 와이파이 AP 설정.
	// 0 : 설정값 없.
	// 1 : off
	// 2 : on
	public int getWifiAp() {
		// The default is 1, not 0. An unset value therefore reads as off under the mapping in the
		// comment above, and 0 is returned only after setWifiAp(0) has actually been stored.
		return context.getSharedPreferences("WIFI_AP_STATE", Activity.MODE_PRIVATE).getInt("WifiAP", 1);
	}
	public void setWifiAp(int WifiAp) {

		// Stores any int without a range check, so values outside 0 to 2 are kept and returned
		// unchanged by getWifiAp.
		SharedPreferences.Editor editor = context.getSharedPreferences("WIFI_AP_STATE", Activity.MODE_PRIVATE).edit();
		editor.putInt("WifiAP", WifiAp);
		editor.commit();

	}

	// wifi 설정.
	// 0 : 설정값 없.
	// 1 : off
	// 2 : on
	public int getWifiState() {
		// Unlike getWifiAp, this getter defaults to 0, so an unset Wi-Fi state reads as "no stored
		// value" under the mapping above.
		return context.getSharedPreferences("Wifi_STATE", Activity.MODE_PRIVATE).getInt("Wifi", 0);
	}
	public void setWifiState(int Wifi) {

		// The file "Wifi_STATE" is separate from both "WIFI_AP_STATE" and the "Wifi" file used by
		// getNotWifi, so writing here does not touch those settings.
		SharedPreferences.Editor editor = context.getSharedPreferences("Wifi_STATE", Activity.MODE_PRIVATE).edit();
		editor.putInt("Wifi", Wifi);
		editor.commit();

	}

	// 팝업 보지 않기 체크 시간.
	public void setInAppDontShowPopup(long longtime) {

		// Stores the long exactly as given, in its own file. No getter for this key exists in this
		// class, so any code that compares against this time must read it as a long under the same
		// name and key.
		SharedPreferences.Editor editor = context.getSharedPreferences("slinkinappdontshowpopup", Activity.MODE_PRIVATE).edit();
		editor.putLong("slinkinappdontshowpopupkey", longtime);
		editor.commit();

	}

	/**
	 * The value in longtime is stored with putInt as an int. A reader that calls getLong on this
	 * key would get a ClassCastException, because the stored type is int.
	 */
	public void setInAppPass(int longtime) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkinapppass", Activity.MODE_PRIVATE).edit();
		editor.putInt("slinkinapppasskey", longtime);
		editor.commit();

	}

	public int getInAppPass() {
		// Returns 0 until setInAppPass has stored a value, so an explicitly stored 0 cannot be
		// told apart from nothing stored.
		return context.getSharedPreferences("slinkinapppass", Activity.MODE_PRIVATE).getInt("slinkinapppasskey", 0);
	}

	// mms.
	// true : 사용
	// false : 미사용
	public boolean isMms() {
		// False by default; true only after setMms(true) has been committed.
		return context.getSharedPreferences("mms", Activity.MODE_PRIVATE).getBoolean("optionmms", false);
	}
	public void setMms(boolean flag) {

		SharedPreferences.Editor editor = context.getSharedPreferences("mms", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("optionmms", flag);
		editor.commit();

	}

	public boolean isBluetoothConnect() {
		// Defaults to false, so a fresh install reads as not connected until
		// setBluetoothConnect(true) is stored.
		return context.getSharedPreferences("slinkbluetoothconnect", Activity.MODE_PRIVATE).getBoolean("slinkbluetoothconnectkey", false);
	}
	public void setBluetoothConnect(boolean flag) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbluetoothconnect", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkbluetoothconnectkey", flag);
		editor.commit();

	}

	public String getBluetoothConnectAddress() {
		// Returns the empty string when no address is stored. Passing null to putString removes
		// the key, so after setBluetoothConnectAddress(null) this also returns "".
		return context.getSharedPreferences("slinkbluetoothconnectaddress", Activity.MODE_PRIVATE).getString("slinkbluetoothconnectaddresskey", "");
	}
	public void setBluetoothConnectAddress(String mac) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbluetoothconnectaddress", Activity.MODE_PRIVATE).edit();
		// Stores the string as given; the address format is not checked.
		editor.putString("slinkbluetoothconnectaddresskey", mac);
		editor.commit();

	}

	public String getBluetoothConnectName() {
		// Returns "" when unset, the same default as every string getter in this class.
		return context.getSharedPreferences("slinkbluetoothconnectname", Activity.MODE_PRIVATE).getString("slinkbluetoothconnectnamekey", "");
	}
	/**
	 * The mac parameter is written under the name key, not the address key. The name and the
	 * address live in separate files and are written by separate calls, so one can change without
	 * the other.
	 */
	public void setBluetoothConnectName(String mac) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbluetoothconnectname", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkbluetoothconnectnamekey", mac);
		editor.commit();

	}

	public boolean isWifiConnect() {
		// Reads "ConnectType" from "Slink_Wifi_Connect" and returns false when it is unset.
		return context.getSharedPreferences("Slink_Wifi_Connect", Activity.MODE_PRIVATE).getBoolean("ConnectType", false);
	}
	public void setWifiConnect(boolean bConnect) {

		SharedPreferences.Editor editor = context.getSharedPreferences("Slink_Wifi_Connect", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("ConnectType", bConnect);
		editor.commit();

	}

	public void setBleConnect(boolean bConnect) {

		// Has its own file, distinct from "Slink_Wifi_Connect", so the two connection flags are
		// independent. This class has no getter for it.
		SharedPreferences.Editor editor = context.getSharedPreferences("Slink_BLE_Connect", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("BLE_ConnectType", bConnect);
		editor.commit();

	}

	//db업데이트 키값
	public int getDbUpdate() {
		// Returns 0 until setDbUpdate has been called, so 0 cannot be told apart from an
		// explicitly stored 0.
		return context.getSharedPreferences("db", Activity.MODE_PRIVATE).getInt("updatedb", 0);
	}
	public void setDbUpdate(int dbupdate) {

		SharedPreferences.Editor editor = context.getSharedPreferences("db", Activity.MODE_PRIVATE).edit();
		editor.putInt("updatedb", dbupdate);
		editor.commit();

	}


	public String getNotification() {
		// Returns "" when unset; setNotification(null) removes the key and brings back that
		// default.
		return context.getSharedPreferences("slinknotification", Activity.MODE_PRIVATE).getString("slinknotificationkey", "");
	}
	public void setNotification(String notification) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknotification", Activity.MODE_PRIVATE).edit();
		editor.putString("slinknotificationkey", notification);
		editor.commit();

	}

	public int getAuth() {
		// Returns 0 when nothing has been written. The integer is stored and returned without any
		// interpretation in this class.
		return context.getSharedPreferences("auth", Activity.MODE_PRIVATE).getInt("authkey", 0);
	}
	public void setAuth(int auth) {

		SharedPreferences.Editor editor = context.getSharedPreferences("auth", Activity.MODE_PRIVATE).edit();
		editor.putInt("authkey", auth);
		editor.commit();

	}

	public int getAutoConnect() {
		// 0 when unset; any value given to setAutoConnect is kept as it is.
		return context.getSharedPreferences("AUTO_CONNECT", Activity.MODE_PRIVATE).getInt("AUTO_CONNECT_KEY", 0);
	}
	public void setAutoConnect(int autoconnect) {

		SharedPreferences.Editor editor = context.getSharedPreferences("AUTO_CONNECT", Activity.MODE_PRIVATE).edit();
		editor.putInt("AUTO_CONNECT_KEY", autoconnect);
		editor.commit();

	}

	public int getNotWifi() {
		// Reads the file named "Wifi", which is different from the "Wifi_STATE" file used by
		// getWifiState, so these are two separate settings.
		return context.getSharedPreferences("Wifi", Activity.MODE_PRIVATE).getInt("notWifi", 0);
	}
	public void setNotWifi(int notWifi) {

		SharedPreferences.Editor editor = context.getSharedPreferences("Wifi", Activity.MODE_PRIVATE).edit();
		editor.putInt("notWifi", notWifi);
		editor.commit();

	}

	//자동업데이트 유무
	public int getUpdateAuto() {
		// Defaults to 0 when no automatic-update value has been stored.
		return context.getSharedPreferences("auto", Activity.MODE_PRIVATE).getInt("updateauto", 0);
	}
	public void setUpdateAuto(int updateauto) {

		SharedPreferences.Editor editor = context.getSharedPreferences("auto", Activity.MODE_PRIVATE).edit();
		editor.putInt("updateauto", updateauto);
		editor.commit();

	}


	// contentsdb 타입
	public int getContentsDb() {
		// Defaults to 0; the type number is stored without a range check.
		return context.getSharedPreferences("contentsdb", Activity.MODE_PRIVATE).getInt("contentsdbkey", 0);
	}
	public void setContentsDb(int dbtype) {

		SharedPreferences.Editor editor = context.getSharedPreferences("contentsdb", Activity.MODE_PRIVATE).edit();
		editor.putInt("contentsdbkey", dbtype);
		editor.commit();

	}

	// tts 옵션
	public int getTtsOption() {
		// Defaults to 0 until setTtsOption stores another value.
		return context.getSharedPreferences("tts", Activity.MODE_PRIVATE).getInt("optiontts", 0);
	}
	public void setTtsOption(int tts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("tts", Activity.MODE_PRIVATE).edit();
		editor.putInt("optiontts", tts);
		editor.commit();

	}

	// sms 옵션
	public int getSmsOption() {
		// Defaults to 0; its file "sms" is separate from the "mms" flag file.
		return context.getSharedPreferences("sms", Activity.MODE_PRIVATE).getInt("optionsms", 0);
	}
	public void setSmsOption(int sms) {

		SharedPreferences.Editor editor = context.getSharedPreferences("sms", Activity.MODE_PRIVATE).edit();
		editor.putInt("optionsms", sms);
		editor.commit();

	}

	// 블루투스 버튼 이미지 상태값.
	public String getButtonImageState() {
		// Returns "" until a value is set. The setter's parameter is called path, but it is stored
		// under the state key, not a path key.
		return context.getSharedPreferences("slinkbuttonimagestate", Activity.MODE_PRIVATE).getString("slinkbuttonimagestatekey", "");
	}
	public void setButtonImageState(String path) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbuttonimagestate", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkbuttonimagestatekey", path);
		editor.commit();

	}

	// 블루투스 버튼 이미지 경로.
	public String getButtonImagePath() {
		// The file is "slinkbuttonimagedpath" and the key "slinkbuttonimagepathdkey". Both strings
		// must match the setter below exactly, so an edit to one must be copied to the other or
		// earlier values stop being found.
		return context.getSharedPreferences("slinkbuttonimagedpath", Activity.MODE_PRIVATE).getString("slinkbuttonimagepathdkey", "");
	}
	public void setButtonImagePath(String path) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbuttonimagedpath", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkbuttonimagepathdkey", path);
		editor.commit();

	}

	// 블루투스 버튼 이미지 경로.
	public String getButtonImagePaths() {
		// Uses a separate file ending in "paths", so this setting shares no storage with
		// getButtonImagePath.
		return context.getSharedPreferences("slinkbuttonimagepaths", Activity.MODE_PRIVATE).getString("slinkbuttonimagepathskey", "");
	}
	public void setButtonImagePaths(String path) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbuttonimagepaths", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkbuttonimagepathskey", path);
		editor.commit();

	}

	// 모바일 단말기 전화번호 키값
	public String getPhoneNumber() {
		// Returns "" when no number is stored; the string is kept without any format check.
		return context.getSharedPreferences("slinkphonenumber", Activity.MODE_PRIVATE).getString("slinkphonenumberkey", "");
	}
	public void setPhoneNumber(String number) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkphonenumber", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkphonenumberkey", number);
		editor.commit();

	}

	// 모바일 단말기 모델명
	public String getPhoneName() {
		// Returns "" until setPhoneName has stored a model name.
		return context.getSharedPreferences("slinkphonename", Activity.MODE_PRIVATE).getString("slinkphonenamekey", "");
	}
	public void setPhoneName(String name) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkphonename", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkphonenamekey", name);
		editor.commit();

	}

	// 모바일 단말기 테더링 옵션값.
	public boolean isTetheringPopupCheck() {
		// Independent of isTethering: it uses a different file and key, and both default to false.
		return context.getSharedPreferences("slinktetheringpopupcheck", Activity.MODE_PRIVATE).getBoolean("slinktetheringpopupcheckkey", false);
	}
	public void setTetheringPopupCheck(boolean tethering) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktetheringpopupcheck", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktetheringpopupcheckkey", tethering);
		editor.commit();

	}

	// 모바일 단말기 테더링 옵션값.
	public boolean isTethering() {
		// Defaults to false until setTethering(true) is stored.
		return context.getSharedPreferences("slinktethering", Activity.MODE_PRIVATE).getBoolean("slinktetheringkey", false);
	}
	public void setTethering(boolean tethering) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktethering", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktetheringkey", tethering);
		editor.commit();

	}

	public void setTether(boolean tether) {

		// A third tether flag, write-only here, kept in "Slink_Tether" under "TetherType" and
		// separate from both tethering settings above.
		SharedPreferences.Editor editor = context.getSharedPreferences("Slink_Tether", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("TetherType", tether);
		editor.commit();

	}

	public boolean isPrivacy() {
		// Defaults to false, so the flag reads as unset until setPrivacy(true) is stored.
		return context.getSharedPreferences("slinkprivacy", Activity.MODE_PRIVATE).getBoolean("slinkprivacykey", false);
	}
	public void setPrivacy(boolean privacy) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkprivacy", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkprivacykey", privacy);
		editor.commit();

	}

	public boolean isServiceBox() {
		// Defaults to false; the file and key are used only by this getter and setter pair.
		return context.getSharedPreferences("slinkservicebox", Activity.MODE_PRIVATE).getBoolean("slinkserviceboxkey", false);
	}
	public void setServiceBox(boolean servicebox) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkservicebox", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkserviceboxkey", servicebox);
		editor.commit();

	}

	// 모바일 단말기 SLINK 서비스 사용여부
	public boolean isUseService() {
		// Reads "UseService" from the file "Slink_Preference"; it is false until
		// setUseService(true) is stored.
		return context.getSharedPreferences("Slink_Preference", Activity.MODE_PRIVATE).getBoolean("UseService", false);
	}
	public void setUseService(boolean use) {

		SharedPreferences.Editor editor = context.getSharedPreferences("Slink_Preference", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("UseService", use);
		editor.commit();

	}

	// 모바일 단말기 타이틀바 거치기 미러링 설정
	public boolean isMirroringPreference() {
		// Independent of isMirroringStatePreference: the two mirroring flags are in different
		// files, and both default to false.
		return context.getSharedPreferences("SlinkMirroringPreference", Activity.MODE_PRIVATE).getBoolean("SlinkMirroringPreferencekey", false);
	}
	public void setMirroringPreference(boolean mirroring) {

		SharedPreferences.Editor editor = context.getSharedPreferences("SlinkMirroringPreference", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("SlinkMirroringPreferencekey", mirroring);
		editor.commit();

	}

	// 모바일 단말기 선택버튼 미러링 설정
	public boolean isMirroringStatePreference() {
		// Defaults to false; writing it does not change the title-bar mirroring flag above.
		return context.getSharedPreferences("SlinkMirroringStatePreference", Activity.MODE_PRIVATE).getBoolean("SlinkMirroringStatePreferencekey", false);
	}
	public void setMirroringStatePreference(boolean mirroringstate) {

		SharedPreferences.Editor editor = context.getSharedPreferences("SlinkMirroringStatePreference", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("SlinkMirroringStatePreferencekey", mirroringstate);
		editor.commit();

	}

	// 모바일 단말기 In-app 서버결재 프리퍼런스 타입
	public String getProductKey() {
		// Returns "" until it is set. The setter's adid parameter is what gets stored under
		// "productKey".
		return context.getSharedPreferences("productId", Activity.MODE_PRIVATE).getString("productKey", "");
	}
	public void setProductKey(String adid) {

		SharedPreferences.Editor editor = context.getSharedPreferences("productId", Activity.MODE_PRIVATE).edit();
		editor.putString("productKey", adid);
		editor.commit();

	}


	// 모바일 단말기 In-app 서버결재 프리퍼런스 타입
	public String getVendorKey() {
		// Returns "" until setVendorKey stores a value in the "vendorId" file.
		return context.getSharedPreferences("vendorId", Activity.MODE_PRIVATE).getString("vendorKey", "");
	}
	public void setVendorKey(String setVendorKey) {

		SharedPreferences.Editor editor = context.getSharedPreferences("vendorId", Activity.MODE_PRIVATE).edit();
		editor.putString("vendorKey", setVendorKey);
		editor.commit();

	}

	public boolean isPlayerExecute() {
		// Defaults to false when no value has been stored.
		return context.getSharedPreferences("slinkplayerexecute", Activity.MODE_PRIVATE).getBoolean("slinkplayerexecutekey", false);
	}
	public void setPlayerExecute(boolean slinkplayerexecute) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkplayerexecute", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkplayerexecutekey", slinkplayerexecute);
		editor.commit();

	}

	// 이메일 사용여부
	public boolean isEmail() {
		// Defaults to false; it is separate from isEmailTts, which has its own file.
		return context.getSharedPreferences("slinkemail", Activity.MODE_PRIVATE).getBoolean("slinkemailkey", false);
	}
	public void setEmail(boolean email) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkemail", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkemailkey", email);
		editor.commit();

	}

	// 이메일 TTS 사용여부
	public boolean isEmailTts() {
		// Defaults to false, independent of whether isEmail is on.
		return context.getSharedPreferences("slinkemailtts", Activity.MODE_PRIVATE).getBoolean("slinkemailttskey", false);
	}
	public void setEmailTts(boolean emailtts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkemailtts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkemailttskey", emailtts);
		editor.commit();

	}

	// 알림 TTS 사용여부
	public boolean getNotificationTts() {
		// Uses a get prefix but returns a boolean, read from its own file with a false default.
		return context.getSharedPreferences("slinknotificationtts", Activity.MODE_PRIVATE).getBoolean("slinknotificationttskey", false);
	}
	public void setNotificationTts(boolean notificationtts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknotificationtts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinknotificationttskey", notificationtts);
		editor.commit();

	}

	public void setCombine(boolean combine) {

		// The file name and the key are both "slinkcombine". This class has no reader for it.
		SharedPreferences.Editor editor = context.getSharedPreferences("slinkcombine", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkcombine", combine);
		editor.commit();

	}

	// 버전 키값
	public String getAvnVersion() {
		// Returns "" when no version has been stored; the version is kept as plain text, so
		// comparing versions is up to the caller.
		return context.getSharedPreferences("slinkavnversion", Activity.MODE_PRIVATE).getString("slinkavnversionkey", "");
	}
	public void setAvnVersion(String version) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnversion", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkavnversionkey", version);
		editor.commit();

	}

	public String getWwwVersion() {
		// Returns "" until setWwwVersion is called; it is separate from the AVN version file.
		return context.getSharedPreferences("slinkwwwversion", Activity.MODE_PRIVATE).getString("slinkwwwversionkey", "");
	}
	public void setWwwVersion(String version) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkwwwversion", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkwwwversionkey", version);
		editor.commit();

	}

	//Preferences Check용 네비, Media type 네비 ->4, Media type Media -> 6
	public int getState() {
		// Returns 0 when no state is stored, which is none of 3, 4 or 6, the values this class and
		// the comment above mention.
		return context.getSharedPreferences("slinkstate", Activity.MODE_PRIVATE).getInt("slinkstatekey", 0);
	}
	public void setState(int state) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkstate", Activity.MODE_PRIVATE).edit();
		editor.putInt("slinkstatekey", state);
		// The commit runs before the hook below, so code reached from the hook that calls getState
		// already sees the new number.
		editor.commit();
		// Reports connected only for state 3. For example, setState(3) passes true, while
		// setState(4) or setState(6) passes false. The hook runs on every call, even when the
		// stored value does not change.
		co.kr.eldalor.blink.BLinkMainActivity.setConnected(state == 3);

	}

	public boolean isBoState() {
		// Defaults to true, unlike most flags here. Its key string is the same as in
		// isAvnAccessState, but the file differs, so the two values are stored independently.
		return context.getSharedPreferences("slinkbostate", Activity.MODE_PRIVATE).getBoolean("slinkavnaccessstatekey", true);
	}
	public void setBoState(boolean avnAccessState) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbostate", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkavnaccessstatekey", avnAccessState);
		editor.commit();

	}

	// 푸시경고
	public boolean isAccidentState() {
		// Defaults to false; the message text for the same warning is kept separately by
		// getAccidentMessage.
		return context.getSharedPreferences("slinkaccidentstate", Activity.MODE_PRIVATE).getBoolean("slinkaccidentstatekey", false);
	}
	public void setAccidentState(boolean accidentState) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkaccidentstate", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkaccidentstatekey", accidentState);
		editor.commit();

	}

	public boolean isAccessEnter() {
		// This getter, isAccessEnter, and the setter, setAccess, share the file "slinkaccess" and
		// the key "slinkaccesskey". The setter's accidentState parameter is the value written
		// there.
		return context.getSharedPreferences("slinkaccess", Activity.MODE_PRIVATE).getBoolean("slinkaccesskey", false);
	}
	public void setAccess(boolean accidentState) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkaccess", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkaccesskey", accidentState);
		editor.commit();

	}



	// 푸시경고 매시지
	public String getAccidentMessage() {
		// Returns "" when no message is stored. Clearing the flag with setAccidentState(false)
		// does not clear this text.
		return context.getSharedPreferences("slinkaccidentmessage", Activity.MODE_PRIVATE).getString("slinkaccidentmessagekey", "");
	}
	public void setAccidentMessage(String accidentMesage) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkaccidentmessage", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkaccidentmessagekey", accidentMesage);
		editor.commit();

	}

	// 모드선택
	public boolean isModeSelect() {
		// Defaults to false until setModeSelect(true) is stored.
		return context.getSharedPreferences("slinkmodeselect", Activity.MODE_PRIVATE).getBoolean("slinkmodeselectkey", false);
	}
	public void setModeSelect(boolean mode) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkmodeselect", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkmodeselectkey", mode);
		editor.commit();

	}

	public boolean isAvnAccessState() {
		// Reads the file "slinkavnaccesstate". It uses the same key as isBoState but a different
		// file and default, so an unset value reads false here and true there.
		return context.getSharedPreferences("slinkavnaccesstate", Activity.MODE_PRIVATE).getBoolean("slinkavnaccessstatekey", false);
	}
	public void setAvnAccessState(boolean bGet) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnaccesstate", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkavnaccessstatekey", bGet);
		editor.commit();

	}

	// 모바일 단말기 자동시작 버전 체크
	public boolean isAutoStart() {
		// Defaults to true, so auto start stays on until setAutoStart(false) is stored.
		return context.getSharedPreferences("slinkautostart", Activity.MODE_PRIVATE).getBoolean("slinkautostartkey", true);
	}
	public void setAutoStart(boolean autoStart) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkautostart", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkautostartkey", autoStart);
		editor.commit();

	}

	// 와이파이 SSID
	public String getSsidType() {
		// Returns "" when no SSID is stored; the SSID and the password are kept in separate files.
		return context.getSharedPreferences("Wifi_SSID", Activity.MODE_PRIVATE).getString("SSIDType", "");
	}
	public void setSsidType(String SsidType) {

		SharedPreferences.Editor editor = context.getSharedPreferences("Wifi_SSID", Activity.MODE_PRIVATE).edit();
		editor.putString("SSIDType", SsidType);
		editor.commit();

	}

	// 와이파이 패스워드
	public String getPassType() {
		// Returns "" until setPassType stores a value; the string is kept exactly as given.
		return context.getSharedPreferences("Wifi_PASS", Activity.MODE_PRIVATE).getString("PASSType", "");
	}
	public void setPassType(String PassType) {

		SharedPreferences.Editor editor = context.getSharedPreferences("Wifi_PASS", Activity.MODE_PRIVATE).edit();
		editor.putString("PASSType", PassType);
		editor.commit();

	}

	public String getCarNumber() {
		// Returns "" when no car number has been stored.
		return context.getSharedPreferences("slinkcarnumber", Activity.MODE_PRIVATE).getString("slinkcarnumberkey", "");
	}
	public void setCarNumber(String carNumber) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkcarnumber", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkcarnumberkey", carNumber);
		editor.commit();

	}

	public String getPndAccessibleAddress() {
		// The file and key are both spelled with "accessble". The getter and setter must keep this
		// exact spelling or they will read and write different entries.
		return context.getSharedPreferences("slinkpndaccessbleaddress", Activity.MODE_PRIVATE).getString("slinkpndaccessbleaddresskey", "");
	}
	public void setPndAccessibleAddress(String address) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkpndaccessbleaddress", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkpndaccessbleaddresskey", address);
		editor.commit();

	}

	public String getPndAccessibleName() {
		// Returns "" until set; the name and the address of this device are stored separately.
		return context.getSharedPreferences("slinkpndaccessblename", Activity.MODE_PRIVATE).getString("slinkpndaccessblenamekey", "");
	}
	public void setPndAccessibleName(String name) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkpndaccessblename", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkpndaccessblenamekey", name);
		editor.commit();

	}

	public String getAvnMacAddress() {
		// Separate from getAvnAccessMacAddress: the two MAC values use different files and both
		// default to "".
		return context.getSharedPreferences("slinkavnmacaddress", Activity.MODE_PRIVATE).getString("slinkavnmacaddresskey", "");
	}
	public void setAvnMacAddress(String MacAddress) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnmacaddress", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkavnmacaddresskey", MacAddress);
		editor.commit();

	}

	public String getAvnAccessMacAddress() {
		// Returns "" until setAvnAccessMacAddress stores a value.
		return context.getSharedPreferences("slinkavnaccessmacaddress", Activity.MODE_PRIVATE).getString("slinkavnaccessmacaddresskey", "");
	}
	public void setAvnAccessMacAddress(String MacAddress) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnaccessmacaddress", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkavnaccessmacaddresskey", MacAddress);
		editor.commit();

	}

	public void setAvnSdcardCdKey(String MacAddress) {

		// Write-only in this class. Its key is the file name with "key" appended a second time,
		// and any reader must use that exact string.
		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnsdcardcdkey", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkavnsdcardcdkeykey", MacAddress);
		editor.commit();

	}
	public boolean isFacebook() {
		// This flag and each of the next three messaging flags use their own file and key, and all
		// default to false.
		return context.getSharedPreferences("slinkfacebook", Activity.MODE_PRIVATE).getBoolean("slinkfacebookkey", false);
	}
	public void setFacebook(boolean facebook) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkfacebook", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkfacebookkey", facebook);
		editor.commit();

	}

	public boolean isKakao() {
		// Defaults to false; it is independent of its TTS counterpart below.
		return context.getSharedPreferences("slinkkakao", Activity.MODE_PRIVATE).getBoolean("slinkkakaokey", false);
	}
	public void setKakao(boolean kakao) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkkakao", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkkakaokey", kakao);
		editor.commit();

	}

	public boolean isLine() {
		// Defaults to false until setLine(true) is stored.
		return context.getSharedPreferences("slinkline", Activity.MODE_PRIVATE).getBoolean("slinklinekey", false);
	}
	public void setLine(boolean line) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkline", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinklinekey", line);
		editor.commit();

	}


	public boolean isTel() {
		// Defaults to false; it is separate from the getReserveTel string.
		return context.getSharedPreferences("slinktel", Activity.MODE_PRIVATE).getBoolean("slinktelkey", false);
	}
	public void setTel(boolean tel) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktel", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktelkey", tel);
		editor.commit();

	}

	public boolean isTwitter() {
		// Defaults to false; the matching TTS flag is stored elsewhere.
		return context.getSharedPreferences("slinktwitter", Activity.MODE_PRIVATE).getBoolean("slinktwitterkey", false);
	}
	public void setTwitter(boolean twitter) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktwitter", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktwitterkey", twitter);
		editor.commit();

	}

	public boolean isFacebookTts() {
		// The file and the key here start with "slin" rather than "slink", unlike their siblings.
		// Both getter and setter must keep that exact prefix.
		return context.getSharedPreferences("slinfacebooktts", Activity.MODE_PRIVATE).getBoolean("slinfacebookttskey", false);
	}
	public void setFacebookTts(boolean facebooktts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinfacebooktts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinfacebookttskey", facebooktts);
		editor.commit();

	}

	public boolean isKakaoTts() {
		// Each TTS flag from here to isTwitterTts is independent of its base messaging flag, so a
		// TTS flag can be true while the base flag is false.
		return context.getSharedPreferences("slinkkakaotts", Activity.MODE_PRIVATE).getBoolean("slinkkakaottskey", false);
	}
	public void setKakaoTts(boolean kakaotts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkkakaotts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkkakaottskey", kakaotts);
		editor.commit();

	}

	public boolean isLineTts() {
		// Defaults to false until setLineTts(true) is stored.
		return context.getSharedPreferences("slinklinetts", Activity.MODE_PRIVATE).getBoolean("slinklinettskey", false);
	}
	public void setLineTts(boolean linetts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinklinetts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinklinettskey", linetts);
		editor.commit();

	}

	public boolean isTwitterTts() {
		// Defaults to false; it uses its own file and key.
		return context.getSharedPreferences("slinktwittertts", Activity.MODE_PRIVATE).getBoolean("slinktwitterttskey", false);
	}
	public void setTwitterTts(boolean twittertts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktwittertts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktwitterttskey", twittertts);
		editor.commit();

	}

	public String getReserveAddr() {
		// The reserved place is spread over five independent string settings: address, latitude,
		// longitude, name and telephone. Each is written by its own call, so a caller that updates
		// one must update the others itself.
		return context.getSharedPreferences("slinkreserveaddr", Activity.MODE_PRIVATE).getString("slinkreserveaddrkey", "");
	}
	public void setReserveAddr(String reserveaddr) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreserveaddr", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkreserveaddrkey", reserveaddr);
		editor.commit();

	}

	public String getReserveLat() {
		// The latitude is kept as text and has to be parsed by the caller. Parsing the "" default
		// with Double.parseDouble throws NumberFormatException, so the unset case must be checked
		// first.
		return context.getSharedPreferences("slinkreservelat", Activity.MODE_PRIVATE).getString("slinkreservelatkey", "");
	}
	public void setReserveLat(String reservelat) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreservelat", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkreservelatkey", reservelat);
		editor.commit();

	}

	public String getReserveLon() {
		// The longitude is kept as text, like the latitude; the "" default also fails to parse as
		// a number.
		return context.getSharedPreferences("slinkreservelon", Activity.MODE_PRIVATE).getString("slinkreservelonkey", "");
	}
	public void setReserveLon(String resrvelon) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreservelon", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkreservelonkey", resrvelon);
		editor.commit();

	}

	public String getReserveName() {
		// Returns "" until setReserveName stores a value.
		return context.getSharedPreferences("slinkreservename", Activity.MODE_PRIVATE).getString("slinkreservenamekey", "");
	}
	public void setReserveName(String reservename) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreservename", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkreservenamekey", reservename);
		editor.commit();

	}

	public String getReserveTel() {
		// Returns "" when no telephone number is stored.
		return context.getSharedPreferences("slinkreservetel", Activity.MODE_PRIVATE).getString("slinkreservetelkey", "");
	}
	public void setReserveTel(String reservetel) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreservetel", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkreservetelkey", reservetel);
		editor.commit();

	}

	//거치기 타입 관련 키값
	public String getAvnOs() {
		// Returns "" when no OS value is stored; the string is not interpreted here.
		return context.getSharedPreferences("slinkavnos", Activity.MODE_PRIVATE).getString("slinkavnoskey", "");
	}
	public void setAvnOs(String os) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkavnos", Activity.MODE_PRIVATE).edit();
		editor.putString("slinkavnoskey", os);
		editor.commit();

	}

	public boolean isLocationUse() {
		// Independent of isLocationGpsUse; both default to false.
		return context.getSharedPreferences("slinklocationuse", Activity.MODE_PRIVATE).getBoolean("slinklocationusekey", false);
	}
	public void setLocationUse(boolean locationuse) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinklocationuse", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinklocationusekey", locationuse);
		editor.commit();

	}

	public boolean isLocationGpsUse() {
		// Defaults to false; it is stored separately from the general location flag.
		return context.getSharedPreferences("slinklocationgpsuse", Activity.MODE_PRIVATE).getBoolean("slinklocationgpsusekey", false);
	}
	public void setLocationGpsUse(boolean locationgpsuse) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinklocationgpsuse", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinklocationgpsusekey", locationgpsuse);
		editor.commit();

	}


	public boolean isReserve() {
		// A boolean kept apart from the reserve strings above, so setReserve(false) leaves the
		// stored address and coordinates untouched.
		return context.getSharedPreferences("slinkreserve", Activity.MODE_PRIVATE).getBoolean("slinkreservekey", false);
	}
	public void setReserve(boolean reserve) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkreserve", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkreservekey", reserve);
		editor.commit();

	}



	public boolean isNewsAutoPlay() {
		// Defaults to false until setNewsAutoPlay(true) is stored.
		return context.getSharedPreferences("slinknewsautoplay", Activity.MODE_PRIVATE).getBoolean("slinknewsautoplaykey", false);
	}
	public void setNewsAutoPlay(boolean newsautoplay) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknewsautoplay", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinknewsautoplaykey", newsautoplay);
		editor.commit();

	}

	public String getNewsCategoryList() {
		// The whole category list is one string. How entries are separated is decided by whoever
		// builds it, and this class stores and returns it unchanged.
		return context.getSharedPreferences("slinknewscategorylist", Activity.MODE_PRIVATE).getString("slinknewscategorylistkey", "");
	}
	public void setNewsCategoryList(String userlist) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknewscategorylist", Activity.MODE_PRIVATE).edit();
		editor.putString("slinknewscategorylistkey", userlist);
		editor.commit();

	}

	public boolean isNewsCategoryMajor() {
		// Defaults to false; it is independent of the stored category list string.
		return context.getSharedPreferences("slinknewscategorymajor", Activity.MODE_PRIVATE).getBoolean("slinknewscategorymajorkey", false);
	}
	public void setNewsCategoryMajor(boolean major) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknewscategorymajor", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinknewscategorymajorkey", major);
		editor.commit();

	}

	public boolean isNewsCategoryEntertainment() {
		// The file name and the key are the same string here, unlike the sibling category flags,
		// whose keys end in "key".
		return context.getSharedPreferences("slinknewscategoryentertainment", Activity.MODE_PRIVATE).getBoolean("slinknewscategoryentertainment", false);
	}
	public void setNewsCategoryEntertainment(boolean entertainment) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknewscategoryentertainment", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinknewscategoryentertainment", entertainment);
		editor.commit();

	}

	public boolean isNewsCategoryPolitics() {
		// Defaults to false until setNewsCategoryPolitics(true) is stored.
		return context.getSharedPreferences("slinknewscategorypolitics", Activity.MODE_PRIVATE).getBoolean("slinknewscategorypoliticskey", false);
	}
	public void setNewsCategoryPolitics(boolean politics) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinknewscategorypolitics", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinknewscategorypoliticskey", politics);
		editor.commit();

	}





	public boolean isBattery() {
		// Defaults to false until setBattery(true) is stored.
		return context.getSharedPreferences("slinkbattery", Activity.MODE_PRIVATE).getBoolean("slinkbatterykey", false);
	}
	public void setBattery(boolean battery) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkbattery", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkbatterykey", battery);
		editor.commit();

	}

	public boolean isMediaService() {
		// Defaults to false; the value is stored with its own file and key.
		return context.getSharedPreferences("slinkmediaservice", Activity.MODE_PRIVATE).getBoolean("slinkmediaservicekey", false);
	}
	public void setMediaService(boolean mediaservice) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkmediaservice", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkmediaservicekey", mediaservice);
		editor.commit();

	}

	public boolean isCalendar() {
		// Independent of isCalendarTts; both default to false.
		return context.getSharedPreferences("slinkcalendar", Activity.MODE_PRIVATE).getBoolean("slinkcalendarkey", false);
	}
	public void setCalendar(boolean calendar) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkcalendar", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkcalendarkey", calendar);
		editor.commit();

	}

	public boolean isCalendarTts() {
		// Defaults to false; it is separate from the calendar flag itself.
		return context.getSharedPreferences("slinkcalendartts", Activity.MODE_PRIVATE).getBoolean("slinkcalendarttskey", false);
	}
	public void setCalendarTts(boolean calendartts) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkcalendartts", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkcalendarttskey", calendartts);
		editor.commit();

	}

	public boolean isTutorial() {
		// Defaults to false, so the flag reads as unset on a fresh install.
		return context.getSharedPreferences("slinktutorial", Activity.MODE_PRIVATE).getBoolean("slinktutorialkey", false);
	}
	public void setTutorial(boolean tutorial) {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinktutorial", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinktutorialkey", tutorial);
		editor.commit();

	}

	//파일 이동이 완료되었는지 여부 체크
	public boolean isFileMoveCompleted() {
		// Returns false until markFileMoveCompleted has run.
		return context.getSharedPreferences("slinkfilemovecompleted", Activity.MODE_PRIVATE).getBoolean("slinkfilemovecompletedkey", false);
	}
	/**
	 * Works one way only: it writes only true, and nothing in this class sets the flag back to
	 * false, so once marked it stays true until the app's data is cleared.
	 */
	public void markFileMoveCompleted() {

		SharedPreferences.Editor editor = context.getSharedPreferences("slinkfilemovecompleted", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkfilemovecompletedkey", true);
		editor.commit();

	}

	// 안드로이드 O 이상에서 핫스팟을 사용자가 켜는 방식으로 시작했는지 여부
	public void setOreoMode(boolean oreoMode) {

		// Write-only in this class; any reader must use the file "slinkoreomode" and key
		// "slinkoreomodekey".
		SharedPreferences.Editor editor = context.getSharedPreferences("slinkoreomode", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkoreomodekey", oreoMode);
		editor.commit();

	}

	// 메인 화면 시작 처리 여부
	public void setStartupFlag(boolean startup) {

		// Write-only in this class; the flag is stored under "slinkstartupflagkey" and no getter
		// here reads it back.
		SharedPreferences.Editor editor = context.getSharedPreferences("slinkstartupflag", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("slinkstartupflagkey", startup);
		editor.commit();

	}

}
