// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served here).
// The database is read from the JSON file firebase-database.json (Realtime Database export form) in the
// files folder of the context given to FirebaseApp.initializeApp. Nothing is written.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {

    /** Name of the stand-in's database file in the files folder. */
    static final String FILE_NAME = "firebase-database.json";

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final File file;

    private FirebaseDatabase(FirebaseApp app, File file) {
        this.app = app;
        this.file = file;
    }

    /** The database of the current default app. Throws IllegalStateException when FirebaseApp.initializeApp was not called. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            File filesDir = app.getApplicationContext().getFilesDir();
            instance = new FirebaseDatabase(app, new File(filesDir, FILE_NAME));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, Collections.emptyList());
    }
}
