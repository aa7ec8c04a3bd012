// Stand-in for the AMap ride route result type; the route search stand-in answers drive queries only.
package com.amap.api.services.route;

public class RideRouteResult {
}
