// Stand-in for the Kakao SDK's NaviClient (served only by Kakao's own repository): finds the Kakao navigation app and
// builds the intent that hands it a destination.
package com.kakao.sdk.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;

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

	public Intent navigateIntent(Location destination, NaviOption option) {
		Uri uri = new Uri.Builder().scheme("kakaonavi-sdk").authority("navigate")
				.appendQueryParameter("name", destination.name)
				.appendQueryParameter("x", destination.x)
				.appendQueryParameter("y", destination.y)
				.appendQueryParameter("coord_type", option.coordType.name().toLowerCase())
				.build();
		return new Intent(Intent.ACTION_VIEW, uri).setPackage(NAVI_PACKAGE);
	}
}
