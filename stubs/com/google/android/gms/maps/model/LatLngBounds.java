// Stand-in for Google Maps' LatLngBounds (not served); only the members this app calls. The
// builder grows the box to each included point, going the shorter way round in longitude.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Longitude span in degrees, counting across the antimeridian when west > east. */
    private double lngSpan() {
        double span = northeast.longitude - southwest.longitude;
        return span < 0 ? span + 360.0 : span;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, southwest.longitude + lngSpan() / 2.0);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!(west <= east ? west <= lng && lng <= east : lng >= west || lng <= east)) {
                // Extend whichever side reaches the point sooner.
                double westward = ((west - lng) % 360.0 + 360.0) % 360.0;
                double eastward = ((lng - east) % 360.0 + 360.0) % 360.0;
                if (westward < eastward) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
