/*
 * Gson serializer that writes a Date as a JSON number of milliseconds since the epoch. Because it
 * is registered as a type adapter, it takes the place of any date format set on the builder.
 */
package com.vallenex.sango.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Written as epoch milliseconds, the form DateDeserializer reads.
        return new JsonPrimitive(src.getTime());
    }
}
