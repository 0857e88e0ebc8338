/*
 * Runs shell commands over the AdbConnection given to accept, and every Result carries the port
 * number. Mode 0 works through this app's grants in a fixed order and stops at the first failed
 * check, then waits for the Home button service to connect. Mode 1 enables or disables the package
 * named in payload. Any throwable, checked ones included, is rethrown unchanged through
 * sneakyThrow.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import ru.brivotra.launcher.HomeButtonService;

/**
 * Runs ADB shell commands: mode 0 grants this app's permissions and checks the Home button
 * service, mode 1 enables or disables the stock launcher package.
 */
public final class ShellPermissionTask implements BiAction {
  public final byte mode;

  /**
   * Holds a Context in mode 0 and a package-name String in mode 1; accept casts it according to
   * mode.
   */
  public final Object payload;

  /**
   * In mode 0, true also turns off network ADB after success; in mode 1, true enables the package
   * and false disables it.
   */
  public final boolean enable;

  public ShellPermissionTask(final Context context, final boolean enable) {
    this.mode = 0;
    this.payload = context;
    this.enable = enable;
  }

  public ShellPermissionTask(final String cmdName, final boolean enable) {
    this.mode = 1;
    this.enable = enable;
    this.payload = cmdName;
  }

  @Override
  public final Object invoke(Object adbObject, Object port) {
    try {
      switch (this.mode) {
        case 0: {
          final Context context =
              (Context) this.payload;
          final boolean enable =
              this.enable;
          final AdbConnection adb = (AdbConnection) adbObject;
          final int portNumber = (Integer) port;
          final String pkg = context.getPackageName();
          // A package name that fails the pattern is rejected before it is placed in any shell
          // command.
          if (!AdbHelper.packageNamePattern.matchesAll(pkg)) {
            return new Result(false, "Некорректное имя пакета", portNumber);
          }
          // Android gives each user a block of 100000 uids, so integer division yields the user
          // id; for example, uid 1010123 gives user 10.
          final int userId = android.os.Process.myUid() / 100000;
          if (!AdbHelper.hasSecureSettingsPermission(context)) {
            adb.shell("pm grant --user " + userId + " " + pkg + " android.permission.WRITE_SECURE_SETTINGS");
            // The grant's shell output is not inspected, so holding the permission afterwards is
            // the only proof the grant worked.
            if (!AdbHelper.hasSecureSettingsPermission(context)) {
              return new Result(false, "ТВ запретил изменение системных настроек.", portNumber);
            }
          }
          if (Build.VERSION.SDK_INT >= 33) {
            final String restricted =
                StringUtils.trim(adb.shell("appops set --user " + userId + " " + pkg + " ACCESS_RESTRICTED_SETTINGS allow && echo OK")).toString();
            if (!restricted.equals("OK")) {
              return new Result(false, "ТВ не разрешил доступ к ограниченным настройкам.", portNumber);
            }
          }

          // 0 is PackageManager.PERMISSION_GRANTED, so the grant is attempted only when the
          // permission is not yet held.
          if (context.checkSelfPermission("android.permission.READ_TV_LISTINGS") != 0) {
            adb.shell("pm grant --user " + userId + " " + pkg + " android.permission.READ_TV_LISTINGS");
          }
          if (!AdbHelper.enableHomeButtonService(context)) {
            return new Result(false, "ТВ не включил «Кнопку Home для Redesk».", portNumber);
          }
          // The permission is checked again after the grant attempt; if it is still missing, the
          // call fails without waiting for the service.
          if (context.checkSelfPermission("android.permission.READ_TV_LISTINGS") == 0) {
            // Give the service up to two seconds to connect.
            final long deadline = SystemClock.elapsedRealtime() + 2000L;
            // Polls every 100 ms, so there are about 20 checks at most before giving up.
            while (!HomeButtonService.connected && SystemClock.elapsedRealtime() < deadline) {
              Thread.sleep(100L);
            }
            if (!HomeButtonService.connected
                || !LauncherState.isRemoteEnabled(context)) {
              return new Result(false, "Не удалось подтвердить работу «Кнопки Home для Redesk».", portNumber);
            }
          } else {
            return new Result(false, "ТВ не выдал доступ к телепрограмме.", portNumber);
          }
          if (enable) {
            // Any non-empty output from the settings command is treated as the change not being
            // confirmed.
            if (!StringUtils.isEmptyOutput(adb.shell("settings put global adb_enabled 0"))) {
              return new Result(false, "Права выданы, но ТВ не подтвердил отключение ADB.", portNumber);
            }
          }
          final String successBase = "Готово (порт ";
          final String action = enable
              ? "): права выданы, «Кнопка Home» включена, сетевой ADB закрыт."
              : "): права выданы и «Кнопка Home для Redesk» включена.";
          return new Result(true, TextFormat.buildReadyMessage(portNumber, successBase, action), portNumber);
        }

        default: {
          final boolean enable1 =
              this.enable;
          final String cmdName =
              (String) this.payload;
          final AdbConnection adb = (AdbConnection) adbObject;
          final int portNumber = (Integer) port;
          final String command;
          // Disabling is scoped to user 0, while enabling carries no user flag.
          if (enable1) {
            command = TextFormat.concat("pm enable ", cmdName);
          } else {
            command = TextFormat.concat("pm disable-user --user 0 ", cmdName);
          }
          final String output1 = StringUtils.trim(adb.shell(command)).toString();
          // The trimmed output is searched for Exception or Error; on a match, the raw output
          // becomes the failure message.
          final boolean hasError = StringUtils.containsIgnoreCase(output1, "Exception", true)
              || StringUtils.containsIgnoreCase(output1, "Error", true);
          if (hasError) {
            return new Result(false, "ADB: " + output1, portNumber);
          }
          final String base = enable1
              ? "Штатный лаунчер возвращён ("
              : "Штатный лаунчер отключён (";
          final String formattedMessage = TextFormat.join(base, cmdName, ")");
          return new Result(true, formattedMessage, portNumber);
        }
      }
    } catch (Throwable thrown) {
      // This also covers InterruptedException from Thread.sleep, which leaves the method
      // unwrapped.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
    // return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
