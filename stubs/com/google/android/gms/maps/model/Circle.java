// Stand-in for Google Maps' Circle (not served); only the members this app calls.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by the map from the options added to it. */
    public Circle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center is set");
        }
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
