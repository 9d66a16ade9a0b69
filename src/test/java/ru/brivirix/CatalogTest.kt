/*
 * Robolectric tests for the breed catalogue. They cover the dog layout and its breed dialog, and
 * BreedBook's breed texts. They also cover the cat reel, which scrolls on its own, holds still
 * while touched or while a dialog is open, and then resumes. open waits for the track to fill
 * because the tiles arrive asynchronously. later moves the main looper's clock forward.
 */
package ru.brivirix

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    @Test
    fun dogCatalogShowsTwoTilesARowAndABreedsDialog() {
        val track = open("dog").findViewById<LinearLayout>(R.id.catalogTrack)
        // The track has two rows for three tiles, at two tiles per row.
        assertEquals(2, track.childCount)
        // Tiles are gathered from every nested view in each row. Only image buttons are kept, in
        // layout order.
        val tiles = (0 until track.childCount).flatMap { row -> children(track.getChildAt(row) as ViewGroup) }
            .filterIsInstance<ImageButton>()
        assertEquals(listOf("Лабрадор", "Мопс", "Немецкая овчарка"), tiles.map { it.contentDescription })
        tiles[2].performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Немецкая овчарка", shadowOf(dialog).title)
        val texts = children(dialog.window!!.decorView as ViewGroup).filterIsInstance<TextView>().map { it.text.toString() }
        // A breed that has no colour entry shows a not-found line in place of its colour.
        assertTrue(texts.containsAll(listOf("умная служебная собака, легко учится", "Окрас в справочнике не найден.")))
    }

    @Test
    fun catCatalogDoublesItsTrackAndSpinsUntilTouched() {
        val cats = open("cat")
        val reel = cats.findViewById<ScrollView>(R.id.catalogReel)
        // The cat track has four rows because its rows are laid out twice.
        assertEquals(4, cats.findViewById<LinearLayout>(R.id.catalogTrack).childCount)
        // Half a second of looper time must move the reel by itself.
        val spun = reel.scrollY.also { later(500) }
        assertTrue(reel.scrollY > spun)
        // Touching down freezes the scroll. Lifting the finger lets it resume.
        touch(reel, MotionEvent.ACTION_DOWN)
        val held = reel.scrollY.also { later(500) }
        assertEquals(held, reel.scrollY)
        touch(reel, MotionEvent.ACTION_UP)
        // A longer wait after release gives the reel time to start again.
        later(1500)
        assertTrue(reel.scrollY != held)
        (cats.findViewById<LinearLayout>(R.id.catalogTrack).getChildAt(0) as ViewGroup).let { row ->
            (row.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        }
        // The tap above opened a breed dialog, and while it is open the reel must stay put.
        // Pressing its positive button starts the reel again.
        val shown = reel.scrollY.also { later(500) }
        assertEquals(shown, reel.scrollY)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        later(500)
        assertTrue(reel.scrollY != shown)
    }

    @Test
    fun breedTextsMatchDashVariantsAndNamePrefixes() {
        // Each dog breed is mapped to its description and colour, so checks can look it up by
        // name.
        val dogs = BreedBook.load(RuntimeEnvironment.getApplication(), dog = true).associate { it.name to (it.about to it.color) }
        assertEquals("добрый и общительный пёс, любит воду и детей" to "палевый, чёрный или шоколадный", dogs["Лабрадор"])
        assertEquals("маленький компаньон с короткой мордой и складками на лбу" to "палевый с чёрной маской или чёрный", dogs["Мопс"])
        // The third cat entry's photo is an asset path under catalog/cat.
        assertEquals("catalog/cat/Сфинкс.jpg", BreedBook.load(RuntimeEnvironment.getApplication(), dog = false)[2].photo)
    }

    private fun open(animal: String): CatalogActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CatalogActivity::class.java).putExtra("animal", animal)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
        AddActivityTest.waitFor { catalog.findViewById<LinearLayout>(R.id.catalogTrack).childCount > 0 }
        return catalog
    }

    /**
     * idleFor moves the paused looper clock forward and runs whatever falls due. Timed scroll
     * steps happen without any real waiting.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same, at point 10,10. The event goes through normal
        // dispatch, so the reel's touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
    }

    /**
     * Depth-first list of all descendants, with each group listed before its own children.
     */
    private fun children(group: ViewGroup): List<View> =
        (0 until group.childCount).map { group.getChildAt(it) }.flatMap { if (it is ViewGroup) listOf(it) + children(it) else listOf(it) }
}
