/*
 * Keeps admin state in one private preferences file: a password and a flag for whether it was
 * changed, a set of deleted ad numbers, and a JSON object of per-ad edits keyed by ad number.
 * Until change succeeds, accept compares against START and mustChange returns true; save stores an
 * ad's fields and apply overlays them on a loaded ad.
 */
package ru.brivirix

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

class AdminStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("admin", Context.MODE_PRIVATE)

    fun accept(password: String) = password == currentPassword()

    fun mustChange() = !prefs.getBoolean("changed", false)

    /**
     * Returns null on success or an error message; checks run on the trimmed text, so "  abcd " is
     * stored as "abcd".
     */
    fun change(next: String): String? {
        val clean = next.trim()
        if (clean.length < 4) return "Пароль короткий. Нужно хотя бы 4 знака."
        if (clean == START) return "Придумайте другой пароль, не тот, что был вначале."
        prefs.edit().putString("password", clean).putBoolean("changed", true).apply()
        return null
    }

    fun isDeleted(number: String) = number in deleted()

    fun delete(number: String) = prefs.edit().putStringSet("deleted", deleted() + number).apply()

    fun apply(ad: Ad): Ad {
        // Absent or blank stored fields keep the ad's value, except note, which may be cleared to
        // empty.
        val item = edits().optJSONObject(ad.number) ?: return ad
        return ad.copy(
            kind = item.optString("kind", ad.kind).ifBlank { ad.kind },
            name = item.optString("name", ad.name).ifBlank { ad.name },
            breed = item.optString("breed", ad.breed).ifBlank { ad.breed },
            color = item.optString("color", ad.color).ifBlank { ad.color },
            district = item.optString("district", ad.district).ifBlank { ad.district },
            sex = item.optString("sex", ad.sex).ifBlank { ad.sex },
            note = item.optString("note", ad.note),
            status = item.optString("status", ad.status).ifBlank { ad.status }
        )
    }

    fun save(ad: Ad) {
        val all = edits()
        all.put(ad.number, JSONObject()
            .put("name", ad.name)
            .put("breed", ad.breed)
            .put("color", ad.color)
            .put("district", ad.district)
            .put("note", ad.note)
            .put("sex", ad.sex)
            .put("kind", ad.kind)
            .put("status", ad.status))
        prefs.edit().putString("edits", all.toString()).apply()
    }

    private fun currentPassword() = prefs.getString("password", START) ?: START

    private fun deleted() = prefs.getStringSet("deleted", emptySet()) ?: emptySet()

    /**
     * Missing or unparsable stored text yields an empty object, so apply leaves ads unchanged and
     * save starts fresh.
     */
    private fun edits() = runCatching { JSONObject(prefs.getString("edits", "{}") ?: "{}") }
        .getOrElse { JSONObject() }

    companion object {
        const val START = "12345678"
    }
}
