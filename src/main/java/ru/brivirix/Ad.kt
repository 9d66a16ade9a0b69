package ru.brivirix

/**
 * Объявление в ленте.
 *   kind — тип объявления
 *   animal — кто (вид животного)
 *   name — кличка/имя
 *   breed — порода/описание (свободный текст)
 *   color — окрас
 *   district — район/округ
 *   seenOn — дата, когда животное видели последний раз
 *   lat, lon — координаты (число или null)
 *   photo — фото (опционально)
 */
data class Ad(
    val kind: String,
    val animal: String,
    val name: String,
    val breed: String,
    val color: String,
    val district: String,
    val seenOn: String,
    val lat: Double?,
    val lon: Double?,
    val id: Long = 0L,
    val number: String = "",
    val sex: String = "",
    val note: String = "",
    val phone: String = "",
    val photo: String = "",
    val status: String = "open",
    val local: Boolean = false
) {
    /** Номер обращения на экран: DOG_123 → № 123, иначе id или номер как есть. */
    fun numberLabel(): String = when {
        // The DOG_ prefix is checked before id, so "DOG_123" shows as "№ 123" even when id is set.
        number.startsWith("DOG_") -> "№ " + number.removePrefix("DOG_")
        // An id of zero, the default, counts as unset and falls through to the raw number.
        id > 0 -> "№ $id"
        number.isNotBlank() -> "№ $number"
        else -> ""
    }

    /**
     * Example: breed " Лабрадор " with a blank name gives "Лабрадор — Без клички"; breed "—" gives
     * only the name.
     */
    fun titleOf(): String =
        // Пустую породу или «—» не показываем: берём породу, если она задана, иначе кличку.
        if (breed.trim().isNotBlank() && breed.trim() != "—")
            "${breed.trim()} — ${name.ifBlank { "Без клички" }}"
        else name.ifBlank { "Без клички" }
}
