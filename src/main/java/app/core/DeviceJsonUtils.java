/*
 * Helpers for a smart-home JSON API. They build action requests as a pair of a relative path and a
 * body, check responses to decide whether an action completed or to extract an HLS stream URL,
 * read button event times, and hold Russian display labels. getJsonString and getJsonObjectList
 * are forgiving readers used throughout; they turn missing or wrongly typed fields into "" or an
 * empty list, so later checks simply fail their comparisons. buildActionIfSupported and
 * buildStreamAction validate the command against the target before calling buildActionPayload,
 * which validates the id.
 */
package app.core;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceJsonUtils {
    public static final PatternWrapper ID_PATTERN;
    public static final Map MODE_LABELS;
    public static final Map SENSOR_LABELS;
    public static final Map BINARY_STATE_LABELS;
    public static final Map UNIT_LABELS;

    static {
        // Allows 1 to 128 letters, digits, underscores or hyphens; buildActionPayload checks ids
        // against it before an id is placed in a request path.
        PatternWrapper patternWrapper = new PatternWrapper("[A-Za-z0-9_-]{1,128}");
        ID_PATTERN = patternWrapper;
        // Maps raw API mode values (climate modes, fan speeds and swing directions) to Russian
        // display text.
        Pair2[] pair2Array = new Pair2[]{new Pair2("auto", "Авто"), new Pair2("cool", "Охлаждение"), new Pair2("heat", "Обогрев"), new Pair2("dry", "Осушение"), new Pair2("fan_only", "Вентиляция"), new Pair2("low", "Низкая"), new Pair2("medium", "Средняя"), new Pair2("high", "Высокая"), new Pair2("turbo", "Турбо"), new Pair2("horizontal", "По горизонтали"), new Pair2("vertical", "По вертикали"), new Pair2("stationary", "Без поворота")};
        MODE_LABELS = MapUtils.mapOf(pair2Array);
        Pair2[] pair2Array2 = new Pair2[]{new Pair2("temperature", "Температура"), new Pair2("humidity", "Влажность"), new Pair2("co2_level", "CO₂"), new Pair2("pressure", "Давление"), new Pair2("illumination", "Освещённость"), new Pair2("battery_level", "Заряд"), new Pair2("motion", "Движение"), new Pair2("open", "Открытие"), new Pair2("water_leak", "Протечка"), new Pair2("smoke", "Дым"), new Pair2("power", "Мощность"), new Pair2("voltage", "Напряжение"), new Pair2("button", "Кнопка")};
        SENSOR_LABELS = MapUtils.mapOf(pair2Array2);
        Pair2[] pair2Array3 = new Pair2[]{new Pair2("opened", "Открыто"), new Pair2("closed", "Закрыто"), new Pair2("detected", "Обнаружено"), new Pair2("not_detected", "Не обнаружено"), new Pair2("leak", "Протечка"), new Pair2("dry", "Сухо"), new Pair2("normal", "Норма"), new Pair2("low", "Низкий")};
        BINARY_STATE_LABELS = MapUtils.mapOf(pair2Array3);
        // Each suffix carries its own leading space where wanted, so a value renders as "21 °C"
        // but "45%".
        Pair2[] pair2Array4 = new Pair2[]{new Pair2("celsius", " °C"), new Pair2("fahrenheit", " °F"), new Pair2("percent", "%"), new Pair2("mmhg", " мм рт. ст."), new Pair2("lux", " лк"), new Pair2("ppm", " ppm"), new Pair2("watt", " Вт"), new Pair2("volt", " В")};
        UNIT_LABELS = MapUtils.mapOf(pair2Array4);
    }

    /**
     * Returns true only if status is "ok" and, for targets other than scenarios, the devices list
     * is non-empty and every device passes. A device passes when it matches the target id (any id
     * for groups) and has capabilities whose state, type and instance match the command and whose
     * action_result status is DONE.
     */
    public static boolean isActionDone(JSONObject response, YandexTarget yandexTarget, YandexCommand yandexCommand) {
        String kind = yandexTarget.kind;
        if(StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(response, "status"), "ok")) {
            // Scenarios report no per-device results
            if(!StringUtils2.equalsSafe(kind, "scenario")) {
                List list = DeviceJsonUtils.getJsonObjectList(response, "devices");
                if (list.isEmpty()) {
                    return false;
                }
                if(!list.isEmpty()) {
                    for (JSONObject device : (List<JSONObject>) list) {
                        List capabilities = DeviceJsonUtils.getJsonObjectList(device, "capabilities");
                        // Reads as (not a group and id mismatch) or no capabilities, so a device
                        // without capabilities fails even inside a group.
                        if (!StringUtils2.equalsSafe(kind, "group")
                                && !StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(device, "id"), yandexTarget.id)
                                || capabilities.isEmpty()) {
                            return false;
                        }
                        if (capabilities.isEmpty()) {
                            continue;
                        }
                        for (JSONObject capability : (List<JSONObject>) capabilities) {
                            JSONObject state = capability.optJSONObject("state");
                            if (state != null
                                    && StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(capability, "type"), "devices.capabilities.".concat(yandexCommand.type))
                                    && StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(state, "instance"), yandexCommand.instance)) {
                                JSONObject actionResult = state.optJSONObject("action_result");
                                if (StringUtils2.equalsSafe(actionResult != null ? DeviceJsonUtils.getJsonString(actionResult, "status") : null, "DONE")) {
                                    continue;
                                }
                            }
                            // Reached by any capability that has no state, has a different type or
                            // instance, or is not DONE. For example, one unrelated capability on
                            // the device makes the whole result false.
                            return false;
                        }
                    }
                }
            }
            // A scenario target with status "ok" counts as done without inspecting devices.
            return true;
        }
        return false;
    }

    public static String formatNumber(double d) {
        // Whole values print without a fraction, so 21.0 gives "21" and 21.5 gives "21.5". Values
        // beyond int range saturate the cast, fail the comparison, and print as a double.
        return ((double)((int)d)) == d ? String.valueOf((int)d) : String.valueOf(d);
    }

    // The household name is only looked up when more than one household is known
    public static final String getHouseholdName(LinkedHashMap map, JSONObject object) {
        if (map.size() > 1) {
            String name = (String) map.get(DeviceJsonUtils.getJsonString(object, "household_id"));
            // An unknown household_id also yields "", so callers never get null.
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    /**
     * Numbers, JSON nulls and missing keys all become "", and strings pass through
     * StringUtils.trim before comparison.
     */
    public static String getJsonString(JSONObject json, String key) {
        Object value = json.opt(key);
        String string = value instanceof String ? ((String)value) : null;
        return StringUtils.trim(string == null ? "" : string).toString();
    }

    /**
     * Keeps only object elements, in array order, so [{...}, 5, null] gives a one-element list. A
     * missing or non-array key gives EmptyList.EMPTY.
     */
    public static List<JSONObject> getJsonObjectList(JSONObject json, String key) {
        JSONArray jSONArray = json.optJSONArray(key);
        if(jSONArray == null) {
            return EmptyList.EMPTY;
        }
        IntRange intRange = MathUtils2.rangeOf(0, jSONArray.length());
        Collection arrayList = new ArrayList();
        Iterator iterator = intRange.iterator();
        while(((IntIterator)iterator).hasNext) {
            JSONObject item = jSONArray.optJSONObject(((IntIterator)iterator).nextInt());
            if(item != null) {
                arrayList.add(item);
            }
        }
        return ((List)arrayList);
    }

    /**
     * Only the first device and its first capability are examined. A URL is returned only if the
     * id matches, the capability is video_stream with instance get_stream, the status is DONE, the
     * protocol is hls and stream_url passes isValidHttpsUrl.
     */
    public static String findHlsStreamUrl(JSONObject response, YandexTarget yandexTarget) {
        if(!(StringUtils2.equalsSafe(yandexTarget.kind, "device")) || yandexTarget.camera != StreamStatus.HLS || !(StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(response, "status"), "ok"))) {
            return null;
        }
        JSONObject device = (JSONObject)ListUtils.first(DeviceJsonUtils.getJsonObjectList(response, "devices"));
        if(device != null && StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(device, "id"), yandexTarget.id)) {
            JSONObject capability = (JSONObject)ListUtils.first(DeviceJsonUtils.getJsonObjectList(device, "capabilities"));
            if(capability != null && StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(capability, "type"), "devices.capabilities.video_stream")) {
                JSONObject state = capability.optJSONObject("state");
                if(state == null) {
                    return null;
                }
                if(!(StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(state, "instance"), "get_stream"))) {
                    return null;
                }
                String status = null;
                JSONObject actionResult = state.optJSONObject("action_result");
                if (actionResult != null) {
                    status = DeviceJsonUtils.getJsonString(actionResult, "status");
                }
                if(!(StringUtils2.equalsSafe(status, "DONE"))) {
                    return null;
                }
                JSONObject value = state.optJSONObject("value");
                if(value == null) {
                    return null;
                }
                if(!(StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(value, "protocol"), "hls"))) {
                    return null;
                }
                String streamUrl = DeviceJsonUtils.getJsonString(value, "stream_url");
                return DeviceJsonUtils.isValidHttpsUrl(streamUrl) ? streamUrl : null;
            }
        }
        return null;
    }

    /**
     * Builds a get_stream request that offers only the "hls" protocol. Targets that are not HLS
     * camera devices go to Checks.failRequirement; the null return is reached only if that call
     * returns.
     */
    public static Pair2 buildStreamAction(YandexTarget yandexTarget) throws JSONException {
        if(!(StringUtils2.equalsSafe(yandexTarget.kind, "device")) || yandexTarget.camera != StreamStatus.HLS) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        JSONObject jSONObject = new JSONObject().put("protocols", new JSONArray().put("hls"));
        YandexCommand command = new YandexCommand("Смотреть видео", "video_stream", "get_stream", jSONObject, null, 48);
        return DeviceJsonUtils.buildActionPayload(yandexTarget, command);
    }

    /**
     * Returns epoch milliseconds for a retrievable button event, or 0 when the property is another
     * type, not retrievable, not a button, or unparseable.
     */
    public static long parseButtonEventTime(JSONObject property) {
        if(StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(property, "type"), "devices.properties.event") && property.optBoolean("retrievable", false)) {
            String s = null;
            JSONObject state = property.optJSONObject("state");
            if (state != null) {
                s = DeviceJsonUtils.getJsonString(state, "instance");
            }
            if(StringUtils2.equalsSafe(s, "button")) {
                // last_updated is either a number of seconds or an ISO-8601 timestamp
                double d = property.optDouble("last_updated", 0.0);
                // A numeric value is taken as seconds, so 12.5 becomes 12500. The abs check
                // rejects infinities, and d > 0.0 rejects zero, negatives and NaN.
                if(Math.abs(d) <= Double.MAX_VALUE && d > 0.0) {
                    return (long)(d * 1000.0);
                }
                // A non-numeric value makes optDouble return 0.0, so an ISO-8601 string reaches
                // this path; a parse failure gives 0.
                String lastUpdated = DeviceJsonUtils.getJsonString(property, "last_updated");
                if(!(StringUtils.isNullOrEmpty(lastUpdated))) {
                    Object result;
                    try {
                        result = Instant.parse(lastUpdated).toEpochMilli();
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    return result instanceof Failure ? 0L : ((Number)result).longValue();
                }
            }
        }
        return 0L;
    }

    /**
     * Accepts the command if it equals the target's primary command or appears in any list among
     * the controls values. With empty controls, or no match, it goes to Checks.failRequirement.
     */
    public static Pair2 buildActionIfSupported(YandexTarget yandexTarget, YandexCommand yandexCommand) throws JSONException {
        if(yandexCommand.equals(yandexTarget.primary)) {
            return DeviceJsonUtils.buildActionPayload(yandexTarget, yandexCommand);
        }
        Collection collection = yandexTarget.controls.values();
        if(collection == null || !collection.isEmpty()) {
            Iterator iterator = collection.iterator();
            boolean z = false;
            while (iterator.hasNext()) {
                if(((List)iterator.next()).contains(yandexCommand)) {
                    z = true;
                    break;
                }
            }
            if(z) {
                return DeviceJsonUtils.buildActionPayload(yandexTarget, yandexCommand);
            }
            Checks.failRequirement("Failed requirement.");
            return null;
        } else {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
    }

    /**
     * Accepts only an https scheme in any case, with a non-empty host, no user info, no fragment,
     * and either no port (-1) or a port in 1..65535. So a URL with port 0 is rejected. Any
     * exception, including a parse error or a null argument, gives false.
     */
    public static boolean isValidHttpsUrl(String str) {
        Object result;
        try {
            URI uri = new URI(str);
            boolean valid;
            if("https".equalsIgnoreCase(uri.getScheme())) {
                String s = uri.getHost();
                if(s == null || s.length() == 0 || uri.getRawUserInfo() != null || uri.getRawFragment() != null) {
                    valid = false;
                } else {
                    // An explicit port must lie within 1..65535
                    int port = uri.getPort();
                    valid = true;
                    if(port != -1) {
                        int explicitPort = uri.getPort();
                        if(1 > explicitPort || explicitPort >= 65536) {
                            valid = false;
                        }
                    }
                }
            } else {
                valid = false;
            }
            result = valid;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (Boolean)(result instanceof Failure ? Boolean.FALSE : result);
    }

    /**
     * Returns the relative path and body. For a scenario this is "scenarios/<id>/actions" with an
     * empty body. For a group it is "groups/<id>/actions" with {"actions":[capability]}. For a
     * device it is "devices/actions" with that actions object, plus "id", wrapped in a "devices"
     * array. Any other kind goes to Checks.failRequirement.
     */
    public static Pair2 buildActionPayload(YandexTarget yandexTarget, YandexCommand yandexCommand) throws JSONException {
        String id = yandexTarget.id;
        String kind = yandexTarget.kind;
        if(!DeviceJsonUtils.ID_PATTERN.matchesAll(id)) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        if(StringUtils2.equalsSafe(kind, "scenario")) {
            return new Pair2(StringUtils3.join("scenarios/", id, "/actions"), "");
        }
        JSONObject jSONObject = new JSONObject().put("instance", yandexCommand.instance).put("value", yandexCommand.value);
        // "relative" is written only when set, so absolute commands omit the key entirely.
        if(yandexCommand.relative) {
            jSONObject.put("relative", true);
        }
        JSONObject capability = new JSONObject().put("type", "devices.capabilities.".concat(yandexCommand.type)).put("state", ((Object)jSONObject));
        JSONObject actions = new JSONObject().put("actions", new JSONArray().put(((Object)capability)));
        if(StringUtils2.equalsSafe(kind, "group")) {
            return new Pair2(StringUtils3.join("groups/", id, "/actions"), actions.toString());
        }
        if(StringUtils2.equalsSafe(kind, "device")) {
            // Adds the id to the actions object built earlier in this call, which becomes the
            // single device entry.
            return new Pair2("devices/actions", new JSONObject().put("devices", new JSONArray().put(actions.put("id", id))).toString());
        }
        Checks.failRequirement("Failed requirement.");
        return null;
    }
}
