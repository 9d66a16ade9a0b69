/*
 * Builds the dog or cat catalog from app assets. Each .jpg or .jpeg in the species folder becomes
 * a Breed named after its file. Its description and colour are looked up in two text files. lines
 * turns those files into maps keyed by normalized name, and find matches names through the same
 * norm. Fallback messages fill any gaps.
 */
package ru.brivirix

import android.content.Context

object BreedBook {
    fun load(context: Context, dog: Boolean): List<Breed> {
        val folder = if (dog) "catalog/dog" else "catalog/cat"
        val about = lines(context, if (dog) "catalog/dog-briefly.txt" else "catalog/cat-briefly.txt")
        val color = lines(context, if (dog) "catalog/dog-color.txt" else "catalog/cat-color.txt")
        // Sorting fixes the list order by file name; a missing folder gives an empty list.
        val files = context.assets.list(folder)?.sorted().orEmpty()
        return files.filter { it.endsWith(".jpg", true) || it.endsWith(".jpeg", true) }.map {
            val name = it.substringBeforeLast('.').trim()
            Breed(
                name = name,
                photo = "$folder/$it",
                about = find(about, name) ?: "Краткого описания в справочнике нет.",
                color = find(color, name) ?: "Окрас в справочнике не найден."
            )
        }
    }

    private fun lines(context: Context, path: String): Map<String, String> {
        // An unreadable file becomes empty text, so every breed in that list gets the fallback
        // message.
        val text = runCatching {
            context.assets.open(path).bufferedReader().use { it.readText() }
        }.getOrDefault("")
        return buildMap {
            text.lineSequence().forEach { raw ->
                val line = raw.trim().removePrefix("*").trim()
                if (line.isNotEmpty()) {
                    // norm runs on the whole line, so the value is lowercased too. Any dash
                    // variant becomes "-". For example, "* Beagle – Friendly." gives key "beagle"
                    // and value "friendly". Lines without " - " are skipped.
                    val parts = norm(line).split(" - ", limit = 2)
                    if (parts.size == 2) put(parts[0], parts[1].trim())
                }
            }
        }
    }

    // Exact key first, then the first entry whose key is a prefix of the name or vice versa
    private fun find(source: Map<String, String>, name: String): String? {
        val key = norm(name)
        return source[key] ?: source.entries.firstOrNull { (title, _) ->
            title == key || title.startsWith(key) || key.startsWith(title)
        }?.value
    }

    private fun norm(value: String) = value
        .lowercase()
        .replace('\u00a0', ' ')
        .replace(Regex("""[‐‑‒–—−]"""), "-")
        .replace(Regex("""\s+"""), " ")
        .trim()
        .trim('.')
}
