/*
 * Gson adapter that stores ResultType as an integer code: the default type as 0 and the numbered
 * subtypes as 1 to 4. Serialization tests the subtypes in turn, and deserialization switches on
 * the integer and creates a new instance.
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

public final class ResultTypeAdapter implements JsonDeserializer<ResultType>, JsonSerializer<ResultType> {
    @Override
    public JsonElement serialize(ResultType src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof DefaultResultType)
            return new JsonPrimitive(0);
        if (src instanceof ResultTypeOne)
            return new JsonPrimitive(1);
        if (src instanceof ResultTypeTwo)
            return new JsonPrimitive(2);
        if (src instanceof ResultTypeFour)
            return new JsonPrimitive(4);
        if (src instanceof ResultTypeThree)
            return new JsonPrimitive(3);
        // An unlisted subtype throws here instead of being written.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public ResultType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        switch (json.getAsInt()) {
            case 0:
            // Codes outside 0 to 4, such as 7 or -1, take the default branch and come back as
            // DefaultResultType, so an unknown code never fails to read.
            default:
                return new DefaultResultType();
            case 1:
                return new ResultTypeOne();
            case 2:
                return new ResultTypeTwo();
            case 3:
                return new ResultTypeThree();
            case 4:
                return new ResultTypeFour();
        }
    }
}
