/*
 * LruCache of bitmaps whose size unit depends on type: bytes for most types, and kibibytes for
 * types 1 and 4. maxSize must therefore be given in the matching unit.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    public final byte type;

    public BitmapCache() {
        // Type 0 measures entries in bytes, which makes this a 5 MiB budget (5 × 1024 × 1024).
        super(5242880);
        this.type = 0;
    }

    @Override
    public final int sizeOf(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                Bitmap bitmap = (Bitmap) obj2;
                return bitmap.getByteCount();
            case 1:
                Bitmap bitmap2 = (Bitmap) obj2;
                return bitmap2.getAllocationByteCount() / 1024;
            case 2:
                Bitmap bitmap3 = (Bitmap) obj2;
                return bitmap3.getByteCount();
            case 3:
                Bitmap bitmap4 = (Bitmap) obj2;
                return bitmap4.getByteCount();
            case 4:
                Bitmap bitmap5 = (Bitmap) obj2;
                int allocationByteCount = bitmap5.getAllocationByteCount() / 1024;
                // Rounds a tiny bitmap up so it still counts toward the limit. For example, 700
                // bytes gives 0 by integer division and is raised to 1.
                if (allocationByteCount < 1) {
                    return 1;
                }
                return allocationByteCount;
            default:
                Bitmap bitmap6 = (Bitmap) obj2;
                return bitmap6.getByteCount();
        }
    }

    public BitmapCache(int maxSize, byte type) {
        super(maxSize);
        this.type = type;
    }

    public BitmapCache(byte type) {
        // 6291456 is 6 MiB in bytes. Under types 1 and 4, sizeOf counts KiB, so the same number
        // admits far more bitmaps.
        super(6291456);
        this.type = type;
    }
}
