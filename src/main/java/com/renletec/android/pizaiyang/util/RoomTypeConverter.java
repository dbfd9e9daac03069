/*
 * Room type converters that store a List<String> as JSON text through one shared Gson instance. A
 * null column reads back as an empty immutable list.
 */
package com.renletec.android.pizaiyang.util;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class RoomTypeConverter {
    static Gson gson = new Gson();

    @TypeConverter
    public static List<String> stringToSomeObjectList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        // The TypeToken subclass keeps the List<String> element type, which erasure would
        // otherwise lose.
        Type listType = new TypeToken<List<String>>() {}.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public static String someObjectListToString(List<String> someObjects) {
        return gson.toJson(someObjects);
    }

}
