/*
 * Set of optional routing settings: coordinate system, route type, vehicle type, toll avoidance,
 * start point, start angle and a label. Any of them may be null. Gson maps routeType, startX,
 * startY and angle to the keys rpoption, s_x, s_y and s_angle. In the parcel encoding, each
 * nullable enum, Boolean and Integer is preceded by an int flag, 0 for absent and 1 for present.
 * Strings are written directly. CREATOR must consume the values in exactly the order writeToParcel
 * produces them.
 */
package navigation.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class RouteOption implements Parcelable {
  private final CoordType coordType;
  @SerializedName(value = "rpoption") private final RouteType routeType;
  private final VehicleType vehicleType;
  private final Boolean avoidTolls;
  @SerializedName(value = "s_x") private final String startX;
  @SerializedName(value = "s_y") private final String startY;
  @SerializedName(value = "s_angle") private final Integer angle;
  private final String label;

  public final CoordType getCoordType() {
    return coordType;
  }

  public final String getLabel() {
    return label;
  }

  public final RouteType getRouteType() {
    return routeType;
  }

  public final Integer getAngle() {
    return angle;
  }



  /**
   * The parameter order puts vehicleType before routeType, which differs from the field
   * declaration order. Callers and createFromParcel rely on this order.
   */
  public RouteOption(CoordType coordType, VehicleType vehicleType, RouteType routeType, Boolean avoidTolls, String startX, String startY, Integer angle, String label) {
    this.coordType = coordType;
    this.vehicleType = vehicleType;
    this.routeType = routeType;
    this.avoidTolls = avoidTolls;
    this.startX = startX;
    this.startY = startY;
    this.angle = angle;
    this.label = label;
  }

  // Parcelable 재정의 함수
  @Override
  public int describeContents() {
    return 0;
  }

  public final String getStartX() {
    return startX;
  }

  public final String getStartY() {
    return startY;
  }

  /**
   * Only the coordinate system is set. Every other setting is null and is written as absent.
   */
  public RouteOption(CoordType coordType) {
    this(coordType, null, null, null, null, null, null, null);
  }

  public final VehicleType getVehicleType() {
    return vehicleType;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Intrinsics.checkNotNullParameter(dest, "out");
    // Enums are stored by name() and restored with Enum.valueOf. That call throws
    // IllegalArgumentException if the stored name is no longer a constant.
    CoordType coordType = this.coordType;
    if (coordType == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(coordType.name());
    }
    VehicleType vehicleType = this.vehicleType;
    if (vehicleType == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(vehicleType.name());
    }
    RouteType type = this.routeType;
    if (type == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(type.name());
    }
    // A Boolean takes two ints: true gives 1,1, false gives 1,0, and null gives just 0.
    Boolean bool = this.avoidTolls;
    if (bool == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeInt(bool ? 1 : 0);
    }
    // No presence flag is needed here because writeString already encodes null.
    dest.writeString(this.startX);
    dest.writeString(this.startY);
    // For example, an angle of 90 is written as 1,90, and a null angle as a single 0.
    Integer angle = this.angle;
    if (angle == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeInt(angle);
    }
    dest.writeString(this.label);
  }

  // Parcelable.Creator 재정의 함수
  public static final Parcelable.Creator<RouteOption> CREATOR = new Parcelable.Creator<RouteOption>() {
    @Override
    public RouteOption createFromParcel(Parcel in) {
      Intrinsics.checkNotNullParameter(in, "parcel");
      // Each line reads the flag first and reads the value only when the flag is non-zero. This
      // mirrors the conditional writes exactly.
      CoordType coordType = in.readInt() == 0 ? null : Enum.valueOf(CoordType.class, in.readString());
      VehicleType vehicleType = in.readInt() == 0 ? null : Enum.valueOf(VehicleType.class, in.readString());
      RouteType type = in.readInt() == 0 ? null : Enum.valueOf(RouteType.class, in.readString());
      Boolean bool = in.readInt() == 0 ? null : Boolean.valueOf(in.readInt() != 0);
      String startX = in.readString();
      String startY = in.readString();
      Integer angle = in.readInt() == 0 ? null : Integer.valueOf(in.readInt());
      String label = in.readString();

      // The arguments follow the constructor's order, with vehicleType before routeType.
      return new RouteOption(coordType, vehicleType, type, bool, startX, startY, angle, label);
    }

    @Override
    public RouteOption[] newArray(int size) {
      return new RouteOption[size];
    }
  };


}
