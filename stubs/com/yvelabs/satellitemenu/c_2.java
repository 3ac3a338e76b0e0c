// Stand-in for the SatelliteMenu UI library (com.yvelabs.satellitemenu): one satellite item (id reported on tap, picture).
package com.yvelabs.satellitemenu;

public class c_2 {
	final int id;
	final int drawableId;

	public c_2(int id, int drawableId) {
		this.id = id;
		this.drawableId = drawableId;
	}
}
