/*
 * Gson adapter that maps PolicyOption subtypes to and from the strings "always", "off" and "skip".
 * Serialization picks the string by the option's subtype, and deserialization builds a fresh
 * option instance from the string.
 */
package pellevan.saykit.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.NoWhenBranchMatchedException;

public final class PolicyTypeAdapter implements JsonDeserializer<PolicyOption>, JsonSerializer<PolicyOption> {
    @Override
    public JsonElement serialize(PolicyOption src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof AlwaysOption)
            return new JsonPrimitive("always");
        if (src instanceof OffOption)
            return new JsonPrimitive("off");
        if (src instanceof SkipOption)
            return new JsonPrimitive("skip");
        // Any other PolicyOption subtype makes serialization throw this exception instead of
        // writing a value.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public PolicyOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String asString = json.getAsString();
        if (asString != null) {
            // Switches on the string's hash first, then confirms with equals, so a different
            // string that happens to share a hash still falls through to null.
            int hashCode = asString.hashCode();
            if (hashCode != -1414557169) {
                if (hashCode != 109935) {
                    if (hashCode == 3532159 && asString.equals("skip")) {
                        return new SkipOption();
                    }
                } else if (asString.equals("off")) {
                    return new OffOption();
                }
            } else if (asString.equals("always")) {
                return new AlwaysOption();
            }
        }
        // Unrecognised strings, for example "Always" with a capital letter, yield null rather than
        // an error.
        return null;
    }
}
