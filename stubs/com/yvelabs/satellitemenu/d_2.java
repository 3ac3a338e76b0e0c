// Stand-in for the SatelliteMenu UI library (com.yvelabs.satellitemenu): a menu configuration (arc angles, radius in px, planet picture, items, corner).
package com.yvelabs.satellitemenu;

import java.util.ArrayList;

public class d_2 {
	final int startAngle;
	final int endAngle;
	final int radius;
	final int planetDrawableId;
	final ArrayList<c_2> items;
	String position = "BOTTOM_LEFT";
	b_2 transition;

	public d_2(int startAngle, int endAngle, int radius, int planetDrawableId, ArrayList<c_2> items) {
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		this.planetDrawableId = planetDrawableId;
		this.items = items;
	}

	/** Sets the transition. */
	public void k(b_2 transition) {
		this.transition = transition;
	}

	/** Sets the corner the planet sits in: "BOTTOM_LEFT" or "BOTTOM_RIGHT". */
	public void l(String position) {
		this.position = position;
	}
}
