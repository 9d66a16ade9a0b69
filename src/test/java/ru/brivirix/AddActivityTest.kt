/*
 * Robolectric tests for the add-ad form. They cover a full post to a local Python board server,
 * the order of validation messages, recovery when nothing listens at the server address, and the
 * colour and label changes that follow kind and animal. The companion helpers drive the photo
 * picker, fill the required fields, choose a spinner item and poll the main looper. MapTest and
 * CatalogTest reuse them.
 */
package ru.brivirix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import java.io.File
import java.net.ServerSocket

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
class AddActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: Process? = null

    @After
    fun stopServer() {
        server?.destroy()
    }

    @Test
    fun lostPetIsPostedWithPhotoAndPlace() {
        // createTempFile reserves a unique name. Deleting the file frees that path to be used as a
        // directory.
        val dir = File.createTempFile("board", "").apply { delete() }
        server = ProcessBuilder("python3", "stubs/board_server.py", "--port", "0", "--dir", dir.path)
            .redirectErrorStream(true).start()
        // With port 0 the system picks a free port. The first output line must end with that port,
        // which is taken as the text after its last space.
        val port = server!!.inputStream.bufferedReader().readLine().substringAfterLast(' ')
        // Api reads this property on every request, so the save goes to the local server.
        System.setProperty("brivirix.server", "http://localhost:$port")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.lostButton).performClick()
        // The intent recorded from the home click carries kind=lost into the form.
        val add = Robolectric.buildActivity(AddActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val photo = pickPhoto(add)
        // After the pick a dialog is showing. It is closed before the map dialog is opened.
        ShadowDialog.getLatestDialog().dismiss()
        add.findViewById<Button>(R.id.whereButton).performClick()
        MapTest.pick(add, 55.7558, 37.6173)
        fill(add, phone = "+7 900 123-45-67")
        add.findViewById<EditText>(R.id.nameField).setText("Граф")
        add.findViewById<Button>(R.id.saveButton).performClick()
        // The save finishes asynchronously, so the test polls until the activity is finishing.
        waitFor { add.isFinishing }
        assertEquals("Объявление №1 размещено", ShadowToast.getTextOfLatestToast())
        val ad = JSONObject(File(dir, "ads/1.json").readText())
        // Sex reads Сука because fill checks the female button while the animal is still the
        // default dog. lat and lon come from the map pick.
        assertEquals(
            "lost Собака Граф Рыжий Арбат +7 900 123-45-67 Сука 55.7558 37.6173",
            listOf("kind", "animal", "name", "color", "district", "phone", "sex", "lat", "lon").joinToString(" ") { ad.get(it).toString() }
        )
        // The server's copy must equal a new JPEG encoding of the same file.
        assertArrayEquals(Photos.jpegBytes(photo.path), File(dir, "photos/1.jpg").readBytes())
        // A local copy is kept under filesDir, named by the new id.
        assertTrue(File(add.filesDir, "photos/1.jpg").isFile)
    }

    @Test
    fun checksRunInOrderEachWithItsMessage() {
        // No extras are passed, so the form opens with its default kind.
        val add = Robolectric.buildActivity(AddActivity::class.java).setup().get()
        val said = mutableListOf<String?>()
        fun save() {
            add.findViewById<Button>(R.id.saveButton).performClick()
            said += ShadowToast.getTextOfLatestToast()
        }
        // Each save comes after one more field is filled. Each must give the next message in the
        // list, which shows the checks run in a fixed order.
        save()
        pickPhoto(add)
        // Index 2 shows a free-text animal field. Leaving that field empty gives need_animal.
        select(add, 2)
        assertEquals(View.VISIBLE, add.findViewById<EditText>(R.id.animalOther).visibility)
        save()
        // Index 1 is cat, so the missing-sex message becomes the cat-specific one.
        select(add, 1)
        save()
        add.findViewById<RadioButton>(R.id.sexFemale).isChecked = true
        save()
        add.findViewById<EditText>(R.id.districtField).setText("Арбат")
        // A padded four-digit phone still fails the phone check.
        add.findViewById<EditText>(R.id.phoneField).setText(" 1234 ")
        save()
        assertEquals(
            listOf(R.string.need_photo, R.string.need_animal, R.string.need_sex_cat, R.string.need_district, R.string.need_phone)
                .map { context.getString(it) },
            said
        )
    }

    @Test
    fun failedSaveSaysSoAndEnablesTheButtonAgain() {
        // A socket is bound to port 0 and closed again. This yields a port with nothing listening,
        // so the save cannot connect.
        System.setProperty("brivirix.server", "http://localhost:${ServerSocket(0).use { it.localPort }}")
        val add = Robolectric.buildActivity(AddActivity::class.java).setup().get()
        pickPhoto(add)
        fill(add, phone = "+7 900 123-45-67")
        val save = add.findViewById<Button>(R.id.saveButton)
        save.performClick()
        // The button is disabled as soon as saving starts and must be enabled again after the
        // failure.
        assertEquals(false, save.isEnabled)
        waitFor { save.isEnabled }
        assertEquals(context.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(false, add.isFinishing)
    }

    @Test
    fun kindRecoloursTheFormAndCatsGetTheirSexLabels() {
        val add = Robolectric.buildActivity(AddActivity::class.java, Intent().putExtra("kind", "found")).setup().get()
        val save = add.findViewById<Button>(R.id.saveButton)
        // A found ad tints the save button green. Switching to lost turns it red.
        assertEquals(context.getColor(R.color.green), save.backgroundTintList!!.defaultColor)
        add.findViewById<RadioButton>(R.id.kindLost).isChecked = true
        assertEquals(context.getColor(R.color.red), save.backgroundTintList!!.defaultColor)
        val female = add.findViewById<RadioButton>(R.id.sexFemale)
        assertEquals("Сука", female.text.toString())
        select(add, 1)
        assertEquals("Кошка" to "Кот", female.text.toString() to add.findViewById<RadioButton>(R.id.sexMale).text.toString())
    }

    companion object {
        /** Picks a catalogue picture through the system's content picker, as a user would. */
        fun pickPhoto(add: AddActivity): File {
            // A bundled asset is copied into the cache, so the picker result can point to it by
            // file URI.
            val file = File(add.cacheDir, "pick.jpg")
            add.assets.open("catalog/dog/Мопс.jpg").use { input -> file.outputStream().use { input.copyTo(it) } }
            add.findViewById<Button>(R.id.photoButton).performClick()
            val asked = shadowOf(add).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
            // The URI is delivered as the result of the GET_CONTENT request, the way a picker app
            // would return it.
            shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            assertEquals(View.VISIBLE, add.findViewById<View>(R.id.photoView).visibility)
            return file
        }

        fun fill(add: AddActivity, phone: String) {
            add.findViewById<RadioButton>(R.id.sexFemale).isChecked = true
            add.findViewById<EditText>(R.id.districtField).setText("Арбат")
            add.findViewById<EditText>(R.id.phoneField).setText(phone)
        }

        fun select(add: AddActivity, animal: Int) {
            add.findViewById<Spinner>(R.id.animalSpinner).setSelection(animal)
            // Spinner selection callbacks are posted, so the looper is drained before anything is
            // asserted.
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun waitFor(done: () -> Boolean) {
            // Polls for up to 20 s. Each round it sleeps 20 ms and runs queued main-thread work,
            // so results posted to that thread arrive. The final assert fails the test on timeout.
            val until = System.currentTimeMillis() + 20_000
            while (!done() && System.currentTimeMillis() < until) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertTrue(done())
        }
    }
}
