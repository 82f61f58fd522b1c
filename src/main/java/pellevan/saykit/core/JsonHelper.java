package pellevan.saykit.core;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/** The Java name ConfigJsonCodec gives {@link JsonUtils}; it forwards to it. */
public final class JsonHelper {
    public static final int initToken = 0;

    public static <T> T fromJson(JsonElement json, Type type) {
        return JsonUtils.fromJson(json, type);
    }
}
