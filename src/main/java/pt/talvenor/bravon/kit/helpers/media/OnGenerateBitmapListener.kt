/*
 * Bitmap generation callback: success passes the bitmap and its path and may throw IOException;
 * failure passes an AppError.
 */
package pt.talvenor.bravon.kit.helpers.media

import android.graphics.Bitmap
import java.io.IOException
import pt.talvenor.bravon.core.kit.helpers.AppError

interface OnGenerateBitmapListener {
    @Throws(IOException::class)
    public abstract fun onGenerateBitmap(bitmap: Bitmap, path: String)
    public abstract fun onError(error: AppError)
}
