// Stand-in for the Kakao SDK's CoordType.
package com.kakao.sdk.navi.model;

public enum CoordType {
	WGS84, KATEC
}
