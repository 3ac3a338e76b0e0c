// Stand-in for the SatelliteMenu UI library (com.yvelabs.satellitemenu): the open/close transition settings (the stand-in shows and hides at once).
package com.yvelabs.satellitemenu;

public class b_2 {
	public b_2() {
	}
}
