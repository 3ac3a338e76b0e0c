/*
 * Immutable place holding a name, x and y coordinates kept as strings, and an optional rpFlag that
 * Gson maps to the JSON key "rpflag". Equality and hashing cover all four fields. The Parcelable
 * support writes the four strings in a fixed order, and CREATOR reads them back in that same
 * order.
 */
package navigation.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Location implements Parcelable {
  private final String name;
  private final String x;
  private final String y;
  @SerializedName(value = "rpflag") private final String rpFlag;

  /**
   * name, x and y must be non-null, or checkNotNullParameter throws. rpFlag may be null.
   */
  public Location(String name, String x, String y, String rpFlag) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(x, "x");
    Intrinsics.checkNotNullParameter(y, "y");
    this.name = name;
    this.x = x;
    this.y = y;
    this.rpFlag = rpFlag;
  }

  /**
   * Same as the full constructor with rpFlag left null.
   */
  public Location(String name, String x, String y) {
    this(name, x, y, null);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Location)) return false;
    Location location = (Location) other;
    if (!Intrinsics.areEqual(name, location.name)) return false;
    if (!Intrinsics.areEqual(x, location.x)) return false;
    if (!Intrinsics.areEqual(y, location.y)) return false;
    if (!Intrinsics.areEqual(rpFlag, location.rpFlag)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the fields with the usual 31 multiplier. A null rpFlag adds 0, which matches
    // equals, where two null rpFlags count as equal.
    int result = name.hashCode();
    result = result * 31 + x.hashCode();
    result = result * 31 + y.hashCode();
    result = result * 31 + (rpFlag == null ? 0 : rpFlag.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "Location(name=" + this.name + ", x=" + this.x + ", y=" + this.y + ", rpFlag=" + this.rpFlag + ")";
  }

  // Parcelable 재정의 함수
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Intrinsics.checkNotNullParameter(dest, "out");
    // The write order is the read order in createFromParcel. Reordering either side swaps fields
    // when the object is restored.
    dest.writeString(this.name);
    dest.writeString(this.x);
    dest.writeString(this.y);
    dest.writeString(this.rpFlag);
  }

  // Parcelable.Creator 재정의 함수
  public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
    @Override
    public Location createFromParcel(Parcel in) {
      Intrinsics.checkNotNullParameter(in, "parcel");
      // Reads four strings in write order. A null read for name, x or y fails the constructor's
      // checks.
      return new Location(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public Location[] newArray(int size) {
      return new Location[size];
    }
  };


}
