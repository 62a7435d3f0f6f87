package baid.gcba.com.loginbaid;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This is the class to parse {@link Date} to WS json format (String)
 */
class DateSerializer implements JsonSerializer {

    /**
     * The raw JsonSerializer type means src arrives as Object. Registering this for any type other
     * than Date fails with a ClassCastException here.
     */
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the date as a JSON string in the same ISO 8601 form that DateDeserializer reads
        // back.
        return new JsonPrimitive(((Date)src).asISO8601());
    }

    /**
     * Package-private, like DateDeserializer.
     */
    DateSerializer() {
    }
}
