/*
 * Keeps remote-control button assignments and remote options in two SharedPreferences files, with
 * lazily loaded static caches that every caller shares through the single INSTANCE. Each stored
 * entry is keyed by the decimal button code and holds a JSON object with a name and up to three
 * action targets. loadKeys parses these entries into a SparseArray of KeyEntry, and saveKey
 * rewrites one entry, drops the cache and notifies the KeyCallback and the service. armTimeout
 * opens or cancels a 60-second suppression window and refreshes the running HomeButtonService.
 */
package app.core;

import org.json.JSONObject;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.SettingsActivity;

// Назначения кнопок пульта и параметры пульта, хранимые в SharedPreferences.
public final class RemoteKeyStore{
    public static final java.lang.String PREFS = "remote_keys";
    public static final java.lang.String OPTIONS = "remote_options";
    /**
     * Cap on stored button entries. saveKey refuses to add a new code once this many exist, but
     * editing an existing entry still works.
     */
    public static final int MAX_KEYS = 16;
    public static final RemoteKeyStore INSTANCE = new RemoteKeyStore();
    /**
     * Matches a Java-style package name: a segment starting with a letter plus at least one dotted
     * segment, such as a.b. A single segment is rejected.
     */
    public static final PatternWrapper PACKAGE_PATTERN = new PatternWrapper("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+");

    // Значения из OPTIONS, кэшируются после первой загрузки. //
    public static volatile boolean gameBypass = true;
    /**
     * Uptime deadline in milliseconds, set by armTimeout; 0 means no suppression window is active.
     */
    public static volatile long suppressUntil = 0L;
    public static volatile java.lang.String volFixMode = "standard";
    public static final SettingsChangeListener optionsListener = new SettingsChangeListener((byte) 1);
    public static volatile boolean optionsLoaded = false;
    /**
     * Parsed key entries indexed by packed code. Null means they are not loaded yet or saveKey has
     * invalidated them, and the next loadKeys rebuilds them.
     */
    public static volatile android.util.SparseArray cache = null;
    public static volatile boolean caffeineOn = false;
    /**
     * Ensures each change listener is registered at most once per process, however often the cache
     * is rebuilt.
     */
    public static volatile boolean keysListening = false;
    public static volatile boolean optionsListening = false;
    /**
     * Notified after every successful saveKey, outside the lock.
     */
    public static volatile KeyCallback listener;

    /**
     * A target is valid when it exactly matches one of SPECIAL_TARGETS (a case-sensitive match),
     * or is app: followed by a package name, or is input: with a total length from 7 to 300, which
     * means at least one character after the six-letter prefix. Both prefixes are matched ignoring
     * case, and null or blank targets are rejected.
     */
    public static boolean isValidTarget(java.lang.String target){
        if(target == null || StringUtils.isBlank(target)) return false;
        if(SPECIAL_TARGETS.contains(target)) return true;
        if(StringUtils3.startsWithIgnoreCase(target, "app:")){
            return PACKAGE_PATTERN.matchesAll(target.substring(4));
        }
        return StringUtils3.startsWithIgnoreCase(target, "input:") && 7 <= target.length() && target.length() < 301;
    }

    public static final java.util.Set SPECIAL_TARGETS = SetUtils.setOf(new java.lang.String[]{"home", "none", "screensaver", "sleep", "reelo", "inputs", "livetv", "cleanup", "control_panel", "caffeine", "power_menu", "vpn"});
    public static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public static final DispatchTask4 timeoutTask = new DispatchTask4((byte) 10);
    public static final SettingsChangeListener keysListener = new SettingsChangeListener((byte) 0);

