package ru.brivirix

import android.content.Context

import java.io.File

import org.json.JSONArray

/** Пачка объявлений: из прошитого ads.json или с сервера, с решениями админа. */
object Pack {

    /**
     * Прошитые объявления: решения админа (правки/скрытие)
     * уже наложены и скрытые выброшены.
     */
    fun locals(context: Context): List<Ad> {
        // "number", "lat" and "lon" are required, and getString/getDouble throw if they are
        // missing. Optional fields default to "" via optString.
        val admin = AdminStore(context)
        return context.assets.open("ads.json").bufferedReader().use { it.readText() }
            .let { JSONArray(it) }.let { json ->
                (0 until json.length()).map { i ->
                    json.getJSONObject(i).let { o ->
                        val number = o.getString("number")
                        Ad(
                            kind = o.getString("kind"),
                            animal = o.getString("animal"),
                            name = o.optString("name"),
                            breed = o.optString("breed"),
                            color = o.optString("color"),
                            district = o.optString("district"),
                            seenOn = o.optString("seen_on"),
                            lat = o.getDouble("lat"),
                            lon = o.getDouble("lon"),
                            id = 0L,
                            number = number,
                            sex = o.optString("sex"),
                            note = o.optString("note"),
                            phone = o.optString("phone"),
                            photo = o.optString("photo"),
                            status = "open",
                            local = true
                        )
                    }
                }.map { admin.apply(it) }.filterNot { admin.isDeleted(it.number) }
            }
    }

    /** Подставить локальное фото, наложить решения админа — и убрать скрытые. */
    fun decorate(context: Context, remote: List<Ad>): List<Ad> {
        val admin = AdminStore(context)
        return remote.map { ad ->
            val photo = File(context.filesDir, "photos/${ad.id}.jpg")
            // A local photo replaces photo only for positive ids when the file exists.
            // Otherwise the ad passes through unchanged.
            val shown = if (ad.id > 0 && photo.exists()) ad.copy(photo = photo.absolutePath) else ad
            admin.apply(shown)
        }.filterNot { admin.isDeleted(it.number) }
    }

}
