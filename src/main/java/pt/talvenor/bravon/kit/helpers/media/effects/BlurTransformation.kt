/*
 * Glide bitmap transformation that produces a blurred, whitened copy of an image. transform takes
 * a bitmap of the downsampled size from the pool. blurBitmap draws the source into it scaled by
 * sampling, adds a translucent white overlay, then has blur run RenderScript on it in place.
 */
package pt.talvenor.bravon.kit.helpers.media.effects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.annotation.ColorInt
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(
    private val context: Context,
    private val sampling: Float = DEFAULT_DOWN_SAMPLING
) : BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {

        // With the default 0.5, an 800x600 source gives a 400x300 target, so the blur runs on the
        // smaller bitmap.
        val scaledWidth = (toTransform.width * sampling).toInt()
        val scaledHeight = (toTransform.height * sampling).toInt()

        val bitmap: Bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        // The overlay is white at alpha 90 out of 255, lightening the image before it is blurred.
        val resource: Resource<Bitmap>? = BitmapResource.obtain(
            blurBitmap(
                context,
                toTransform,
                bitmap,
                Color.argb(90, 255, 255, 255)
            ), pool
        )
        return resource?.get()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key includes the sampling value, so each sampling value has its own key.
        messageDigest.update("blur transformation$sampling".toByteArray())
    }

    /**
     * Synchronized on this instance, so concurrent transforms through the same instance run one at
     * a time. A null source returns the target bitmap undrawn.
     */
    @Synchronized
    fun blurBitmap(
        @NonNull context: Context,
        @Nullable sentBitmap: Bitmap?,
        @NonNull bitmap: Bitmap,
        @ColorInt colorOverlay: Int
    ): Bitmap {
        var result = bitmap
        if (sentBitmap == null) {
            return result
        }
        val canvas = Canvas(result)
        // Scaling the canvas by sampling lets the full-size source, drawn at the origin, fill the
        // smaller target exactly; FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(sampling, sampling)
        val paint = Paint().apply {
            flags = Paint.FILTER_BITMAP_FLAG
        }
        canvas.drawBitmap(sentBitmap, 0f, 0f, paint)
        canvas.drawColor(colorOverlay)
        // If RenderScript fails, the overlaid but unblurred bitmap is returned instead of the
        // error propagating.
        try {
            result = blur(context, result)
        } catch (e: RSRuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Blurs the bitmap in place: the output allocation shares the input's type, the intrinsic blur
     * writes into output, and copyTo puts the pixels back into the same bitmap, which is then
     * returned.
     */
    private fun blur(@NonNull context: Context, @NonNull blurBitmap: Bitmap) : Bitmap {
        var renderScript: RenderScript? = null
        var input: Allocation? = null
        var output: Allocation? = null
        var scriptIntrinsicBlur: ScriptIntrinsicBlur? = null
        // RenderScript resources are released whether or not the blur succeeds
        try {
            renderScript = RenderScript.create(context)
            renderScript.setMessageHandler(RenderScript.RSMessageHandler())
            input = Allocation.createFromBitmap(
                renderScript,
                blurBitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            output = Allocation.createTyped(renderScript, input.type)
            // U8_4 matches the four bytes per pixel of the ARGB_8888 bitmaps that transform
            // supplies.
            scriptIntrinsicBlur =
                ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            val radius = 25f
            scriptIntrinsicBlur.setInput(input)
            scriptIntrinsicBlur.setRadius(radius)
            scriptIntrinsicBlur.forEach(output)
            output.copyTo(blurBitmap)
        } finally {
            renderScript?.destroy()
            input?.destroy()
            output?.destroy()
            scriptIntrinsicBlur?.destroy()
        }
        return blurBitmap
    }
}
