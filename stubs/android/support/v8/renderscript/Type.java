/*
 * Stand-in for the RenderScript support library's Type: the width and height of an allocation
 * of 2D pixels.
 */
package android.support.v8.renderscript;

public class Type {

    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
