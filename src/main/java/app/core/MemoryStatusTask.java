/*
 * Reports the result of a memory clean to the settings screen. Both modes do nothing once the
 * activity is destroyed, and keep the new LoadedProfile only when one is given. They write a
 * status line built from mbFreed and availableMemoryBytes into accessStatus. They redraw the
 * section only when it is the one on top of navStack.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class MemoryStatusTask implements Runnable {
    public final byte mode;
    public final SettingsActivity activity;
    public final CleanResult memoryInfo;
    public final LoadedProfile stats;

    public MemoryStatusTask(SettingsActivity settingsActivity, LoadedProfile loadedProfile, CleanResult cleanResult, byte b) {
        this.mode = b;
        this.activity = settingsActivity;
        this.stats = loadedProfile;
        this.memoryInfo = cleanResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.mode;
        CleanResult cleanResult = this.memoryInfo;
        LoadedProfile loadedProfile = this.stats;
        SettingsActivity settingsActivity = this.activity;
        switch (b) {
            case 0:
                Set<String> set = SettingsActivity.mainSectionKeys;
                if (!settingsActivity.isDestroyed()) {
                    if (loadedProfile != null) {
                        settingsActivity.loadedProfile = loadedProfile;
                    }
                    int mbFreed = cleanResult.freedMb;
                    int availableMemoryBytes = cleanResult.freeMb;
                    // Mode 0 has three outcomes. A positive mbFreed gives the freed-amount text;
                    // for example, 120 gives that text with 120 and the formatted free memory.
                    // Zero gives the optimized text, and a negative value gives the failure text.
                    settingsActivity.accessStatus = mbFreed > 0
                            ? "Освобождено " + mbFreed + " МБ \u00b7 свободно " + LauncherModelProvider.formatMemory(availableMemoryBytes)
                            : mbFreed == 0
                            ? "Память оптимизирована \u00b7 свободно ".concat(LauncherModelProvider.formatMemory(availableMemoryBytes)) : "Не удалось очистить память";
                    // The status text is always set, but showSection runs only when the last
                    // navStack entry is "performance".
                    if (StringUtils2.isSame(ListUtils.lastOf(settingsActivity.navStack), "performance")) {
                        settingsActivity.showSection();
                    }
                }
                break;
            default:
                Set<String> set2 = SettingsActivity.mainSectionKeys;
                if (!settingsActivity.isDestroyed()) {
                    if (loadedProfile != null) {
                        settingsActivity.loadedProfile = loadedProfile;
                    }
                    int mbFreed2 = cleanResult.freedMb;
                    int availableMemoryBytes2 = cleanResult.freeMb;
                    // Unlike mode 0, a negative mbFreed here also gives the optimized text, and
                    // the redraw check below uses "tv".
                    settingsActivity.accessStatus = mbFreed2 > 0
                            ? "Освобождено " + mbFreed2 + " МБ \u00b7 свободно " + LauncherModelProvider.formatMemory(availableMemoryBytes2)
                            : "Память оптимизирована \u00b7 свободно ".concat(LauncherModelProvider.formatMemory(availableMemoryBytes2));
                    if (StringUtils2.isSame(ListUtils.lastOf(settingsActivity.navStack), "tv")) {
                        settingsActivity.showSection();
                    }
                }
                break;
        }
    }
}
