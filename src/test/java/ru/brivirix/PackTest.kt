/*
 * Robolectric tests of how pack ads and server ads combine with admin edits kept by AdminStore.
 * Saved edits replace fields, and deleted numbers are hidden. Ads with an id above zero take a
 * local photo when one exists. The admin password starts at a fixed value and must be changed.
 */
package ru.brivirix

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PackTest {
    private val context = RuntimeEnvironment.getApplication()
    private val admin = AdminStore(context)

    @Test
    fun localsApplyTheAdminsEditAndLeaveHiddenAdsOut() {
        val dog = Pack.locals(context).first { it.number == "DOG_101" }
        admin.save(dog.copy(name = "Барон", note = ""))
        // Deletion goes by number string, which hides ad 102.
        admin.delete("102")
        val ads = Pack.locals(context)
        assertEquals(listOf("DOG_101", "103", "104"), ads.map { it.number })
        // The edited ad keeps its pack district, and local stays true.
        assertEquals(listOf("Барон", "", "Хамовники", true), ads[0].let { listOf(it.name, it.note, it.district, it.local) })
    }

    @Test
    fun decorateGivesPositiveIdsTheirLocalPhoto() {
        val photos = File(context.filesDir, "photos").apply { mkdirs() }
        File(photos, "5.jpg").writeText("jpeg")
        // 0.jpg exists, yet id 0 keeps its remote photo, so only ids above zero look for a local
        // file.
        File(photos, "0.jpg").writeText("jpeg")
        val ad = Ad("found", "Кошка", "Муся", "", "Серый", "Арбат", "2026-12-01", null, null, photo = "remote")
        admin.save(ad.copy(number = "6", name = "Дуся"))
        // Ad 7 is deleted, so decorate returns three of the four ads.
        admin.delete("7")
        val shown = Pack.decorate(context, listOf(
            ad.copy(id = 5, number = "5"), ad.copy(id = 6, number = "6"), ad.copy(id = 0, number = "0"),
            ad.copy(id = 7, number = "7"),
        ))
        assertEquals(listOf(File(photos, "5.jpg").absolutePath, "remote", "remote"), shown.map { it.photo })
        assertEquals(listOf("Муся", "Дуся", "Муся"), shown.map { it.name })
    }

    @Test
    fun adminPasswordIsStartUntilChanged() {
        assertEquals(true to true, admin.accept(AdminStore.START) to admin.mustChange())
        // The padded value trims to 3 characters, below the 4 required.
        assertEquals("Пароль короткий. Нужно хотя бы 4 знака.", admin.change(" abc "))
        assertEquals("Придумайте другой пароль, не тот, что был вначале.", admin.change(AdminStore.START))
        // Null means the change was accepted. The trimmed abcd becomes the password.
        assertNull(admin.change(" abcd "))
        assertEquals(listOf(true, false, false), listOf(admin.accept("abcd"), admin.accept(AdminStore.START), admin.mustChange()))
    }

    @Test
    fun savedEditKeepsBlankFieldsButClearsTheNote() {
        val ad = Ad("lost", "Собака", "Граф", "Мопс", "Рыжий", "Арбат", "2026-12-01", null, null, number = "9", note = "ошейник")
        admin.save(ad.copy(name = "", note = "", status = "closed"))
        // A blank name in the edit keeps the original Граф, while the empty note and the new
        // status do apply.
        assertEquals(ad.copy(note = "", status = "closed"), admin.apply(ad))
    }
}
