/*
 * Returns one of five values picked by a mode byte: an offload flag, a random token, a pool
 * configuration, a vendor API level or a class found by reflection.
 */
package app.core;

import android.os.Build;
import android.util.Base64;

import java.util.Objects;

public final class ValueSupplier implements Provider {
   public final byte mode;

   public ValueSupplier(byte mode) {
      this.mode = mode;
   }

   @Override
   public final Object get() {
      byte mode = this.mode;
      if (mode != 0) {
         if (mode != 1) {
            if (mode != 2) {
               if (mode != 3) {
                  if (mode != 4) {
                     // Modes above 4 or below 0 have no value and throw.
                     throw new IllegalStateException();
                  } else {
                     try {
                        // Lookup failures, such as the class being absent, are rethrown as
                        // IllegalStateException.
                        return Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
                     } catch (Exception e) {
                        throw new IllegalStateException(e);
                     }
                  }
               } else {
                  // A missing property becomes an empty string before parsing, so null never
                  // reaches the parser.
                  String apiLevel = Util.getSystemProperty("ro.vendor.api_level");
                  String value = apiLevel;
                  if (apiLevel == null) {
                     value = "";
                  }

                  return MathUtils2.parseIntOrNull(value);
               }
            } else {
               return new PoolHolder(new AllocationPool((byte)1), 50000, 1000, 50000, 50000, 1000, 1000, 2000, 1000, -1, true, java.util.Collections.emptyMap());
            }
         } else {
            byte[] bytes = new byte[12];
            SessionTable.random.nextBytes(bytes);
            // Twelve random bytes encode to exactly 16 Base64 characters with no padding. Flag 10
            // combines URL_SAFE and NO_WRAP.
            return Base64.encodeToString(bytes, 10);
         }
      } else {
         boolean enabled;
         // True only when the SDK level is above 37 and the property reads exactly false. An
         // absent property gives false.
         if (Build.VERSION.SDK_INT > 37 && Objects.equals(Util.getSystemProperty("persist.audio.compressed_offload_implicit_aac"), "false")) {
            enabled = true;
         } else {
            enabled = false;
         }

         return enabled;
      }
   }
}
