// Brings the background game check of one package back to HomeButtonService's main thread: caches the answer and, while that package is in front, switches key filtering to match.
package app.core;

import ru.brivotra.launcher.HomeButtonService;

import java.util.HashMap;

public final class GameCheckResultTask implements Runnable {
    public final HomeButtonService service;
    public final String packageName;
    public final boolean isGame;

    public GameCheckResultTask(HomeButtonService service, String packageName, boolean isGame) {
        this.service = service;
        this.packageName = packageName;
        this.isGame = isGame;
    }

    @Override
    public final void run() {
        HashMap<String, Boolean> cache = service.gameCache;
        // Same bound as the service's own puts: emptied once it holds more than 128 entries.
        if (cache.size() > 128) {
            cache.clear();
        }
        cache.put(packageName, isGame);
        if (service.appFilterEnabled && StringUtils2.areEqual(service.currentPackage, packageName)
                && isGame != service.targetAppActive) {
            service.targetAppActive = isGame;
            service.updateServiceFlags();
        }
    }
}
