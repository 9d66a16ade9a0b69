/*
 * Shows a catalog of dog or cat breeds as a grid of square image tiles, two per row. A worker
 * thread loads the breeds and their bitmaps, and the rows are then added on the UI thread. For
 * cats the rows are added twice, and the spin runnable scrolls the reel every 16 ms. When the
 * scroll passes the first copy, spin jumps back by half the track height, so the scroll looks
 * endless. A touch pauses the scroll, and so does an open breed dialog; onDestroy stops the loop
 * and the worker.
 */
package ru.brivirix

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.util.concurrent.Executors

class CatalogActivity : AppCompatActivity() {
    /**
     * One worker thread loads the breed list and its bitmaps off the main thread. It is shut down
     * in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var reel: ScrollView
    private lateinit var track: LinearLayout
    /**
     * autoSpin stops the loop and turns off the touch handling when false. paused only holds the
     * scroll still while the loop keeps reposting.
     */
    private var autoSpin = false
    private var paused = false

    private val spin = object : Runnable {
        override fun run() {
            // Example: with two copies of a 2000 px track, half is 2000. When scrollY reaches
            // 2003, it moves back to 3 in the first copy, which looks the same, so the jump cannot
            // be seen.
            if (autoSpin && !paused && track.height > reel.height) {
                reel.scrollBy(0, dp(2))
                val half = track.height / 2
                if (half > 0 && reel.scrollY >= half) reel.scrollTo(0, reel.scrollY - half)
            }
            // The runnable reposts while autoSpin holds, even when paused or when the content is
            // short. This lets scrolling resume without posting it again.
            if (autoSpin) handler.postDelayed(this, 16)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)
        findViewById<TextView>(R.id.catalogHome).setOnClickListener { finish() }
        reel = findViewById(R.id.catalogReel)
        track = findViewById(R.id.catalogTrack)
        // Any extra other than "cat" gives the dog catalog, and so does a missing extra.
        val dog = intent.getStringExtra("animal") != "cat"
        autoSpin = !dog             // авто-прокрутка только для каталога пород кошек
        // Returning false leaves the gesture to the ScrollView. A press pauses the scroll, and a
        // release schedules the resume 1200 ms later.
        reel.setOnTouchListener { _, event ->
            if (!autoSpin) return@setOnTouchListener false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> paused = true
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    handler.postDelayed({ paused = false }, 1200)
            }
            false                   // прокрутка остаётся нативной
        }
        // post waits until the reel has been measured. Each row is a third of the viewport, so
        // three rows show. Example: width 1080 at density 3 gives (1080 - 72) / 2 = 504 px per
        // cell.
        reel.post {
            val rowHeight = reel.height / 3
            val cellWidth = (reel.width - dp(24)) / 2   // по 2 ячейки в ряд
            executor.execute {
                // Each breed is paired with its bitmap, decoded by Photos.show on the worker
                // thread.
                val tiles = BreedBook.load(this, dog).map { it to Photos.show(this, it.photo, 700) }
                runOnUiThread {
                    rowsOf(tiles, rowHeight, cellWidth).forEach { track.addView(it) }
                    if (autoSpin) {
                        // The second copy is what lets spin wrap by half the track height.
                        rowsOf(tiles, rowHeight, cellWidth).forEach { track.addView(it) } // двойной трек для бесшовной прокрутки
                        handler.post(spin)
                    }
                }
            }
        }
    }

    /**
     * i is shared across the repeat, so each row takes the next two tiles. With an odd count, an
     * empty weighted FrameLayout keeps the last tile at half width. An empty list gives no rows.
     */
    private fun rowsOf(
        tiles: List<Pair<Breed, Bitmap>>,
        rowHeight: Int,
        cellWidth: Int
    ): List<LinearLayout> {
        val rows = mutableListOf<LinearLayout>()
        var i = 0
        while (i < tiles.size) {
            rows += LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rowHeight
                )
                repeat(2) {
                    if (i < tiles.size) {
                        val (breed, bitmap) = tiles[i]
                        addView(iconButton(breed, bitmap, cellWidth, rowHeight))
                        i++
                    } else addView(FrameLayout(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1f
                        )
                    })
                }
            }
        }
        return rows
    }

    private fun iconButton(breed: Breed, bitmap: Bitmap, cellWidth: Int, rowHeight: Int): FrameLayout {
        // The square fits the smaller of cell width and row height, less 12 dp. Example: a 504 px
        // cell and 600 px row at density 3 give 504 - 36 = 468 px.
        val side = minOf(cellWidth, rowHeight) - dp(12)
        return FrameLayout(this).apply {
            // Zero width with weight 1 splits the row evenly between its two cells.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            val button = ImageButton(context).apply {
                setImageBitmap(bitmap)
                scaleType = ImageView.ScaleType.FIT_CENTER
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, R.color.card))
                    cornerRadius = dp(16).toFloat()
                }
                layoutParams = FrameLayout.LayoutParams(side, side, Gravity.CENTER)
                setPadding(dp(6), dp(6), dp(6), dp(6))
                contentDescription = breed.name
                setOnClickListener { showBreed(breed) }
            }
            addView(button)
        }
    }

    /**
     * Pausing stops the reel from moving behind the dialog. Both the button and a cancel clear the
     * pause. The large photo is decoded here, on the main thread.
     */
    private fun showBreed(breed: Breed) {
        paused = true
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(16), dp(12), dp(16), dp(8))
            addView(ImageView(context).apply {                  // фото породы
                setImageBitmap(Photos.show(context, breed.photo, 900))
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            })
            addView(TextView(context).apply {                   // описание породы
                text = breed.about
                setTextColor(ContextCompat.getColor(context, R.color.ink))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setPadding(0, dp(12), 0, 0)
            })
            addView(TextView(context).apply {                   // отдельной строкой — окрас
                text = breed.color
                setTextColor(ContextCompat.getColor(context, R.color.muted))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(0, dp(8), 0, 0)
            })
        }
        AlertDialog.Builder(this)
            .setTitle(breed.name)
            .setView(box)
            .setPositiveButton(R.string.home) { _, _ -> paused = false }
            .setOnCancelListener { paused = false }
            .show()
    }

    override fun onDestroy() {
        // Clearing autoSpin stops spin from reposting. removeCallbacksAndMessages drops any
        // pending spin tick and delayed resume; the worker thread is shut down.
        autoSpin = false
        handler.removeCallbacksAndMessages(null)
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Converts dp to pixels and truncates; at density 3, dp(2) is 6 px.
     */
    private fun dp(value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
    ).toInt()
}
