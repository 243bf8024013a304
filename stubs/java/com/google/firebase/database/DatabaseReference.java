// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the database file's tree.
package com.google.firebase.database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(File file, List<String> path) {
        super(file, path, false);
    }

    /** path may hold several keys separated by '/'. */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(file, childPath);
    }
}