    // Подпись кнопки для настроек; номер из старших бит кода добавляется как « · #N». //
    public static java.lang.String keyLabel(int code, java.lang.String name){
        // For positive codes the low 16 bits are the Android key code and the high bits hold the
        // index packed by packCode. Zero and negative codes are used whole, with no index.
        // Example: 131095 gives key code 23 and index 2, so the label ends in " · #2". name must
        // be non-null, because a switch on a null String throws.
        int keyCode = code > 0 ? code & 65535 : code;
        int index = code > 0 ? (code >>> 16) & 65535 : 0;
        java.lang.String label;
        switch(name){
            case "KEYCODE_APP_SWITCH":
                label = "Недавние";
                break;
            case "KEYCODE_BOOKMARK":
                label = "Закладки";
                break;
            case "KEYCODE_CAPTIONS":
                label = "Субтитры";
                break;
            case "KEYCODE_INFO":
                label = "Кнопка Инфо";
                break;
            case "KEYCODE_LAST_CHANNEL":
                label = "Предыдущий канал";
                break;
            case "KEYCODE_MEDIA_RECORD":
                label = "Запись";
                break;
            case "KEYCODE_MENU":
                label = "Кнопка Меню";
                break;
            case "KEYCODE_PROG_BLUE":
                label = "Синяя кнопка";
                break;
            case "KEYCODE_PROG_GREEN":
                label = "Зелёная кнопка";
                break;
            case "KEYCODE_PROG_RED":
                label = "Красная кнопка";
                break;
            case "KEYCODE_PROG_YELLOW":
                label = "Жёлтая кнопка";
                break;
            case "KEYCODE_SEARCH":
                label = "Кнопка Поиск";
                break;
            case "KEYCODE_GUIDE":
                label = "Кнопка Гид";
                break;
            case "KEYCODE_SETTINGS":
                label = "Кнопка Настройки";
                break;
            case "KEYCODE_TV":
                label = "Кнопка ТВ";
                break;
            case "KEYCODE_TV_DATA_SERVICE":
                label = "Телетекст / Сервис";
                break;
            case "KEYCODE_TV_INPUT":
                label = "Кнопка Входы";
                break;
            default:
                label = null;
                break;
        }
        if(label == null){
            // For an unknown KEYCODE_ name, the prefix is stripped, the rest is lower-cased with
            // underscores turned into spaces, and the first character goes through
            // MathUtils2.toUpper. Names without that prefix fall back to a label built from the
            // numeric key code.
            if(StringUtils3.startsWithIgnoreCase(name, "KEYCODE_")){
                java.lang.String lowerCase = StringUtils.removePrefix(name, "KEYCODE_").toLowerCase(java.util.Locale.ROOT);
                java.lang.String replaceChar = StringUtils3.replaceChar(lowerCase, '_', ' ');
                label = replaceChar.length() > 0 ? MathUtils2.toUpper(replaceChar.charAt(0)) + replaceChar.substring(1) : replaceChar;
            } else{
                label = TextFormat.withPrefix("Кнопка ", keyCode);
            }
        }
        if(index <= 0){
            return label;
        }
        return new java.lang.StringBuilder(label).append(" · #").append(index).toString();
    }

    public static void armTimeout(boolean enable){
        // Removing the pending task first keeps at most one timeout posted, so re-arming restarts
        // the 60-second window and disarming cancels it.
        mainHandler.removeCallbacks(timeoutTask);
        suppressUntil = enable ? android.os.SystemClock.uptimeMillis() + 60000L : 0L;
        // The task is posted 50 ms after the deadline, so by the time it runs the uptime is
        // already past suppressUntil.
        if(enable) mainHandler.postDelayed(timeoutTask, 60050L);
        HomeButtonService service = ByteKey.getService();
        if(service != null) ByteKey.refreshService(service);
    }

    // Код клавиши в младших 16 битах, дополнительный номер (1..32767) — в старших. //
    public static int packCode(int code, int index){
        // Zero and negative codes pass through unchanged. An index from 1 to 32767 goes into bits
        // 16 to 30 and leaves the sign bit clear, so the result stays positive: code 23 with index
        // 2 gives 23 | 2<<16 = 131095. Any other index is dropped and only the low 16 bits remain.
        if(code <= 0) return code;
        if(1 <= index && index < 32768){
            return (code & 65535) | ((index & 32767) << 16);
        }
        return code & 65535;
    }

