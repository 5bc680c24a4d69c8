package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's MyLocationData and its Builder.
 */
public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    MyLocationData(double latitude, double longitude, float accuracy, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.direction = direction;
    }

    /**
     * This Builder lacks the SDK's speed and satellitesNum setters, and any value not set stays 0.
     */
    public static class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;

        public Builder latitude(double lat) {
            this.latitude = lat;
            return this;
        }

        public Builder longitude(double lng) {
            this.longitude = lng;
            return this;
        }

        public Builder accuracy(float acc) {
            this.accuracy = acc;
            return this;
        }

        public Builder direction(float dir) {
            this.direction = dir;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude, accuracy, direction);
        }
    }
}
