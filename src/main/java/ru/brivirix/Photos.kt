package ru.brivirix

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/** Картинки: из assets ("catalog/dog/Мопс.jpg") или из файла (абсолютный путь). */
object Photos {

    /** Decodes the picture, halving while it is over twice maxSide, then scales to at most maxSide. */
    fun show(context: Context, path: String, maxSide: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(context, path).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = open(context, path).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("not a picture: $path")
        val side = maxOf(bitmap.width, bitmap.height)
        if (side <= maxSide) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, bitmap.width * maxSide / side, bitmap.height * maxSide / side, true
        )
    }

    /** The file as JPEG bytes for upload, or null when it is not a picture. */
    fun jpegBytes(path: String): ByteArray? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            .toByteArray()
    }

    private fun open(context: Context, path: String): InputStream =
        if (path.startsWith("/")) File(path).inputStream() else context.assets.open(path)
}