    public static KeyEntry parseKey(int code, java.lang.String json){
        java.lang.Object result;
        try{
            JSONObject object = new JSONObject(json);

            // Missing fields get defaults. The name comes from KeyEvent.keyCodeToString of the low
            // 16 bits, and each of the three actions defaults to an empty string, which is how the
            // action2 and action3 that saveKey omits read back.
            java.lang.String name = object.optString("name", android.view.KeyEvent.keyCodeToString(code > 0 ? code & 65535 : code));
            java.lang.String action = object.optString("action", "");
            java.lang.String action2 = object.optString("action2", "");
            java.lang.String action3 = object.optString("action3", "");

            result = new KeyEntry(code, name, action, action2, action3);
        } catch(java.lang.Throwable th){
            // Malformed JSON or any other throwable becomes a failure value, and the method then
            // returns null so that loadKeys skips that entry.
            result = StringUtils2.toFailure(th);
        }
        return (KeyEntry) (Result2.isFailure(result) ? null : result);
    }

    public final void loadOptions(android.content.Context context){
        // Double-checked loading: the volatile flag is read without the lock and checked again
        // inside it, so two threads cannot both load. After the first load, this method never
        // re-reads the file.
        if(optionsLoaded) return;
        synchronized(this){
            if(!optionsLoaded){
                android.content.SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(OPTIONS, 0);
                if(!optionsListening){
                    sharedPreferences.registerOnSharedPreferenceChangeListener(optionsListener);
                    optionsListening = true;
                }
                gameBypass = sharedPreferences.getBoolean("gameBypass", true);
                java.lang.String string = sharedPreferences.getString("volFixMode", "standard");
                // A null stored string falls back to standard, so volFixMode is never assigned
                // null.
                volFixMode = string == null ? "standard" : string;
                caffeineOn = sharedPreferences.getBoolean("caffeine", false);
                optionsLoaded = true;
            }
        }
    }

