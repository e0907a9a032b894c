/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package davis.compass;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "davis.compass.permission.C2D_MESSAGE";
    }
}
