/*
 * Works out what the default display can play. detectCapabilities reads the display's HDR types
 * and modes and requires a mode of at least 3840×2160. It then checks decoder support for HEVC and
 * Dolby Vision and returns both answers as an AerialSupport. The Dolby Vision answer also needs
 * the shared dolbyVisionBlocked value to be false.
 */
package app.core;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import java.util.concurrent.ConcurrentHashMap;

public final class HdrCapabilityDetector {

    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final Context context;

    public static final SynchronizedLazy primaryProbe = new SynchronizedLazy(new ProviderFactory2((byte) 0));
    public static final SynchronizedLazy secondaryProbe = new SynchronizedLazy(new ProviderFactory2((byte) 1));
    public static final SynchronizedLazy dolbyVisionBlocked = new SynchronizedLazy(new ProviderFactory2((byte) 2));

    public HdrCapabilityDetector(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public final AerialSupport detectCapabilities() {
        DisplayManager displayManager2 = this.context.getSystemService(DisplayManager.class);
        // Display 0 is the default display. A missing DisplayManager leaves display null, which
        // makes both results false.
        Display display = displayManager2 != null ? displayManager2.getDisplay(0) : null;
        int[] hdrTypes = null;
        // From API 34 the HDR types come from the current mode, and older releases read them from
        // HdrCapabilities. A null anywhere along either path leaves hdrTypes null.
        if (Build.VERSION.SDK_INT >= 34) {
            if (display != null) {
                Display.Mode mode = display.getMode();
                hdrTypes = mode != null ? mode.getSupportedHdrTypes() : null;
            }
        } else {
            Display.HdrCapabilities hdrCapabilities = display != null ? display.getHdrCapabilities() : null;
            if (hdrCapabilities != null) {
                hdrTypes = hdrCapabilities.getSupportedHdrTypes();
            }
        }
        boolean isMimeSupported = false;
        boolean is4k = false;
        if (display != null) {
            Display.Mode[] supportedModes = display.getSupportedModes();
            if (supportedModes != null) {
                int i = 0;
                while (i < supportedModes.length) {
                    Display.Mode mode2 = supportedModes[i];
                    i++;
                    // One qualifying mode is enough. A display offering only 1920×1080 leaves is4k
                    // false, and then neither HEVC nor Dolby Vision is reported.
                    if (mode2.getPhysicalWidth() >= 3840 && mode2.getPhysicalHeight() >= 2160) {
                        is4k = true;
                        break;
                    }
                }
            }
        }
        isMimeSupported = is4k && StringUtils2.isMimeSupported("video/hevc", null);
        boolean supportsDolbyVision = false;
        if (is4k && hdrTypes != null) {
            // HDR type 1 is Dolby Vision
            int dolbyIndex = -1;
            for (int i3 = 0; i3 < hdrTypes.length; i3++) {
                if (1 == hdrTypes[i3]) {
                    dolbyIndex = i3;
                    break;
                }
            }
            if (dolbyIndex >= 0 && StringUtils2.isMimeSupported("video/dolby-vision", 32)
                    && !((Boolean) dolbyVisionBlocked.getValue()).booleanValue()) {
                supportsDolbyVision = true;
            }
        }
        return new AerialSupport(isMimeSupported, supportsDolbyVision);
    }
}