    public final android.util.SparseArray loadKeys(android.content.Context context){
        android.util.SparseArray sparseArray = cache;
        // Uses the same double-checked pattern as loadOptions, keyed on cache being non-null;
        // saveKey clears cache to force a reload.
        if(sparseArray != null) return sparseArray;
        synchronized(this){
            sparseArray = cache;
            if(sparseArray == null){
                android.content.SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS, 0);
                if(!keysListening){
                    sharedPreferences.registerOnSharedPreferenceChangeListener(keysListener);
                    keysListening = true;
                }
                java.util.Map<java.lang.String, ?> all = sharedPreferences.getAll();
                sparseArray = new android.util.SparseArray(all.size());
                for(java.util.Map.Entry entry : all.entrySet()){
                    // Only an entry whose key parses as an integer and whose value is a String of
                    // parsable JSON makes it into the array; anything else in the file is silently
                    // ignored.
                    java.lang.Integer num = SafeParser.parseIntOrNull((java.lang.String) entry.getKey());
                    if(num != null){
                        int intValue = num.intValue();
                        java.lang.Object value = entry.getValue();
                        java.lang.String json = value instanceof java.lang.String ? (java.lang.String) value : null;
                        if(json != null){
                            KeyEntry keyEntry = parseKey(intValue, json);
                            if(keyEntry != null){
                                sparseArray.put(intValue, keyEntry);
                            }
                        }
                    }
                }
                cache = sparseArray;
            }
        }
        return sparseArray;
    }

    public final java.util.List getKeyList(SettingsActivity settingsActivity){
        java.util.List arrayList;
        android.util.SparseArray keys = loadKeys(settingsActivity);
        int size = keys.size();
        if(size == 0){
            // An empty store returns the shared EmptyList.INSTANCE instead of a new list. Otherwise entries
            // come in SparseArray order, which is ascending by code.
            return EmptyList.INSTANCE;
        }
        arrayList = new java.util.ArrayList(size);
        for(int i = 0; i < size; i++){
            arrayList.add(keys.valueAt(i));
        }
        return arrayList;
    }

    public final boolean saveKey(android.content.Context context, int code, java.lang.String name, java.lang.String target, int slot){
        try{
            synchronized(this){
                RemoteKeyStore remoteKeyStore = INSTANCE;
                android.content.SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS, 0);
                java.lang.String prefKey = java.lang.String.valueOf(code);
                android.util.SparseArray keys = remoteKeyStore.loadKeys(context);

                KeyEntry keyEntry = (KeyEntry) keys.get(code);
                // slot 1 to 3 selects which action is replaced, and an invalid target stores an
                // empty string, which clears that slot. The other slots keep the existing entry's
                // values, and a slot outside 1 to 3 replaces nothing.
                java.lang.String action = slot == 1 ? isValidTarget(target) ? target : "" : keyEntry != null ? keyEntry.getAction() : "";
                java.lang.String action2 = slot == 2 ? isValidTarget(target) ? target : "" : keyEntry != null ? keyEntry.getAction2() : "";
                java.lang.String action3 = slot == 3 ? isValidTarget(target) ? target : "" : keyEntry != null ? keyEntry.getAction3() : "";
                android.content.SharedPreferences.Editor edit = sharedPreferences.edit();
                // When all three actions end up empty, the whole entry is removed instead of
                // stored, which also frees a place under MAX_KEYS.
                if(action.length() == 0 && action2.length() == 0 && action3.length() == 0){
                    edit.remove(prefKey);
                } else{
                    // Returning here leaves the lock before apply, so nothing is written and the
                    // cache is kept.
                    if(keyEntry == null && keys.size() >= MAX_KEYS) return false;
                    // The preference key keeps the full packed code, but the fallback name is
                    // derived from the low 16 bits only.
                    if(code > 0) code &= 65535;
                    if(StringUtils.isBlank(name)) name = null;
                    if(name == null){
                        name = keyEntry != null ? keyEntry.getName() : android.view.KeyEvent.keyCodeToString(code);
                    }
                    // action is always written, even when empty, while action2 and action3 are
                    // omitted when empty, and parseKey reads missing ones back as empty.
                    JSONObject json = new JSONObject().put("name", name).put("action", action);
                    if(action2.length() > 0) json.put("action2", action2);
                    if(action3.length() > 0) json.put("action3", action3);
                    edit.putString(prefKey, json.toString());
                }
                edit.apply();
                // Clearing the cache after apply makes the next loadKeys re-read the file, whose
                // in-memory state already holds the edit.
                cache = null;
            }
            // The callback and the service refresh run after the lock is released, so neither
            // holds this store's lock.
            KeyCallback keyCallback = listener;
            if(keyCallback != null){
                keyCallback.onChanged();
            }
            ByteKey.refreshService(context);
            return true;
        } catch(java.lang.Throwable th){
            // JSONObject.put can throw the checked JSONException; it is rethrown as it is, without
            // wrapping.
            throw rethrowUnchecked(th);
        }
    }

    public final void setCaffeine(android.content.Context context, boolean enabled){
        synchronized(this){
            // Loading the options first registers the listener and marks them loaded, so a later
            // loadOptions call does nothing and caffeineOn keeps the value set here.
            INSTANCE.loadOptions(context);
            context.getApplicationContext().getSharedPreferences(OPTIONS, 0).edit().putBoolean("caffeine", enabled).apply();
            caffeineOn = enabled;
        }
        LauncherState.onCaffeineChanged(context);
    }

    public final java.lang.String getVolFixMode(SettingsActivity settingsActivity){
        // Loads the options lazily on first use; later calls return the cached mode.
        loadOptions(settingsActivity);
        return volFixMode;
    }

    // Пробрасывает проверяемое исключение (JSONException) без объявления в сигнатуре. //
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(java.lang.Throwable thrown) throws T{
        throw (T) thrown;
    }
}
