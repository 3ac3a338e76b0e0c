// Stand-in for the Kakao SDK's navi Location: a named destination (x = longitude, y = latitude).
package com.kakao.sdk.navi.model;

public class Location {
	public final String name;
	public final String x;
	public final String y;

	public Location(String name, String x, String y) {
		this.name = name;
		this.x = x;
		this.y = y;
	}
}
