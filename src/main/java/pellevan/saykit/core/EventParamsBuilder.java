/*
 * Builds the JSON parameter string attached to events. buildParams reads the first-start flag,
 * then addCommonParams fills one JsonObject with time, device, locale, memory, play time, config,
 * session and version fields. Last, it nests the caller's map under "hash". Every getter forwards
 * to the AppComponent given to the constructor. The builder casts several providers to concrete
 * classes to read their fields, so the component must supply those exact types. Null values are
 * left out rather than written as JSON null.
 */
package pellevan.saykit.core;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import pellevan.saykit.core.jvm.Duration;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.util.AnyKt;

public final class EventParamsBuilder implements EventParamsSource, BuilderComponents {
    /**
     * All provider lookups, including those made inside addCommonParams, go through this delegate.
     */
    public final BuilderComponents delegate;

    public EventParamsBuilder(AppComponent appComponent) {
        this.delegate = appComponent;
    }

    public static final Unit addHashParams(Map map, JsonObject jsonObject) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Entries with a null value are skipped. Keys and values are cast to String, so a map
            // holding any other type throws ClassCastException.
            if (value == null) {
                continue;
            }
            jsonObject.addProperty(key, value);
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns Unit so that it can serve as the body of the Function1 built in buildParams.
     */
    public static final Unit addCommonParams(EventParamsBuilder builder, boolean firstStart, Map map, JsonObject params) {
        String clientTime = builder.delegate.getCurrentDateTime().getValueWithTimezone();
        if (clientTime != null) {
            params.addProperty("client_time", clientTime);
        }
        // These casts assume concrete provider classes; a provider of another class makes the cast
        // throw ClassCastException.
        String deviceId = ((DeviceIds) builder.delegate.getDeviceIdsProvider()).deviceId;
        if (deviceId != null) {
            params.addProperty("device_id", deviceId);
        }
        String deviceName = ((DeviceInfo) builder.delegate.getDeviceInfoProvider()).name;
        if (deviceName != null) {
            params.addProperty("device_name", deviceName);
        }
        String deviceOs = ((DeviceInfo) builder.delegate.getDeviceInfoProvider()).os;
        if (deviceOs != null) {
            params.addProperty("device_os", deviceOs);
        }
        String edid = ((EdidHolder) builder.delegate.getEdidProvider()).edid;
        if (edid != null) {
            params.addProperty("edid", edid);
        }
        // first_start, graphics_memory, memory, ptime and v are always written; graphics_memory is
        // the constant 0.
        params.addProperty("first_start", Boolean.valueOf(firstStart));
        params.addProperty("graphics_memory", Integer.valueOf(0));
        String idfa = ((AdvertisingInfo) builder.delegate.getAdvertisingInfoProvider()).idfa;
        if (idfa != null) {
            params.addProperty("idfa", idfa);
        }
        String lng = ((LocaleInfo) builder.delegate.getLocaleInfoProvider()).current.language;
        if (lng != null) {
            params.addProperty("lng", lng);
        }
        // Total RAM in megabytes.
        params.addProperty("memory",
                Integer.valueOf((int) (((SystemInfoWrapper) builder.delegate.getSystemInfoProvider()).source.getSystemInfo().calculateRam().getTotal() / 1048576)));
        PlayingTimeTracker tracker = (PlayingTimeTracker) builder.delegate.getPlayTimeSource();
        long accumulatedTime;
        // The update and the read run in one block on the tracker's monitor. They therefore cannot
        // interleave with other code that also synchronizes on the tracker.
        synchronized (tracker) {
            tracker.update();
            accumulatedTime = tracker.accumulatedTime;
        }
        // Play time is sent in whole seconds, truncated, so 90.9 seconds becomes 90.
        params.addProperty("ptime", Long.valueOf(Duration.getInWholeSeconds_impl(accumulatedTime)));
        // The config value goes under the saykit key only when getAsString gives a non-null
        // string.
        String asString = AnyKt.getAsString(builder.delegate.getConfigProvider().value);
        if (asString != null) {
            params.addProperty("saykit", asString);
        }
        String sessionId = ((SessionIdHolder) builder.delegate.getSessionIdSource()).getSessionId();
        if (sessionId != null) {
            params.addProperty("session_id", sessionId);
        }
        params.addProperty("v", Integer.valueOf(1));
        String name = builder.delegate.getAppInfo().getVersion().getName();
        if (name != null) {
            params.addProperty("version", name);
        }
        // The install referrer is looked up only on a first start; other starts never include it.
        if (firstStart) {
            String installReferrer = ((InstallReferrerManager) builder.delegate.getInstallReferrerProvider()).getInstallReferrer();
            if (installReferrer != null) {
                params.addProperty("install_referrer", installReferrer);
            }
        }
        Function1 function = (Function1<JsonObject, Unit>) hashObject -> addHashParams(map, hashObject);
        JsonObject jsonObject = new JsonObject();
        function.invoke(jsonObject);
        // hash is added only when at least one map entry had a non-null value. For example, {a=x,
        // b=null} yields "hash":{"a":"x"}, while an empty or all-null map leaves hash out.
        if (jsonObject.size() != 0) {
            params.add("hash", jsonObject);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final InstallReferrerProvider getInstallReferrerProvider() {
        return delegate.getInstallReferrerProvider();
    }

    public final String buildParams(Map map) {
        // The first-start flag is read once and captured by the lambda, so every field in a single
        // build sees the same value.
        boolean firstStart = ((FirstStartState) delegate.getFirstStartSource()).isFirstStart;
        Function1 function = (Function1<JsonObject, Unit>) params -> addCommonParams(this, firstStart, map, params);
        JsonObject jsonObject = new JsonObject();
        function.invoke(jsonObject);
        return jsonObject.toString();
    }

    @Override
    public final AppInfo getAppInfo() {
        return delegate.getAppInfo();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return delegate.getCurrentDateTime();
    }

    @Override
    public final FirstStartSource getFirstStartSource() {
        return delegate.getFirstStartSource();
    }

    @Override
    public final DeviceIdsProvider getDeviceIdsProvider() {
        return delegate.getDeviceIdsProvider();
    }

    @Override
    public final AdvertisingInfoProvider getAdvertisingInfoProvider() {
        return delegate.getAdvertisingInfoProvider();
    }

    @Override
    public final ConfigProviderImpl getConfigProvider() {
        return delegate.getConfigProvider();
    }

    @Override
    public final EdidProvider getEdidProvider() {
        return delegate.getEdidProvider();
    }

    @Override
    public final PlayTimeSource getPlayTimeSource() {
        return delegate.getPlayTimeSource();
    }

    @Override
    public final DeviceInfoProvider getDeviceInfoProvider() {
        return delegate.getDeviceInfoProvider();
    }

    @Override
    public final LocaleInfoProvider getLocaleInfoProvider() {
        return delegate.getLocaleInfoProvider();
    }

    @Override
    public final SessionIdSource getSessionIdSource() {
        return delegate.getSessionIdSource();
    }

    @Override
    public final SystemInfoProvider getSystemInfoProvider() {
        return delegate.getSystemInfoProvider();
    }
}
