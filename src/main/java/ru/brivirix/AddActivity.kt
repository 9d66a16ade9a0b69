/*
 * Drives a form for posting a lost or found animal listing. The user picks kind, animal, colour,
 * sex, date, place and a photo, and save() checks the fields before send() posts them on a
 * background thread. A place comes either from a tap on a WebView map inside a dialog built on
 * first use, reported through PickBridge, or from a GPS or network fix in askGps(). Both paths end
 * in applyPoint(). The handlers fill lat, lon, photoFile and seenOn, which send() reads later.
 * Calls into the map page wait for pickReady, so a point chosen before the page loads is drawn by
 * dropPickPin() once loading finishes.
 */
package ru.brivirix

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.Executors

class AddActivity : AppCompatActivity() {
    /**
     * Having one thread means sends run one after another, off the main thread; onDestroy shuts it
     * down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Prints two-digit day and month and a four-digit year, separated by dots.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /**
     * Starts as today and changes only through the date picker; send() passes it as it is.
     */
    private var seenOn: LocalDate = LocalDate.now()
    /**
     * Both stay null until applyPoint() runs, so a listing can be sent without a place.
     */
    private var lat: Double? = null
    private var lon: Double? = null
    /**
     * Set only after a picked image was copied to local storage; save() refuses to continue unless
     * this file exists.
     */
    private var photoFile: File? = null
    /**
     * The place text inside the map dialog, null until ensurePickMap() builds the dialog;
     * applyPoint() updates it only when it exists.
     */
    private var pickWhere: TextView? = null

    private var pickDialog: Dialog? = null
    private var pickMap: WebView? = null
    /**
     * Becomes true only in onPageFinished; the page's JavaScript functions can't be called before
     * that.
     */
    private var pickReady = false
    /**
     * A GPS fix counts as the user's own position, so applyPoint() gets gps = true and no toast is
     * shown.
     */
    private val gpsListener = LocationListener { location ->
        runOnUiThread { applyPoint(location.latitude, location.longitude, gps = true) }
    }

