/* Stand-in for the Firebase Realtime Database client (not served here): holds the JSON tree of
 * stubs/resources/firebase-database.json and hands a node's value to listeners on the main thread,
 * an object node as a Map, as the real client does. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
