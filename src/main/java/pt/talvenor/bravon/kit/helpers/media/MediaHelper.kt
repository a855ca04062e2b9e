package pt.talvenor.bravon.kit.helpers.media

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pt.talvenor.bravon.core.kit.helpers.AppError

/**
 * Files for camera captures, paths of picked media, video thumbnails, and the upright, downsized
 * JPEG copies of pictures that the screens upload. Only files this helper made are ever deleted.
 */
object MediaHelper {

    private const val FOLDER = "Bravon"
    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 85

    /**
     * Same as getOutputMediaFileUri(), for callers that read it as a property.
     */
    val outputMediaFileUri: Uri?
        @JvmName("outputMediaFileUriProperty") get() = getOutputMediaFileUri()

    /**
     * A new file Uri in the public Pictures/Bravon folder for the camera to write a picture to.
     */
    fun getOutputMediaFileUri(): Uri? = outputFileUri("IMG_", ".jpg")

    fun getOutputVideoFileUri(): Uri? = outputFileUri("VID_", ".mp4")

    private fun outputDir(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER)

    private fun outputFileUri(prefix: String, extension: String): Uri? {
        val dir = outputDir()
        if (!dir.exists() && !dir.mkdirs()) return null
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return Uri.fromFile(File(dir, prefix + stamp + extension))
    }

    /**
     * The file path of a media Uri: a file Uri's own path, or the DATA column of a content Uri.
     * Null when neither is known.
     */
    fun convertMediaUriToPath(context: Context?, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val cursor = context?.contentResolver?.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
        cursor?.use {
            val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && it.moveToFirst()) return it.getString(column)
        }
        return null
    }

    /**
     * Like convertMediaUriToPath, but a picked document with no path of its own is copied into the
     * cache under its display name, and that copy's path is returned.
     */
    fun getFileUriPath(context: Context?, uri: Uri): String? {
        val path = try { convertMediaUriToPath(context, uri) } catch (e: Exception) { null }
        if (!path.isNullOrEmpty() || context == null) return path
        return try {
            var name = "file_" + System.currentTimeMillis()
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.getString(0).isNullOrEmpty()) name = File(it.getString(0)).name
            }
            val copy = File(context.cacheDir, name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(copy).use { output -> input.copyTo(output) }
            } ?: return null
            copy.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A frame of the video, or null when it cannot be read.
     */
    fun getVideoThumbnail(context: Context?, uri: Uri?): Bitmap? {
        if (context == null || uri == null) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.frameAtTime
        } catch (e: Exception) {
            null
        } finally {
            try { retriever.release() } catch (e: Exception) { }
        }
    }

    /**
     * Decodes the picture at path, turns it upright by its EXIF orientation, scales it so its
     * longest side is at most 1280 px and writes it as a new JPEG in the cache. The listener gets
     * that bitmap and the new file's path, or ERROR_INVALID_IMAGE / ERROR_OUT_OF_MEMORY.
     */
    fun setOrientation(context: Context?, path: String?, listener: OnGenerateBitmapListener) {
        try {
            if (context == null || path.isNullOrEmpty() || !File(path).exists()) {
                listener.onError(AppError.ERROR_INVALID_IMAGE)
                return
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= MAX_SIDE || bounds.outHeight / (sample * 2) >= MAX_SIDE) sample *= 2
            val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            if (decoded == null) {
                listener.onError(AppError.ERROR_INVALID_IMAGE)
                return
            }

            val matrix = Matrix()
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            val longest = Math.max(decoded.width, decoded.height)
            if (longest > MAX_SIDE) {
                val scale = MAX_SIDE.toFloat() / longest
                matrix.postScale(scale, scale)
            }
            val bitmap = if (matrix.isIdentity) decoded
            else Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)

            val file = File(context.cacheDir, "IMG_" + System.currentTimeMillis() + ".jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            listener.onGenerateBitmap(bitmap, file.absolutePath)
        } catch (e: OutOfMemoryError) {
            listener.onError(AppError.ERROR_OUT_OF_MEMORY)
        } catch (e: Exception) {
            listener.onError(AppError.ERROR_INVALID_IMAGE)
        }
    }

    /**
     * Deletes a file this helper made: a cache copy or a capture in Pictures/Bravon. Any other
     * path, such as a gallery original or a server URL, is left alone.
     */
    fun removeFile(context: Context?, path: String?) {
        if (path.isNullOrEmpty()) return
        val file = File(path)
        val own = listOfNotNull(context?.cacheDir, outputDir()).any { file.absolutePath.startsWith(it.absolutePath + File.separator) }
        if (own && file.isFile) file.delete()
    }
}