    /**
     * GetContent gives a null uri when the user cancels the picker.
     */
    private val pickPhoto = registerForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        val dir = File(filesDir, "picked").apply { mkdirs() }
        // The fixed name means each new pick overwrites the previous copy.
        val dest = File(dir, "last.jpg")
        // use returns the copied byte count, so the elvis branch runs only when the stream can't
        // be opened, and photoFile then stays unchanged.
        contentResolver.openInputStream(uri)?.use { input ->
            dest.outputStream().use { input.copyTo(it) }
        } ?: return@registerForActivityResult
        photoFile = dest
        // The result can be null; the preview then shows no image and the full-size dialog is
        // skipped.
        val small = Photos.show(this, dest.absolutePath, 1200)
        findViewById<ImageView>(R.id.photoView).apply {
            visibility = View.VISIBLE
            setImageBitmap(small)
        }
        // Show the picked photo full-size so the user can check it
        if (small != null) {
            val big = ImageView(this).apply {
                setImageBitmap(small)
                scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
                setPadding(0, 0, 0, 0)
            }
            val bigAlert = AlertDialog.Builder(this)
                .setView(big)
                .setPositiveButton(android.R.string.ok, null)
                .create()
            bigAlert.show()
            // The size is set after show(). The height is 92% of the screen, for example 1840 px
            // on a 2000 px tall display.
            bigAlert.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.92).toInt(),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)

        findViewById<TextView>(R.id.homeButton).setOnClickListener { finish() }
        // A caller can preselect "found" with the "kind" extra; otherwise the layout's default
        // choice stays.
        if (intent.getStringExtra("kind") == "found") {
            findViewById<RadioButton>(R.id.kindFound).isChecked = true
        }
        // The checked-change listener fires only on changes, so the starting state is painted
        // here.
        paintKind()
        findViewById<RadioGroup>(R.id.kindGroup).setOnCheckedChangeListener { _, _ -> paintKind() }

        val animals = listOf("Собака", "Кошка", "Другое")
        val colors = listOf("Рыжий", "Чёрный", "Белый", "Серый", "Пятнистый", "Коричневый")
        val animalSpinner = findViewById<Spinner>(R.id.animalSpinner)
        val other = findViewById<EditText>(R.id.animalOther)
        animalSpinner.adapter = spinner(animals)
        findViewById<Spinner>(R.id.colorSpinner).adapter = spinner(colors)
        animalSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // The displayed text is compared, so these literals must match the ones in save()
                // and sex().
                val what = parent.getItemAtPosition(position).toString()
                other.visibility = if (what == "Другое") View.VISIBLE else View.GONE
                syncSexLabels(what == "Кошка")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        syncSexLabels(false)

        val dateButton = findViewById<TextView>(R.id.dateButton)
        showDate(dateButton)
        dateButton.setOnClickListener {
            // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the +1
            // here and the -1 below; picker month 0 becomes month 1.
            DatePickerDialog(this, { _, year, month, day ->
                seenOn = LocalDate.of(year, month + 1, day)
                showDate(dateButton)
            }, seenOn.year, seenOn.monthValue - 1, seenOn.dayOfMonth).show()
        }

        findViewById<Button>(R.id.whereButton).setOnClickListener { openPickMap() }
        findViewById<Button>(R.id.photoButton).setOnClickListener { pickPhoto.launch("image/*") }
        findViewById<Button>(R.id.saveButton).setOnClickListener { save() }
    }

    private fun showDate(button: TextView) {
        button.text = "Дата: ${seenOn.format(dateFormat)}"
    }

    override fun onDestroy() {
        // The WebView is stopped and destroyed, the dialog dismissed, a pending GPS request removed
        // and the worker thread shut down, so none outlives the activity.
        getSystemService(LocationManager::class.java).removeUpdates(gpsListener)
        executor.shutdown()
        pickMap?.let {
            it.stopLoading()
            it.destroy()
        }
        pickMap = null
        pickDialog?.dismiss()
        pickDialog = null
        super.onDestroy()
    }

    /**
     * Only kindLost is read; any other state is painted as found.
     */
    private fun paintKind() {
        val lost = findViewById<RadioButton>(R.id.kindLost).isChecked
        val color = ContextCompat.getColor(this, if (lost) R.color.red else R.color.green)
        val tint = ColorStateList.valueOf(color)
        val hero = if (lost) R.drawable.bg_hero_lost else R.drawable.bg_hero_found
        findViewById<TextView>(R.id.homeButton).setBackgroundResource(hero)
        findViewById<Button>(R.id.photoButton).backgroundTintList = tint
        findViewById<Button>(R.id.whereButton).backgroundTintList = tint
        findViewById<Button>(R.id.saveButton).backgroundTintList = tint
        // Dialog headers are recoloured only once the dialog exists; ensurePickMap() calls this
        // again after building it.
        pickDialog?.let { d ->
            d.findViewById<TextView>(R.id.pickHome).setBackgroundResource(hero)
            d.findViewById<TextView>(R.id.pickWhere).setBackgroundResource(hero)
            d.findViewById<TextView>(R.id.pickBack).setBackgroundResource(hero)
        }
    }

    /**
     * spinner_selected draws the closed spinner, spinner_item draws the rows of the drop-down
     * list.
     */
    private fun spinner(items: List<String>): ArrayAdapter<String> =
        ArrayAdapter(this, R.layout.spinner_selected, items).apply {
            setDropDownViewResource(R.layout.spinner_item)
        }

    /**
     * Each open resets the hint, which PickBridge.info may have replaced. If the page is already
     * loaded, it also turns pick mode back on and redraws the stored point.
     */
    private fun openPickMap() {
        val d = ensurePickMap() ?: return
        paintKind()
        d.findViewById<TextView>(R.id.pickHint).setText(R.string.map_pick_hint)
        d.show()
        if (pickReady) {
            pickMap?.evaluateJavascript("setPickMode(true)", null)
            dropPickPin()
        }
    }

    /**
     * Returns the cached dialog if there is one. If building fails (layout, asset reading, WebView
     * setup), a toast is shown and null returned, and the fields are not assigned, so the next tap
     * tries again.
     */
    private fun ensurePickMap(): Dialog? {
        pickDialog?.let { return it }
        return try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_map_pick)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.92).toInt(),
            )
            val map = dialog.findViewById<WebView>(R.id.pickMap)
            val where = dialog.findViewById<TextView>(R.id.pickWhere)

            // Home closes both the dialog and the activity, dropping the unsaved form.
            dialog.findViewById<TextView>(R.id.pickHome).setOnClickListener {
                dialog.dismiss()
                finish()
            }
            dialog.findViewById<TextView>(R.id.pickBack).setOnClickListener {
                dialog.dismiss()
                // Confirms the place only if one has been set.
                if (lat != null) toast(R.string.where_set)
            }
            where.setOnClickListener { askGps() }

            map.settings.javaScriptEnabled = true
            map.settings.domStorageEnabled = true
            map.setBackgroundColor(Color.TRANSPARENT)
            // The page sees PickBridge as the object "Android" and can call its pick and info
            // methods.
            map.addJavascriptInterface(PickBridge(), "Android")
            map.webViewClient = object : WebViewClient() {
                // Sets the ready flag and draws any point chosen before the page finished loading.
                override fun onPageFinished(view: WebView, url: String) {
                    pickReady = true
                    map.evaluateJavascript("setPickMode(true)", null)
                    dropPickPin()
                }
            }
            val html = assets.open("map.html").bufferedReader().use { it.readText() }
            // The inline HTML gets this base URL as its origin, so relative URLs in it resolve
            // against it.
            map.loadDataWithBaseURL("https://board.example/", html, "text/html", "UTF-8", null)

            // The cached fields are set only after every step above has succeeded.
            pickDialog = dialog
            pickMap = map
            pickWhere = where
            paintKind()
            dialog
        } catch (e: Exception) {
            toast(R.string.map_open_fail)
            null
        }
    }

    /**
     * Needs both coordinates and a loaded page. Longitude goes first: lat 10.5 and lon 20.25
     * produce "markSeen(20.25, 10.5)".
     */
    private fun dropPickPin() {
        val latitude = lat ?: return
        val longitude = lon ?: return
        if (!pickReady) return
        pickMap?.evaluateJavascript("markSeen($longitude, $latitude)", null)
    }

    private fun askGps() {
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        val fineOk = ActivityCompat.checkSelfPermission(this, fine) ==
            PackageManager.PERMISSION_GRANTED
        val coarseOk = ActivityCompat.checkSelfPermission(this, coarse) ==
            PackageManager.PERMISSION_GRANTED
        // Asks for both permissions only when neither is granted; the answer arrives in
        // onRequestPermissionsResult, which calls this method again.
        if (!fineOk && !coarseOk) {
            ActivityCompat.requestPermissions(this, arrayOf(fine, coarse), 1)
            return
        }
        val manager = getSystemService(LocationManager::class.java)
        // Only enabled providers are queried. runCatching turns a failing lookup for one provider
        // into "no fix" instead of a crash.
        val usable = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
        // The newest fix across providers wins, by its time stamp.
        val last = usable
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { location -> location.time }
        // A last known fix younger than two minutes is good enough
        val fresh = last != null && System.currentTimeMillis() - last.time < 2 * 60_000
        // A stale fix is still shown at once, and a new request follows below. For example, a fix
        // five minutes old appears now and is replaced when the listener fires.
        last?.let { applyPoint(it.latitude, it.longitude, gps = true) }
        if (fresh) return

        // GPS is preferred over network when both are enabled.
        val provider = when {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ->
                LocationManager.NETWORK_PROVIDER
            else -> null
        }
        if (provider == null) {
            // With no provider, the failure toast appears only if nothing at all could be shown.
            if (last == null) toast(R.string.where_fail)
            return
        }
        // The searching state is shown only when there is no old fix to display.
        if (last == null) {
            paintWhereSearching()
            toast(R.string.where_wait)
        }
        manager.requestSingleUpdate(provider, gpsListener, Looper.getMainLooper())
    }

    private fun applyPoint(newLat: Double, newLon: Double, gps: Boolean) {
        lat = newLat
        lon = newLon
        // Locale.US keeps a dot as the decimal mark. Five decimals turn 10.5 and 20.25 into
        // "10.50000, 20.25000".
        val text = String.format(Locale.US, "%.5f, %.5f", newLat, newLon)
        findViewById<Button>(R.id.whereButton).text = text
        pickWhere?.text = text
        paintWhereDone()
        // A device fix is drawn with markHere and a map tap with markSeen; both take longitude
        // first.
        if (pickReady) {
            val fn = if (gps) "markHere" else "markSeen"
            pickMap?.evaluateJavascript("$fn($newLon, $newLat)", null)
        }
        // Only map taps get this toast; GPS results are silent.
        if (!gps) toast(R.string.where_pinned)
    }

    private fun paintWhereSearching() {
        findViewById<Button>(R.id.whereButton).apply {
            setText(R.string.where_search)
            // The neutral band colour marks the pending search; paintWhereDone() restores the kind
            // colour.
            backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@AddActivity, R.color.band))
        }
        pickWhere?.setText(R.string.where_search)
    }

    private fun paintWhereDone() {
        val lost = findViewById<RadioButton>(R.id.kindLost).isChecked
        val color = ContextCompat.getColor(this, if (lost) R.color.red else R.color.green)
        findViewById<Button>(R.id.whereButton).backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * The WebView calls these methods on a thread other than the UI thread, so each one moves its
     * work to the UI thread.
     */
    private inner class PickBridge {
        @JavascriptInterface
        fun pick(newLat: Double, newLon: Double) {
            runOnUiThread { applyPoint(newLat, newLon, gps = false) }
        }

        @JavascriptInterface
        fun info(text: String) {
            // The page's text replaces the hint until openPickMap() resets it.
            runOnUiThread { pickDialog?.findViewById<TextView>(R.id.pickHint)?.text = text }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // One granted permission is enough, since askGps() accepts either fine or coarse access.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            askGps()
        } else {
            toast(R.string.where_need)
        }
    }

    /**
     * Cats and other animals use different female and male labels; save() and sex() follow the
     * same cat check.
     */
    internal fun syncSexLabels(cat: Boolean) {
        findViewById<RadioButton>(R.id.sexFemale)
            .setText(if (cat) R.string.sex_cat_female else R.string.sex_female)
        findViewById<RadioButton>(R.id.sexMale)
            .setText(if (cat) R.string.sex_cat_male else R.string.sex_male)
    }

    /**
     * Checks run in order (photo, animal, sex, district, phone), and the first failure shows its
     * toast and stops. Name, breed and note are optional.
     */
    private fun save() {
        val what = findViewById<Spinner>(R.id.animalSpinner).selectedItem.toString()
        val otherAnimal = findViewById<EditText>(R.id.animalOther).text.toString().trim()
        // For the "Другое" entry the typed text is used, and blank text fails the animal check
        // below.
        val animal = if (what == "Другое") otherAnimal else what
        val district = findViewById<EditText>(R.id.districtField).text.toString().trim()
        val phone = findViewById<EditText>(R.id.phoneField).text.toString().trim()
        val sex = sex(isCat = what == "Кошка")
        // isFile also catches a copy that has since been removed.
        val hasPhoto = photoFile?.isFile == true
        if (!hasPhoto) {
            toast(R.string.need_photo)
            return
        }
        if (animal.isEmpty()) {
            toast(R.string.need_animal)
            return
        }
        if (sex == null) {
            toast(if (what == "Кошка") R.string.need_sex_cat else R.string.need_sex)
            return
        }
        if (district.isEmpty()) {
            toast(R.string.need_district)
            return
        }
        // The phone is checked only for length: at least 5 characters after trimming.
        if (phone.length < 5) {
            toast(R.string.need_phone)
            return
        }
        send(animal, district, phone, sex)
    }

    /**
     * Returns null when no sex button is checked; the word returned depends on whether the animal
     * is a cat.
     */
    private fun sex(isCat: Boolean): String? {
        val checked = findViewById<RadioGroup>(R.id.sexGroup).checkedRadioButtonId
        return when (checked) {
            R.id.sexFemale -> if (isCat) "Кошка" else "Сука"
            R.id.sexMale -> if (isCat) "Кот" else "Кобель"
            else -> null
        }
    }

    private fun send(animal: String, district: String, phone: String, sex: String) {
        val kind = if (findViewById<RadioButton>(R.id.kindLost).isChecked) "lost" else "found"
        val name = findViewById<EditText>(R.id.nameField).text.toString().trim()
        val breed = findViewById<EditText>(R.id.breedField).text.toString().trim()
        val color = findViewById<Spinner>(R.id.colorSpinner).selectedItem.toString()
        val note = findViewById<EditText>(R.id.noteField).text.toString().trim()
        // Disabled so a second tap can't send the listing twice while the request runs; the UI
        // callback turns it back on.
        findViewById<Button>(R.id.saveButton).isEnabled = false

        executor.execute {
            // A failure in Api.create or in the local copy ends in onFailure. The photo upload has
            // its own runCatching, so an upload failure still reports the listing as created.
            val created = runCatching {
                val id = Api.create(
                    kind,
                    animal,
                    name,
                    breed,
                    color,
                    district,
                    seenOn,
                    phone,
                    note,
                    lat,
                    lon,
                    sex,
                )
                val file = photoFile
                // Only a positive id keeps a local copy, stored under photos/<id>.jpg and
                // overwriting any earlier one.
                if (id > 0 && file?.isFile == true) {
                    val photoDir = File(filesDir, "photos").apply { mkdirs() }
                    file.copyTo(File(photoDir, "$id.jpg"), overwrite = true)
                    val jpeg = Photos.jpegBytes(file.absolutePath)
                    // The upload is skipped when no JPEG bytes could be produced.
                    if (jpeg != null) {
                        runCatching { Api.uploadPhoto(id, jpeg) }
                    }
                }
                id
            }
            // Back on the UI thread, success shows the listing number when id > 0 or the generic
            // saved text otherwise, and both cases close the activity.
            runOnUiThread {
                findViewById<Button>(R.id.saveButton).isEnabled = true
                created.onSuccess { id ->
                    val text = if (id > 0) "Объявление №$id размещено" else getString(R.string.saved)
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                    finish()
                }.onFailure { toast(R.string.save_failed) }
            }
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    private fun toast(text: Int) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }
}
