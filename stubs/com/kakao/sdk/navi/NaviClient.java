// Stand-in for the Kakao SDK's NaviClient (served only by Kakao's own repository): finds the Kakao navigation app and
// builds the intent that hands it a destination. The destination and option models (Location, NaviOption: the app
// keeps them as navigation.route.model.Location and RouteOption) go as Gson JSON in the "param" query, as the SDK sends them.
package com.kakao.sdk.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kakao.sdk.common.KakaoSdk;

public class NaviClient {
	static final String NAVI_PACKAGE = "com.locnall.KimGiSa";
	private static final NaviClient INSTANCE = new NaviClient();

	public static NaviClient getInstance() {
		return INSTANCE;
	}

	public boolean isKakaoNaviInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(NAVI_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public Intent navigateIntent(Object destination, Object option) {
		Gson gson = new Gson();
		JsonObject param = new JsonObject();
		param.add("destination", gson.toJsonTree(destination));
		param.add("option", gson.toJsonTree(option));
		Uri uri = new Uri.Builder().scheme("kakaonavi-sdk").authority("navigate")
				.appendQueryParameter("appkey", KakaoSdk.appKey)
				.appendQueryParameter("apiver", "1.0")
				.appendQueryParameter("param", param.toString())
				.build();
		return new Intent(Intent.ACTION_VIEW, uri).setPackage(NAVI_PACKAGE);
	}
}
