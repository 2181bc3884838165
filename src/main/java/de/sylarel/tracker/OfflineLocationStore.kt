/*
 * Buffers location fixes in a local SQLite table so they can be sent later. insertPoint appends
 * one row per fix, getQueuedBatch reads up to the 50 oldest rows as JSON objects paired with their
 * row ids, and deletePoints removes rows by id. Callers are expected to read a batch, pass it on,
 * then delete the returned ids. Rows that are read but not deleted come back in the next batch.
 */
package de.sylarel.tracker

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

class OfflineLocationStore(context: Context) : SQLiteOpenHelper(
    context,
    "offline_points.db",
    null,
    1
) {
    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT ids only grow, so ordering by id returns points in insertion order. The
        // nullable columns match the nullable parameters of insertPoint.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS queued_points (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                session_id TEXT NOT NULL,
                lat REAL NOT NULL,
                lon REAL NOT NULL,
                altitude REAL,
                speed REAL,
                accuracy REAL,
                bearing REAL,
                battery INTEGER,
                timestamp TEXT NOT NULL
            )
        """)
    }

    /**
     * Any version change drops the table, discarding every queued point still in it, then
     * recreates the table empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS queued_points")
        onCreate(db)
    }

    fun insertPoint(
        sessionId: String,
        lat: Double,
        lon: Double,
        altitude: Double?,
        speed: Float,
        accuracy: Float?,
        bearing: Float?,
        battery: Int?,
        timestamp: String
    ) {
        // Nullable arguments passed as null are stored as SQL NULL, which getQueuedBatch checks in
        // order to leave those keys out.
        val db = writableDatabase
        val values = ContentValues().apply {
            put("session_id", sessionId)
            put("lat", lat)
            put("lon", lon)
            put("altitude", altitude)
            put("speed", speed)
            put("accuracy", accuracy)
            put("bearing", bearing)
            put("battery", battery)
            put("timestamp", timestamp)
        }
        db.insert("queued_points", null, values)
    }

    fun getQueuedBatch(): List<Pair<Long, JSONObject>> {
        val list = mutableListOf<Pair<Long, JSONObject>>()
        // Reads oldest first, capped at 50 rows per call. For example, with 120 queued rows, three
        // read-and-delete rounds of 50, 50 and 20 empty the table.
        val cursor = readableDatabase.rawQuery("SELECT * FROM queued_points ORDER BY id ASC LIMIT 50", null)
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                val json = JSONObject().apply {
                    put("session_id", cursor.getString(cursor.getColumnIndexOrThrow("session_id")))
                    put("lat", cursor.getDouble(cursor.getColumnIndexOrThrow("lat")))
                    put("lon", cursor.getDouble(cursor.getColumnIndexOrThrow("lon")))
                    // Null altitude, accuracy, bearing and battery columns are omitted from the
                    // JSON rather than written as JSON null.
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("altitude"))) {
                        put("altitude", cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")))
                    }
                    put("speed", cursor.getDouble(cursor.getColumnIndexOrThrow("speed")))
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("accuracy"))) {
                        put("accuracy", cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")))
                    }
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("bearing"))) {
                        put("bearing", cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")))
                    }
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow("battery"))) {
                        // The battery column is emitted under the key battery_level, unlike the
                        // other columns, which keep their names.
                        put("battery_level", cursor.getInt(cursor.getColumnIndexOrThrow("battery")))
                    }
                    put("timestamp", cursor.getString(cursor.getColumnIndexOrThrow("timestamp")))
                }
                list.add(Pair(id, json))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    fun deletePoints(ids: List<Long>) {
        // An empty list returns early, because "IN ()" is not valid SQL.
        if (ids.isEmpty()) return
        val db = writableDatabase
        // Ids are Long values, so the list holds only numbers and commas. For example, [3, 4, 7]
        // becomes "IN (3,4,7)".
        val idList = ids.joinToString(",")
        db.execSQL("DELETE FROM queued_points WHERE id IN ($idList)")
    }
}
