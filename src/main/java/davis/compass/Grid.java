/*
 * Plans a square scan pattern of 81 points around a starting location and hands them out one at a
 * time, ring by ring outward from the center. The constructor lays out the rings with each step
 * roughly 150 m apart plus random jitter. getNextPoint pops from the front of the queue, drops
 * points older than five minutes and returns null once the device strays too far.
 * getPercentComplete reports how much of the queue has been consumed.
 */
package davis.compass;

import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Grid {
    private static final String TAG = Grid.class.getSimpleName();
    private static final int SIZE = 4;
    private static final double NUMBER_OF_POINTS = Math.pow(1 + 2 * SIZE, 2);
    private static final long POINT_EXPIRE_TIME = TimeUnit.MINUTES.toMillis(5);
    private static final float DISTANCE_BETWEEN_POINTS = 150f;

    private List<GridPoint> pointQueue = new ArrayList<>();
    private int locationTooFar = 0;
    private Location startingLocation;

    public Grid(Location location) {
        // Must be set before populateGrid, since each GridPoint reads it to turn offsets into
        // coordinates.
        startingLocation = location;
        populateGrid();
    }

    private void populateGrid() {
        // All points share this timestamp, so they all expire five minutes after construction.
        long time = System.currentTimeMillis();

        int x, y;

        // Center Point
        pointQueue.add(new GridPoint(0, 0, time));
        // Ring i adds four sides of 2i points, 8i in all: 1 + 8·(1+2+3+4) = 81, matching
        // NUMBER_OF_POINTS.
        for(int i = 1; i <= SIZE; i++) {
            x = i;
            y = i;

            // Right Side
            while(y > -i) {
                pointQueue.add(new GridPoint(x, y, time));
                y--;
            }

            // Bottom Side
            while(x > -i) {
                pointQueue.add(new GridPoint(x, y, time));
                x--;
            }

            // Left Side
            while(y < i) {
                pointQueue.add(new GridPoint(x, y, time));
                y++;
            }

            // Top Side
            while(x < i) {
                pointQueue.add(new GridPoint(x, y, time));
                x++;
            }
        }
    }

    public GridPoint getNextPoint(Location location) {
        // More than 300 m away counts as a strike, and a nearer reading removes one; a third net
        // strike returns null: far, far, near, far, far gives 1, 2, 1, 2, 3 and null on the last.
        if(location.distanceTo(startingLocation) > (DISTANCE_BETWEEN_POINTS * 2)) {
            locationTooFar++;
            if(locationTooFar > 2) {
                return null;
            }
        } else if(locationTooFar > 0) {
            locationTooFar--;
        }

        long time = System.currentTimeMillis();

        // Expired points are discarded without being returned, so after five minutes a single call
        // empties the queue and returns null.
        while(pointQueue.size() > 0) {
            // Get and remove the top element
            GridPoint point = pointQueue.remove(0);

            // Check that the point hasn't expired
            if(point.time + POINT_EXPIRE_TIME > time) {
                return point;
            }
        }

        return null;
    }

    public String getPercentComplete() {
        // Counts points removed, returned or expired, against 81 and truncates: with 40 left,
        // 41/81 × 100 = 50.6, shown as 50%.
        int percentAsInt = (int) (((NUMBER_OF_POINTS - pointQueue.size())/NUMBER_OF_POINTS) * 100);
        if(percentAsInt > 100) {
            percentAsInt = 100;
        }
        return percentAsInt + "%";
    }

    /**
     * Joins every queued point's latitude and longitude with | into a map path URL and writes it
     * to the debug log.
     */
    private void logScanMap() {
        String url = "maps.googleapis.com/maps/api/staticmap?size=700x700&path=";
        boolean first = true;
        for(GridPoint t : pointQueue) {
            if(!first) {
                url += "|";
            }
            url += t.location.getLatitude() + "," + t.location.getLongitude();
            first = false;
        }
        Log.d(TAG, url);
    }

    public class GridPoint {
        String name;
        Point point;
        long time;
        Location location;

        GridPoint(int x, int y, long time) {
            name = x + "," + y;
            point = new Point(x, y);
            this.time = time;
            location = new Location(name);

            Random random = new Random();
            // Spacing is 143 to 156 m, drawn separately for each point and axis, so rows and
            // columns are not exactly straight.
            float xRandom = DISTANCE_BETWEEN_POINTS - 7 + random.nextInt(14);
            float yRandom = DISTANCE_BETWEEN_POINTS - 7 + random.nextInt(14);

            double xLatitudeMultiplier = xRandom / 111111f; // meters to degrees
            // A degree of longitude shrinks with cos(latitude): at 60° it spans about 55,556 m, so
            // 150 m is about 0.0027°.
            double yLongitudeMultiplier = yRandom / (111111f * Math.cos(Math.toRadians(startingLocation.getLatitude()))); // meters to degrees

            // x moves the point north or south through latitude, and y moves it east or west
            // through longitude.
            location.setLatitude(startingLocation.getLatitude() + (x * (xLatitudeMultiplier)));
            location.setLongitude(startingLocation.getLongitude() + (y * (yLongitudeMultiplier)));
        }
    }
}
