/*
 * Holds one bitmap piece with its position and display data: its index out of a count of pieces,
 * scale, rotation, bounds, visibility and an int tag. The tag is the only field that can change
 * after construction. equals compares only the geometry and numbering, not the bitmap.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class BitmapTile {
    private float scale, rotation;
    private int index, count;
    private Bitmap bitmap;
    /**
     * The RectF passed in is stored by reference, not copied, so later changes to that object also
     * change this tile's bounds and the result of equals.
     */
    private RectF bounds;
    private boolean visible;
    private int tag;

    public BitmapTile(int index, int count, Bitmap bitmap, float scale, float rotation, RectF bounds, boolean visible, int tag) {
        this.index = index;
        this.count = count;
        this.bitmap = bitmap;
        this.scale = scale;
        this.rotation = rotation;
        this.bounds = bounds;
        this.visible = visible;
        this.tag = tag;
    }

    /**
     * Tiles are equal when count, index, scale, rotation and all four bounds edges match. The
     * bitmap, visibility and tag are not compared, so tiles that differ only in these count as
     * equal. A null or non-BitmapTile argument fails instanceof and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BitmapTile)) {
            return false;
        }
        BitmapTile bs = (BitmapTile) obj;
        return bs.getCount() == this.count
                && bs.getIndex() == this.index
                && bs.getScale() == this.scale
                && bs.getRotation() == this.rotation
                && bs.getBounds().left == this.bounds.left
                && bs.getBounds().right == this.bounds.right
                && bs.getBounds().top == this.bounds.top
                && bs.getBounds().bottom == this.bounds.bottom;
    }

    public int getTag() {
        return tag;
    }

    public float getRotation() {
        return rotation;
    }

    public int getCount() {
        return count;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This is the only mutator; tag does not take part in equals, so changing it never changes
     * equality.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }
}
