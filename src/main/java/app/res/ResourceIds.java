/*
 * Holds one integer constant, assigned once in a static initializer.
 */
package app.res;

public abstract class ResourceIds {
    // Android resource id
    public static final int resourceId;

    static {
        resourceId = 2131296460;
    }

}
