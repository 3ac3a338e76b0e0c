/*
 * Coordinate systems that Gson reads and writes as the lowercase strings given in SerializedName.
 */
package navigation.route.model;

import com.google.gson.annotations.SerializedName;

public enum CoordType {
  @SerializedName(value = "wgs84") WGS84,
  @SerializedName(value = "katec") KATEC,
}
