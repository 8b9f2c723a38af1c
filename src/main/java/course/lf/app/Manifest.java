/*
 * Holds the app's custom permission name as a compile-time string constant, reachable as
 * Manifest.permission.JPUSH_MESSAGE.
 */
package course.lf.app;

public final class Manifest {
    public static final class permission {
        //Permission
        public static final java.lang.String JPUSH_MESSAGE =
                "course.lf.app.permission.JPUSH_MESSAGE";
    }
}
