/*
 * Keeps the given waypoint list. The constructor throws if destination is null.
 */
package navigation.route.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RouteRequest {
  private final List<Location> waypoints;

  public RouteRequest(Location destination, RouteOption routeOption, List<Location> waypoints) {
    Intrinsics.checkNotNullParameter(destination, "destination");
    this.waypoints = waypoints;
  }
}
