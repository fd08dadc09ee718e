// Stand-in for the Firebase Realtime Database client: the in-memory store never cancels a listener.
package com.google.firebase.database;

/**
 * Empty here, whereas Firebase's DatabaseError carries a code and a message.
 */
public class DatabaseError {
}
