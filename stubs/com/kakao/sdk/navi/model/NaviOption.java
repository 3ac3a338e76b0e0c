// Stand-in for the Kakao SDK's NaviOption: the coordinate system of the destination.
package com.kakao.sdk.navi.model;

public class NaviOption {
	public final CoordType coordType;

	public NaviOption(CoordType coordType) {
		this.coordType = coordType;
	}
}
