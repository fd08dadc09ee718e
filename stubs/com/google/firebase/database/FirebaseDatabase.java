// Stand-in for the Firebase Realtime Database client, whose server can't be had here: one
// in-memory database for the process, each path holding its own value. Values are changed
// with DatabaseReference.setValue, the console's part; listeners hear of them on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(ref.path);
        if (list == null) listeners.put(ref.path, list = new ArrayList<>());
        list.add(listener);
        tell(listener, ref);
    }

    void unlisten(DatabaseReference ref, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(ref.path);
        if (list != null) list.remove(listener);
    }

    void set(DatabaseReference ref, Object value) {
        values.put(ref.path, value);
        List<ValueEventListener> list = listeners.get(ref.path);
        // Only listeners on this exact path are told. Firebase also tells listeners on its
        // ancestor paths, such as the root.
        if (list != null) for (ValueEventListener listener : list) tell(listener, ref);
    }

    private void tell(final ValueEventListener listener, final DatabaseReference ref) {
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), values.get(ref.path));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // A listener removed since is told nothing more.
                if (listeners.get(ref.path).contains(listener)) listener.onDataChange(snapshot);
            }
        });
    }
}
