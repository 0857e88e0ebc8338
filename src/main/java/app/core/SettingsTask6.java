/*
 * Defers one of two settings actions until get is called; which one depends on the constructor
 * used. Kind 0 moves the VPN split mode to the next of three values, saves it and refreshes the
 * screen, restarting the VPN when the new mode can apply. Any other kind shows a QR dialog whose
 * title depends on flag and whose message starts with the activation status. Both return
 * Unit.INSTANCE.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsTask6 implements ValueProvider {
   public final byte kind;
   public final String label;
   public final boolean flag;
   public final SettingsActivity settings;

   /**
    * The two constructors differ only in argument order, and that order alone sets kind.
    */
   public SettingsTask6(String label, SettingsActivity settings, boolean flag) {
      this.kind = 0;
      this.label = label;
      this.settings = settings;
      this.flag = flag;
   }

   public SettingsTask6(SettingsActivity settings, boolean flag, String label) {
      this.kind = 1;
      this.settings = settings;
      this.flag = flag;
      this.label = label;
   }

   @Override
   public final Object getValue() {
      switch (this.kind) {
         case 0: {
            String label = this.label;
            SettingsActivity settings = this.settings;
            boolean flag = this.flag;
            // With label "include" the next mode is "exclude", and "exclude" wraps to "all". A
            // label missing from the list gives index -1 + 1 = 0, which is "all".
            List modes = ListUtils.listOf(new String[]{"all", "include", "exclude"});
            // Cycles to the next split mode
            String mode = (String)modes.get((modes.indexOf(label) + 1) % modes.size());
            SyncScheduler.setSplitMode(settings, mode);
            // Raised before refreshUi and cleared again only on the restart path.
            settings.hasVideoBackground = true;
            settings.refreshUi();
            // The restart needs flag set and either mode "all" or a non-empty app list for the
            // mode, so an empty include or exclude list skips it.
            if(flag && (mode.equals("all") || !SyncScheduler.getSplitApps(settings, mode).isEmpty())) {
               SyncScheduler.restartIfNeeded(settings);
               settings.hasVideoBackground = false;
               // The status becomes a fixed prefix followed by the split summary.
               settings.accessStatus = "\u0420\u0435\u0436\u0438\u043c VPN \u043f\u0440\u0438\u043c\u0435\u043d\u0451\u043d: ".concat(SyncScheduler.getSplitSummary(settings));
            }

            settings.showSection();
            return Unit.INSTANCE;
         }
         default: {
            SettingsActivity settings = this.settings;
            boolean flag = this.flag;
            String label = this.label;
            DialogFactory factory = DialogFactory.INSTANCE;
            String title = flag ? "\u041f\u0440\u043e\u0434\u043b\u0438\u0442\u044c Kivo+"
                    : "\u041a\u0443\u043f\u0438\u0442\u044c Kivo+";
            String message = ActivationManager.getActivationStatus(settings)
                    .concat("\n\n\u041e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u0443\u0439\u0442\u0435 QR-\u043a\u043e\u0434 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u043e\u043c \u2014 \u043e\u0442\u043a\u0440\u043e\u0435\u0442\u0441\u044f @examplemedia_bot \u0432 Telegram.");
            Bitmap bitmap = settings.backgroundBitmap;
            // label is passed twice, as the third and fifth arguments. A missing background bitmap
            // falls back to ImagePlaceholder.DEFAULT.
            settings.showDialog(factory.createQrDialog(settings, title, label, message, label, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap), true);
            return Unit.INSTANCE;
         }
      }
   }
}
