// Stand-in for the Firebase Realtime Database client: the value at a path when it was read.
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        // A value of another type gives null here, unlike Firebase, which converts it where it can
        // or throws DatabaseException.
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
