/*
 * Checks that each home button starts the right screen with the right extra. It also checks that
 * the home list shows the pack as label plus title.
 */
package ru.brivirix

import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun homeOpensEachScreenAndListsThePack() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = listOf(R.id.lostButton, R.id.foundButton, R.id.dogCatalog, R.id.catCatalog).map { button ->
            home.findViewById<TextView>(button).performClick()
            val next = shadowOf(home).nextStartedActivity
            // Each started intent carries either kind or animal. The test reports whichever is
            // present, with the target class name.
            val key = if (next.hasExtra("kind")) "kind" else "animal"
            "$key=${next.getStringExtra(key)} ${next.component!!.shortClassName.removePrefix(".")}"
        }
        assertEquals(listOf(
            "kind=lost AddActivity", "kind=found AddActivity",
            "animal=dog CatalogActivity", "animal=cat CatalogActivity"
        ), opened)
        // Lines with no breed prefix belong to ads that give no breed.
        assertEquals(
            "№ 101  Лабрадор — Граф\n№ 102  Без клички\n№ 103  Британская — Муся\n№ 104  Без клички",
            home.findViewById<TextView>(R.id.listBox).text.toString()
        )
    }
}
