/*
 * Vehicle classes that Gson maps to and from the numeric strings "1" to "7" given in
 * SerializedName.
 */
package navigation.route.model;

import com.google.gson.annotations.SerializedName;
import com.navigation.sdk.common.annotation.SerializedEnum;

@SerializedEnum
public enum VehicleType {
  @SerializedName(value = "1") FIRST,
  @SerializedName(value = "2") SECOND,
  @SerializedName(value = "3") THIRD,
  @SerializedName(value = "4") FOURTH,
  @SerializedName(value = "5") FIFTH,
  @SerializedName(value = "6") SIXTH,
  @SerializedName(value = "7") TWO_WHEEL
}
