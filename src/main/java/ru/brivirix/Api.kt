/*
 * Sends ads to the board server over HTTP. create packs the form fields into JSON, posts them and
 * reads the new id from the JSON reply. uploadPhoto then posts raw JPEG bytes to that id's photo
 * path. Both go through post, which opens a new connection for each call, throws IOException on
 * any status outside 2xx and returns the reply body as text. The base address is read again on
 * every request.
 */
package ru.brivirix

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

import org.json.JSONObject

/**
 * Сервер доски объявлений. The address is the system property "brivirix.server", so a run can
 * point it at the stand-in on this machine (stubs/board_server.py).
 */
object Api {
    /**
     * This is a getter, not a stored value. Each request reads the property again, so setting it
     * after the object exists still redirects traffic.
     */
    private val server get() = System.getProperty("brivirix.server", "http://localhost:8080")

    /** Posts the ad and returns the id that the server gives it. */
    fun create(
        kind: String,
        animal: String,
        name: String,
        breed: String,
        color: String,
        district: String,
        seenOn: LocalDate,
        phone: String,
        note: String,
        lat: Double?,
        lon: Double?,
        sex: String,
    ): Long {
        // Null coordinates become JSON null, so the lat and lon keys are always sent. The date
        // goes out in ISO form, e.g. 2026-12-01.
        val ad = JSONObject()
            .put("kind", kind)
            .put("animal", animal)
            .put("name", name)
            .put("breed", breed)
            .put("color", color)
            .put("district", district)
            .put("seen_on", seenOn.toString())
            .put("phone", phone)
            .put("note", note)
            .put("lat", lat ?: JSONObject.NULL)
            .put("lon", lon ?: JSONObject.NULL)
            .put("sex", sex)
        val answer = post("/ads", "application/json; charset=utf-8", ad.toString().toByteArray())
        // getLong throws when the reply has no numeric id, so create fails rather than returning a
        // wrong number.
        return JSONObject(answer).getLong("id")
    }

    fun uploadPhoto(id: Long, jpeg: ByteArray) {
        post("/ads/$id/photo", "image/jpeg", jpeg)
    }

    private fun post(path: String, type: String, body: ByteArray): String {
        val http = URL(server + path).openConnection() as HttpURLConnection
        try {
            http.requestMethod = "POST"
            http.connectTimeout = 15_000
            http.readTimeout = 30_000
            http.doOutput = true
            http.setRequestProperty("Content-Type", type)
            http.outputStream.use { it.write(body) }
            // The status is checked before reading the body, because inputStream throws on error
            // statuses. This check gives a message that names the code and the path.
            if (http.responseCode !in 200..299) throw IOException("HTTP ${http.responseCode} for $path")
            return http.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs both on success and when the status check or any other step throws.
            http.disconnect()
        }
    }
}
