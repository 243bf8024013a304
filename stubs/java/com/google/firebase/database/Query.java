// Stand-in for Firebase Realtime Database's Query: reads the subtree at its path from the database file
// (see FirebaseDatabase) and answers on the main thread: onDataChange with a DataSnapshot, or
// onCancelled when the file is missing or is not JSON. One answer per listener; no live updates.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Query {

    final File file;
    final List<String> path;
    private final boolean orderByKey;

    Query(File file, List<String> path, boolean orderByKey) {
        this.file = file;
        this.path = path;
        this.orderByKey = orderByKey;
    }

    /** Children in Realtime Database key order: 32-bit integer keys first, numerically, then the rest. */
    public Query orderByKey() {
        return new Query(file, path, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(listener));
        return listener;
    }

    private void deliver(ValueEventListener listener) {
        Object node;
        try {
            node = new JSONObject(readFile());
        } catch (IOException | JSONException e) {
            listener.onCancelled(new DatabaseError(DatabaseError.UNAVAILABLE,
                    "Cannot read the database file " + file + ": " + e.getMessage()));
            return;
        }
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        listener.onDataChange(new DataSnapshot(node, orderByKey));
    }

    private String readFile() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
