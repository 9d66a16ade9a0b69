/*
 * Home screen. Four buttons each start either the add form or the breed catalogue, with one extra:
 * "kind" set to lost or found, or "animal" set to dog or cat. Below them, the built-in pack of ads
 * is listed, one per line, as number label then title.
 */
package ru.brivirix

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/** Главный экран: кнопки «потерялся»/«нашёлся», каталоги пород и прошитая пачка объявлений. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        open(R.id.lostButton, AddActivity::class.java, "kind", "lost")
        open(R.id.foundButton, AddActivity::class.java, "kind", "found")
        open(R.id.dogCatalog, CatalogActivity::class.java, "animal", "dog")
        open(R.id.catCatalog, CatalogActivity::class.java, "animal", "cat")
        findViewById<TextView>(R.id.listBox).text =
            Pack.locals(this).joinToString("\n") { "${it.numberLabel()}  ${it.titleOf()}" }
    }

    /**
     * The view is looked up as a TextView, so any clickable text view can be wired this way. Each
     * click starts a new activity.
     */
    private fun open(button: Int, screen: Class<*>, key: String, value: String) {
        findViewById<TextView>(button).setOnClickListener {
            startActivity(Intent(this, screen).putExtra(key, value))
        }
    }
}
