/*
 * Stand-in for the RenderScript support library's Allocation: a 2D block of pixels kept in a
 * Java int[] as ARGB ints (as Bitmap.getPixels gives them) instead of in the device renderer.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    private final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getX() * type.getY()];
    }

    /** A new allocation holding a copy of the bitmap's pixels as they are now. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(new Type(b.getWidth(), b.getHeight()));
        b.getPixels(allocation.pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return createFromBitmap(rs, b);
    }

    /** A new allocation of the type's size, all pixels 0 (transparent black). */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the pixels into the bitmap, which has the allocation's size. Like the device's
     * RenderScript, this writes into the bitmap's memory whether or not the bitmap is mutable (a
     * decoded photo is not): the pixels go through a mutable bitmap of the same config, whose
     * memory is then copied with copyPixelsFromBuffer, which needs no mutable target.
     */
    public void copyTo(Bitmap b) {
        Bitmap source = Bitmap.createBitmap(type.getX(), type.getY(), b.getConfig());
        source.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
        ByteBuffer buffer = ByteBuffer.allocateDirect(source.getByteCount());
        source.copyPixelsToBuffer(buffer);
        buffer.rewind();
        b.copyPixelsFromBuffer(buffer);
    }

    public void copyTo(int[] d) {
        System.arraycopy(pixels, 0, d, 0, pixels.length);
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, pixels, 0, pixels.length);
    }
}
