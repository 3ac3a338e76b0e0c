// Stand-in for the Kakao SDK's KakaoSdk (served only by Kakao's own repository): keeps the app key.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
	public static String appKey;

	private KakaoSdk() {
	}

	public static void init(Context context, String appKey) {
		KakaoSdk.appKey = appKey;
	}
}
