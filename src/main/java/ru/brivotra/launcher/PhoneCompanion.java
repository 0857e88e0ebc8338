// Holds the phone companion's broadcast receivers.
package ru.brivotra.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.core.CompanionServer;
import app.core.LauncherTask;
import app.core.StringUtils;

public final class PhoneCompanion {
   private PhoneCompanion() {
   }

   /*
    * Receives install results for an APK sent through the phone companion and turns each status into
    * a report through CompanionServer.setApkStatus. The label, pkg and path extras default to empty
    * text, and a blank label is replaced by a generic word. When the installer asks for confirmation,
    * its intent is posted to the main handler through LauncherTask; every other status deletes the
    * temporary APK first and then reports success or a specific error.
    */
   public static final class InstallReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         context.getClass();
         intent.getClass();
         // A missing status extra reads as 1, which reaches the default branch and is reported as an
         // error.
         int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
         String rawLabel = intent.getStringExtra("label");
         if (rawLabel == null) {
            rawLabel = "";
         }

         String label = StringUtils.isBlank(rawLabel) ? "Приложение" : rawLabel;
         String packageName = intent.getStringExtra("pkg");
         if (packageName == null) {
            packageName = "";
         }

         String path = intent.getStringExtra("path");
         if (path == null) {
            path = "";
         }

         // STATUS_PENDING_USER_ACTION: the installer hands back a confirmation screen
         if (status == -1) {
            Intent confirmIntent = (Intent)intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirmIntent == null) {
               // Without a confirmation intent the install cannot continue, so the temporary file is
               // removed and an error reported; a failed delete is ignored.
               if (path.length() > 0) {
                  try {
                     (new File(path)).delete();
                  } catch (Throwable e) {
                  }
               }

               CompanionServer.setApkStatus("error", "Установщик ТВ не вернул окно подтверждения", label, packageName);
            } else {
               CompanionServer.setApkStatus("pending_user", "Подтвердите установку «" + label + "» на экране ТВ", label, packageName);
               // The file is kept at this point because LauncherTask receives its path.
               CompanionServer.mainHandler.post(new LauncherTask(confirmIntent, this, path, label, packageName, context));
            }
         } else {
            if (path.length() > 0) {
               try {
                  (new File(path)).delete();
               } catch (Throwable e) {
               }
            }

            String message;
            switch (status) {
               // Success also calls notifyUiChanged; cancellation on the TV gets its own message, and
               // codes 4 to 7 map to fixed texts.
               case 0:
                  CompanionServer.setApkStatus("done", "Установлено: " + label, label, packageName);
                  CompanionServer.notifyUiChanged(context);
                  return;
               case 3:
                  CompanionServer.setApkStatus("error", "Установка «" + label + "» отменена на ТВ", label, packageName);
                  return;
               case 4:
                  message = "Некорректный или неподписанный APK";
                  break;
               case 5:
                  message = "Конфликт подписи — сначала удалите старую версию «" + label + "»";
                  break;
               case 6:
                  message = "Недостаточно свободной памяти на ТВ";
                  break;
               case 7:
                  message = "APK несовместим с процессором или версией Android этого ТВ";
                  break;
               default:
                  // Other codes use the installer's own message, or a generic one naming the label
                  // and the numeric code when that is blank, e.g. code 2 with no message gives text
                  // ending in (код 2).
                  String statusMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                  message = statusMessage == null ? "" : statusMessage;
                  if (StringUtils.isBlank(message)) {
                     message = "Android не установил «" + label + "» (код " + status + ")";
                  }
                  break;
            }

            CompanionServer.setApkStatus("error", message, label, packageName);
         }
      }
   }
}
