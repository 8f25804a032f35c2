// Stand-in for the Firebase Realtime Database client (not served; its server can't be had): reads
// <url>/<path>.json, url from the system property firebase.database.url (http: or file:), off the
// main thread, and answers a listener once on it unless it was removed. Unset, nothing is called.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.json.JSONTokener
import java.net.URL

class FirebaseDatabase(private val url: String?) {
    fun getReference(path: String) = Query(url?.let { "$it/$path.json" })

    companion object {
        // New on each call, unlike the real getInstance, which returns one shared instance.
        fun getInstance() = FirebaseDatabase(System.getProperty("firebase.database.url"))
    }
}

class Query(private val url: String?) {
    private val listening = mutableSetOf<ValueEventListener>()

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        listening.add(listener)
        if (url != null) {
            Thread {
                val mainThread = Handler(Looper.getMainLooper())
                try {
                    val json = JSONTokener(URL(url).readText()).nextValue()
                    mainThread.post { if (listener in listening) listener.onDataChange(DataSnapshot(json)) }
                } catch (e: Exception) {
                    mainThread.post { if (listener in listening) listener.onCancelled(DatabaseError(e.toString())) }
                }
            }.start()
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        listening.remove(listener)
    }
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

/** A JSON value as JSON's own types: Boolean, String, Number, JSONObject; null when missing. */
class DataSnapshot(private val json: Any?) {
    /**
     * Objects come back as JSONObject and whole numbers may be Integer; the real client gives a
     * Map and a Long.
     */
    val value: Any?
        get() = if (json == JSONObject.NULL) null else json

    fun child(path: String) = DataSnapshot((json as? JSONObject)?.opt(path))
}

class DatabaseError(val message: String)
