// Stand-in for firebase-database (com.google.firebase:firebase-database), which no registry here serves.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonArray())
            for (JsonElement element : value.getAsJsonArray()) children.add(new DataSnapshot(element));
        else if (value != null && value.isJsonObject())
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) children.add(new DataSnapshot(entry.getValue()));
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        // Maps with Gson by field names, unlike Firebase, which maps through public getters,
        // setters and fields.
        return value == null ? null : new Gson().fromJson(value, valueType);
    }
}
