/*
 * Bitmap helpers for resizing, rotating and oval cropping; each takes a source Bitmap and returns
 * the result, and getCircleBitmap recycles its input.
 */
package pt.talvenor.bravon.kit.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

object Effects {


    fun resizeBitmap(bitmapOrg: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val matrix = Matrix()
        val width = bitmapOrg.width
        val height = bitmapOrg.height
        // Each axis scales on its own, so 200x100 to 50x50 uses 0.25 and 0.5 and changes the
        // aspect ratio.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true)
    }

    fun resizeScaleBitmap(bitmapOrg: Bitmap, factor: Int): Bitmap {

        val width = bitmapOrg.width
        val height = bitmapOrg.height
        // Example: 1000x600 with factor 3 rounds to 333x200; the RGB_565 copy below has no alpha
        // channel.
        val newWidth = Math.round(width / factor.toFloat())
        val newHeight = Math.round(height / factor.toFloat())

        return Bitmap.createScaledBitmap(bitmapOrg.copy(Bitmap.Config.RGB_565, false), newWidth, newHeight, true)
    }

    fun rotateBitmap(bitmapOrg: Bitmap, rotation: Int): Bitmap {
        val matrix = Matrix()
        // Zero leaves the identity matrix; 90 or 270 swaps width and height in the result.
        if (rotation != 0) {
            matrix.postRotate(rotation.toFloat())
        }
        return Bitmap.createBitmap(
            bitmapOrg,
            0,
            0,
            bitmapOrg.width,
            bitmapOrg.height,
            matrix,
            true
        )
    }

    fun getCircleBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        val color = Color.RED
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.setAntiAlias(true)
        canvas.drawARGB(0, 0, 0, 0)
        paint.setColor(color)
        canvas.drawOval(rectF, paint)

        // SRC_IN keeps bitmap pixels only where the opaque oval was drawn, so non-square inputs
        // become ellipses.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, rect, rect, paint)

        // Callers must not use the passed bitmap after this call.
        bitmap.recycle()

        return output
    }
}
