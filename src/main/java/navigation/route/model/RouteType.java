/*
 * Route kinds that Gson maps to and from the numeric strings given in SerializedName. RouteOption
 * sends this under the key "rpoption".
 */
package navigation.route.model;

import com.google.gson.annotations.SerializedName;
import com.navigation.sdk.common.annotation.SerializedEnum;

@SerializedEnum
public enum RouteType {
  @SerializedName(value = "1") FAST,
  @SerializedName(value = "2") FREE,
  @SerializedName(value = "3") SHORTEST,
  @SerializedName(value = "4") NO_AUTO,
  @SerializedName(value = "5") WIDE,
  @SerializedName(value = "6") HIGHWAY,
  @SerializedName(value = "8") NORMAL,
  @SerializedName(value = "100") RECOMMENDED
}
