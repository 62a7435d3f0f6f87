package baid.gcba.com.loginbaid;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * This is the class to deserialize a String to {@link Date} WS JSON format.
 */
class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Gson calls this for each JSON value bound to Date. With Gson's default null handling, a JSON
     * null gives a null Date and never reaches this method.
     */
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The value must be a JSON string in ISO 8601 form. getAsString fails on an object or
        // array value.
        return Date.fromISO8601(json.getAsString());
    }

    /**
     * Package-private, so only code in this package can build and register it.
     */
    DateDeserializer() {
    }
}
