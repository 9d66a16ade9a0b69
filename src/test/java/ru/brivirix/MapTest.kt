/*
 * Robolectric tests of the place picker opened from the add form. A map page in a WebView talks to
 * the activity through a JavaScript interface named Android. A GPS control asks for fine location
 * and uses a last-known or a fresh location. The companion's pick and bridge call that interface
 * by reflection, the way the page would. AddActivityTest reuses them.
 */
package ru.brivirix

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test method, so every test gets a new form.
     */
    private val add = Robolectric.buildActivity(AddActivity::class.java).setup().get()
    private val whereButton = add.findViewById<Button>(R.id.whereButton)

    @Test
    fun pickOnTheMapSetsThePlaceAndBackSaysSo() {
        whereButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val map = dialog.findViewById<WebView>(R.id.pickMap)
        // The picker page is loaded as inline HTML. Finding one of its functions shows that the
        // map page was loaded.
        assertTrue(shadowOf(map).lastLoadDataWithBaseURL.data.contains("function setPickMode"))
        pick(add, 55.7558, 37.6173)
        // The pick is echoed back to the page with longitude first, then latitude.
        assertEquals("markSeen(37.6173, 55.7558)", shadowOf(map).lastEvaluatedJavascript)
        assertEquals(context.getString(R.string.where_pinned), ShadowToast.getTextOfLatestToast())
        // Coordinates show with five decimals, both on the form button and on the dialog's place
        // line.
        assertEquals("55.75580, 37.61730" to "55.75580, 37.61730",
            whereButton.text.toString() to dialog.findViewById<TextView>(R.id.pickWhere).text.toString())
        // An info message from the page replaces the hint text.
        bridge(map, "info", "Нет сети")
        assertEquals("Нет сети", dialog.findViewById<TextView>(R.id.pickHint).text.toString())
        dialog.findViewById<TextView>(R.id.pickBack).performClick()
        assertEquals(false, dialog.isShowing)
        assertEquals(context.getString(R.string.where_set), ShadowToast.getTextOfLatestToast())
        // Reopening the picker and pressing home finishes the form activity.
        whereButton.performClick()
        dialog.findViewById<TextView>(R.id.pickHome).performClick()
        assertTrue(add.isFinishing)
    }

    @Test
    fun gpsAsksPermissionThenTakesTheNewestFix() {
        whereButton.performClick()
        val gps = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.pickWhere)
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        // Without the permission, the first tap requests it.
        gps.performClick()
        assertEquals(fine, shadowOf(add).lastRequestedPermission.requestedPermissions[0])
        // A denial with request code 1 must produce the where_need toast.
        add.onRequestPermissionsResult(1, arrayOf(fine), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(context.getString(R.string.where_need), ShadowToast.getTextOfLatestToast())

        shadowOf(context).grantPermissions(fine)
        val manager = shadowOf(add.getSystemService(LocationManager::class.java))
        // With both providers off, the tap reports failure.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        gps.performClick()
        assertEquals(context.getString(R.string.where_fail), ShadowToast.getTextOfLatestToast())

        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS is on but has no last-known location. The button shows a searching state, with the
        // band tint, until a new location arrives.
        gps.performClick()
        assertEquals(context.getString(R.string.where_wait), ShadowToast.getTextOfLatestToast())
        assertEquals(context.getString(R.string.where_search), whereButton.text.toString())
        assertEquals(context.getColor(R.color.band), whereButton.backgroundTintList!!.defaultColor)
        // A location is delivered and the looper drained, so the listener's update reaches the
        // button.
        manager.simulateLocation(fix(55.7, 37.5, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("55.70000, 37.50000", whereButton.text.toString())
        assertEquals(context.getColor(R.color.red), whereButton.backgroundTintList!!.defaultColor)

        // A 10-minute-old last-known location is shown at once, but a newer one arriving later
        // still replaces it.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(55.6, 37.4, 10))
        gps.performClick()
        assertEquals("55.60000, 37.40000", whereButton.text.toString())
        manager.simulateLocation(fix(55.8, 37.7, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's place line follows the latest location too.
        assertEquals("55.80000, 37.70000", gps.text.toString())

        // A one-minute-old last-known location is kept. The location simulated afterwards does not
        // change the button, unlike in the 10-minute case.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(55.9, 37.9, 1))
        gps.performClick()
        manager.simulateLocation(fix(55.1, 37.1, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("55.90000, 37.90000", whereButton.text.toString())
    }

    private fun fix(lat: Double, lon: Double, minutesAgo: Int) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        // The time is set minutesAgo before the current wall clock, so the age rules above are
        // measured against real time.
        time = System.currentTimeMillis() - minutesAgo * 60_000L
    }

    companion object {
        /** Lets the open map dialog's page finish loading, then taps a point through its bridge. */
        fun pick(add: AddActivity, lat: Double, lon: Double) {
            val map = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.pickMap)
            // Robolectric's WebView does not load pages itself, so onPageFinished is fired by
            // hand.
            shadowOf(map).webViewClient.onPageFinished(map, "https://board.example/")
            bridge(map, "pick", lat, lon)
        }

        private fun bridge(map: WebView, name: String, vararg args: Any) {
            val bridge = shadowOf(map).getJavascriptInterface("Android")
            // Finds a method by name on the registered object and calls it with the given
            // arguments. isAccessible allows the call whatever the method's visibility.
            bridge.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(bridge, *args)
            // Bridge calls can post UI work, so the main looper is drained.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
