package com.baidu.stub;

/**
 * Settings of the Baidu location/map stand-in (no part of the real SDK): the position the stand-in
 * location client reports, and the small address table its reverse geocoder answers from.
 * The position is GCJ-02; it starts from the system properties baidu.stub.lat / baidu.stub.lng /
 * baidu.stub.located, else the first table entry. Tests may change it with {@link #set}.
 */
public final class StubLocation {

    /** lat, lng (GCJ-02) and address of the places the stand-in geocoder knows. */
    private static final Object[][] PLACES = {
            {30.27415, 120.15515, "浙江省杭州市西湖区文三路90号"},
            {39.90872, 116.39748, "北京市东城区东长安街1号"},
            {31.23037, 121.47370, "上海市黄浦区人民大道200号"},
    };

    /** A point within this many metres of a table entry gets its address. */
    private static final double MATCH_METRES = 1000;

    private static double lat = Double.parseDouble(System.getProperty("baidu.stub.lat", String.valueOf(PLACES[0][0])));
    private static double lng = Double.parseDouble(System.getProperty("baidu.stub.lng", String.valueOf(PLACES[0][1])));
    private static boolean located = Boolean.parseBoolean(System.getProperty("baidu.stub.located", "true"));

    private StubLocation() {
    }

    /** Sets the reported position; located=false makes every fix fail (no position). */
    public static synchronized void set(double latitude, double longitude, boolean isLocated) {
        lat = latitude;
        lng = longitude;
        located = isLocated;
    }

    public static synchronized double lat() {
        return lat;
    }

    public static synchronized double lng() {
        return lng;
    }

    public static synchronized boolean located() {
        return located;
    }

    /** Address of the nearest table entry within MATCH_METRES, else "". */
    public static String addressAt(double latitude, double longitude) {
        String best = "";
        double bestDist = MATCH_METRES;
        for (Object[] p : PLACES) {
            double dLat = Math.toRadians(latitude - (Double) p[0]);
            double dLng = Math.toRadians(longitude - (Double) p[1]) * Math.cos(Math.toRadians(latitude));
            double dist = 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (dist <= bestDist) {
                bestDist = dist;
                best = (String) p[2];
            }
        }
        return best;
    }

    /** GCJ-02 to BD-09 (Baidu's own offset), as {lat, lng}. */
    public static double[] gcjToBd09(double latitude, double longitude) {
        double x = longitude, y = latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
