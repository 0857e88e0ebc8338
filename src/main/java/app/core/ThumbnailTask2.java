/*
 * Builds thumbnail bitmaps for a list of PhotoItem entries and hands them to the host through its
 * handler. run walks the items in order and picks a target width for each from mode, gridSize and
 * landscape, with a 16:9 height. It decodes from the first source the item has: a local file, a
 * URL through OnlineWallpapers, or a media entry through the host's WallpaperLoader. Items that
 * yield no bitmap are dropped. If none decode, the first photo media item with a path is tried as
 * a single fallback, and the list is posted as an AlbumArtUpdater with requestCode, index, mode
 * and allowAnimation.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ThumbnailTask2 implements Runnable {
    public final boolean allowAnimation;
    public final int fallbackSize;
    public final ScreensaverView host;
    public final ArrayList items;
    public final String mode;
    public final boolean landscape;
    public final int gridSize;
    public final int requestCode;
    public final int targetWidth;
    public final int index;

    public ThumbnailTask2(ArrayList items, ScreensaverView host, String mode, boolean landscape, int gridSize, int targetWidth, int fallbackSize, int requestCode, int index, boolean allowAnimation) {
        this.items = items;
        this.host = host;
        this.mode = mode;
        this.landscape = landscape;
        this.gridSize = gridSize;
        this.targetWidth = targetWidth;
        this.fallbackSize = fallbackSize;
        this.requestCode = requestCode;
        this.index = index;
        this.allowAnimation = allowAnimation;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        ScreensaverView host = this.host;
        WallpaperLoader wallpaperLoader = host.dataStore;
        // A mutable box that receives the list after the loop, is possibly replaced by the
        // fallback, and is then handed to AlbumArtUpdater.
        Holder ref = new Holder(0);
        ArrayList result = new ArrayList();
        int position = 0;
        for (Object element : this.items) {
            int nextPosition = position + 1;
            // position goes negative only after int overflow; CollectionUtils2.throwIndexOverflow
            // is called then, and throw null covers the case where it returns.
            if (position < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            PhotoItem item = (PhotoItem) element;
            int album = this.targetWidth;
            Bitmap bitmap = null;
            // In trio mode every item after the first gets 640 (landscape) or 720. Otherwise a
            // grid larger than 1 gets 960 or 1280, and a single item keeps targetWidth. The first
            // trio item falls through to the grid rule.
            if (this.mode.equals("trio") && position > 0) {
                if (this.landscape) {
                    album = 640;
                } else {
                    album = 720;
                }
            } else if (this.gridSize > 1) {
                if (this.landscape) {
                    album = 960;
                } else {
                    album = 1280;
                }
            }
            // Integer 9/16 of the width, e.g. 1280 gives 720 and 640 gives 360.
            int sy = (album * 9) / 16;
            File itemFile = item.file;

            if ((itemFile != null) && itemFile.isFile()) {
                try {
                    BitmapFactory.Options info = new BitmapFactory.Options();
                    // This pass reads only the dimensions, so no pixel memory is allocated before
                    // the sample size is known.
                    info.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(itemFile.getPath(), info);

                    // Halve the sample size until the decoded image fits into 4/3 of the target size
                    int sampleScale = 1;
                    // Example: a 4000x3000 photo with album 1280 and sy 720 has limits 1706 and
                    // 960. Widths 4000 and 2000 exceed 1706, so the loop stops at 4, which decodes
                    // about 1000x750.
                    while ((info.outWidth / sampleScale) > (album * 4) / 3
                            || (info.outHeight / sampleScale) > (sy * 4) / 3) {
                        sampleScale *= 2;
                    }

                    // RGB_565 with dithering halves memory per pixel. ARGB_8888 is chosen only
                    // when not landscape and the width exceeds 1280, which takes a targetWidth
                    // above 1280.
                    boolean useLowQuality = landscape || album <= 1280;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleScale;
                    options.inPreferredConfig = useLowQuality ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                    if (useLowQuality) {
                        options.inDither = true;
                    }

                    Bitmap source = BitmapFactory.decodeFile(itemFile.getPath(), options);
                    if (source == null) {
                        bitmap = null;
                    } else {
                        Object orientation;
                        try {
                            ExifInterface exif = new ExifInterface(itemFile.getPath());
                            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        } catch (Throwable throwable) {
                            // Any EXIF read failure is kept as a Failure and treated below as
                            // orientation 1, which leaves the image unrotated.
                            orientation = new Failure(throwable);
                        }
                        int orientationTag;
                        if (orientation instanceof Failure) {
                            orientationTag = 1;
                        } else {
                            orientationTag = ((Number) orientation).intValue();
                        }
                        float angle;
                        // EXIF orientation 3 maps to 180, 6 to 90 and 8 to 270 degrees; every
                        // other value, mirrored ones included, gets no rotation.
                        if (orientationTag != 3) {
                            if (orientationTag != 6) {
                                if (orientationTag != 8) {
                                    angle = 0f;
                                } else {
                                    angle = 270f;
                                }
                            } else {
                                angle = 90f;
                            }
                        } else {
                            angle = 180f;
                        }
                        if (angle == 0f) {
                            bitmap = source;
                        } else {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(angle);
                            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                            // createBitmap may return the same instance when the transform changes
                            // nothing, so source is recycled only when a separate bitmap was made.
                            if (rotated != source) {
                                source.recycle();
                            }
                            bitmap = rotated;
                        }
                    }
                } catch (Throwable throwable) {
                    // Any throwable from decoding, out-of-memory included, drops only this item.
                    bitmap = null;
                }
            } else if (item.onlineId.length() > 0) {
                Context context = host.getContext();
                int sx2 = album;
                int sy2 = sy;
                // getClass throws NullPointerException if the host has no context.
                context.getClass();
                bitmap = OnlineWallpapers.decodeSampled(context, item.onlineId, sx2, sy2);
            } else if (item.entry != null) {
                bitmap = wallpaperLoader.loadThumbnail(item.entry, album, sy);
            }
            Pair2 pair2 = null;
            if (bitmap != null) {
                pair2 = new Pair2(item, bitmap);
            }
            if (pair2 != null) {
                result.add(pair2);
            }
            position = nextPosition;
        }
        // Set before the fallback so that an empty list is posted when the fallback also finds
        // nothing.
        ref.value = result;
        if (result.isEmpty()) {
            Iterator iterator = wallpaperLoader.getMediaItems().iterator();
            MediaItem single = null;
            while (iterator.hasNext()) {
                MediaItem candidate = (MediaItem) iterator.next();
                if (StringUtils2.areEqual(candidate.type, "photo") && candidate.assetPath.length() > 0) {
                    single = candidate;
                    break;
                }
            }

            Bitmap loadThumb;
            if (single == null) {
                loadThumb = null;
            } else {
                // The fallback is sized targetWidth by fallbackSize, not by the per-item sizes
                // above.
                loadThumb = wallpaperLoader.loadThumbnail(single, this.targetWidth, this.fallbackSize);
            }
            if (single != null && loadThumb != null) {
                PhotoItem fallbackItem = new PhotoItem(single.id, single.name, single, (File) null, (String) null, 24);
                Pair2 fallbackPair = new Pair2(fallbackItem, loadThumb);
                ref.value = MathUtils2.listOf(fallbackPair);
            }
        }

        // Posted even when the list is empty, so the handler gets one update per run.
        host.handler.post(new AlbumArtUpdater(host, this.requestCode, ref, this.index, this.mode, this.allowAnimation));
    }

}
