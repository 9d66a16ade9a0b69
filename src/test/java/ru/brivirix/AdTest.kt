/*
 * Checks which field the number label comes from, and when the breed appears in the title.
 */
package ru.brivirix

import org.junit.Assert.assertEquals
import org.junit.Test

class AdTest {
    /**
     * The breed is padded with spaces, and the title test expects it trimmed.
     */
    private val ad = Ad("lost", "Собака", "", " Лабрадор ", "Рыжий", "Арбат", "2026-12-01", null, null)

    @Test
    fun numberLabelPrefersDogNumberThenIdThenNumber() {
        assertEquals("№ 123", ad.copy(id = 5, number = "DOG_123").numberLabel())
        assertEquals("№ 7", ad.copy(id = 7, number = "x").numberLabel())
        assertEquals("№ 55", ad.copy(number = "55").numberLabel())
        assertEquals("", ad.numberLabel())
    }

    @Test
    fun titleShowsBreedOnlyWhenGiven() {
        assertEquals("Лабрадор — Без клички", ad.titleOf())
        assertEquals("Граф", ad.copy(breed = "—", name = "Граф").titleOf())
    }
}
