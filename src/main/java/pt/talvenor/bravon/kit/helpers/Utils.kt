/*
 * Collects stateless helpers on a singleton object for connectivity checks, screen measurements,
 * date and relative-time text, name initials, currency lookups, duration and file-size text, share
 * and browser intents, and file downloads. The object holds no fields, so the methods can be
 * called in any order. The width, height and column helpers all go through getScreenDimensions.
 * The relative-time formatDate reads a device-to-server clock offset from Preferences, and
 * getDiffTime computes an offset of the same kind. Durations are read as milliseconds throughout.
 */
package pt.talvenor.bravon.kit.helpers

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.app.ShareCompat
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow
import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.R

object Utils {

    /**
     * The result depends only on whether the system reports an active network; the state of that
     * network is not examined.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nInfo = cm.activeNetworkInfo
        return nInfo != null
    }

    /**
     * Returns [width, height] in pixels, or [0, 0] when no activity is given, so callers can
     * always index 0 and 1.
     */
    fun getScreenDimensions(activity: Activity?): List<Int> {
        val dimensions = ArrayList<Int>()
        if(activity == null){
            dimensions.add(0)
            dimensions.add(0)
        }else{
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            dimensions.add(displayMetrics.widthPixels)
            dimensions.add(displayMetrics.heightPixels)
        }
        return dimensions
    }

    /**
     * Integer division truncates, e.g. width 1080 with divider 7 gives 154.
     */
    fun getScreenWith(activity: Activity?, divider: Int = 1): Int {
        return getScreenDimensions(activity)[0] / divider
    }

    /**
     * The quotient is rounded, e.g. 1080 / 2.5 gives 432.
     */
    fun getScreenWith(activity: Activity?, divider: Float = 1f): Int {
        return Math.round((getScreenDimensions(activity)[0] / divider).toFloat())
    }

    fun getScreenHeight(activity: Activity?, divider: Int = 1): Int {
        return getScreenDimensions(activity)[1] / divider
    }

    fun getScreenHeight(activity: Activity?, divider: Float = 1f): Int {
        return Math.round((getScreenDimensions(activity)[1] / divider).toFloat())
    }

    /**
     * Rounds screen width over maxWidth and never returns fewer than defaultColumns, e.g. 1080 /
     * 400 = 2.7 gives 3 columns. This logs at error level on every call.
     */
    fun getSpanColumns(activity: Activity?, maxWidth: Float, defaultColumns: Int = 1): Int {
        // The Int literal 1 selects the integer-division overload of getScreenWith.
        var columns = Math.round((getScreenWith(activity, 1) / maxWidth)).toInt()
        if (columns < defaultColumns) {
            columns = defaultColumns
        }
        Log.e("SPAN", "getSpanColumns().columns" + columns)
        return columns
    }

    /**
     * Expects the Calendar numbering, where Sunday is 1 and Saturday is 7, and replaces 0 with 8
     * before setting the field.
     */
    fun getDayOfWeekName(dayOfWeek: Int): String {
        val dayCalendar = java.util.Calendar.getInstance()
        dayCalendar.set(Calendar.MILLISECOND, 0)
        dayCalendar.set(
            Calendar.DAY_OF_WEEK,
            if (dayOfWeek == 0) 8 else dayOfWeek
        )
        val dayFormat: SimpleDateFormat = SimpleDateFormat(
            "EEE",
            Locale.getDefault()
        )
        var weekName = dayFormat.format(dayCalendar.time)
        // Some locales give short names longer than three letters; those are cut to three and
        // capitalised.
        if (weekName.length > 3) {
            weekName = weekName.substring(0, 3).capitalize()
        }
        return weekName
    }

    fun formatDate(time: Long?, formatTime: String = "dd MMM yyyy"): String{
        val dateFormat = SimpleDateFormat(formatTime, Locale.getDefault())
        // Null or 0 yields the placeholder " - " instead of a date, and the !! is only reached
        // when time is non-null.
        return " - ".takeIf { time == null || time == 0L } ?: dateFormat.format(Date(time!!))
    }

    /**
     * Builds relative text ("now", seconds, minutes, hours ago) for times under a day old and
     * falls back to "dd MMM yyyy" otherwise. Non-positive input gives " - ".
     */
    fun formatDate(context: Context, dateUTC: Long): String {
        var date = ""
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        if (dateUTC > 0) {
            val updateDate = Date(dateUTC)
            val startTime = updateDate.time
            // Stored offset between the device clock and the server clock
            val diffTime = Preferences.getInstance(PreferencesHelper.getInstance(context)).diffTime
            val now = Date()
            // Moves the device's current time onto the server clock before the difference is
            // taken, so both ends are measured on the same clock.
            val endTime = now.time - diffTime
            // Integer division truncates at each step, e.g. 5400 s gives 90 minutes and 1 hour, so
            // that age falls in the hours branch as "1 hour ago".
            val diffTimeSecond = (endTime - startTime) / 1000
            val diffTimeMinute = diffTimeSecond / 60
            val diffTimeHour = diffTimeMinute / 60
            if(diffTimeSecond < 60){
                date = if(diffTimeSecond == 0L){
                    context.getString(R.string.now)
                }else if(diffTimeSecond == 1L){
                    context.getString(R.string.secondago, diffTimeSecond)
                } else if(diffTimeSecond > -10 && diffTimeSecond < 0){
                    context.getString(R.string.now)
                }else{
                    context.getString(R.string.secondsago, diffTimeSecond)
                }
            }else if(diffTimeSecond < 3600){
                date = if(diffTimeMinute == 1L){
                    context.getString(R.string.minuteago, diffTimeMinute)
                } else {
                    context.getString(R.string.minutesago, diffTimeMinute)
                }
            }else if(diffTimeSecond < 86400){
                date = if(diffTimeHour == 1L){
                    context.getString(R.string.hourago, diffTimeHour)
                } else {
                    context.getString(R.string.hoursago, diffTimeHour)
                }
            }
            else {
                date = dateFormat.format(updateDate)
            }
        }else{
            date = " - "
        }
        return date
    }

    /**
     * Pads values below 10 with a leading zero, e.g. day 5 and month 3 give "05/03".
     */
    fun formatDayAndMonth(day: Int?, month: Int?) : String{
        val s_day = if((day?:0)<10) "0$day" else "$day"
        val s_month = if((month?:0)<10) "0$month" else "$month"
        return "$s_day/$s_month"
    }

    /**
     * Keeps only the last two digits of the year by subtracting the thousands, e.g. month 7 and
     * year 2005 give "07/05", and 2024 gives "07/24".
     */
    fun formatMonthAndYear(month: Int?, year: Int?) : String{
        val s_month = if((month?:0)<10) "0$month" else "$month"
        val thousands = year?.div(1000)
        val s_year = year?.minus(thousands?.times(1000) ?: 0)
        val s_year2 = if((s_year?:0)<10) "0$s_year" else "$s_year"
        return "$s_month/$s_year2"
    }

    fun getDateNow(): Long{
        return Date().time
    }

    /**
     * The result is positive when the device clock is ahead of the given server time in
     * milliseconds.
     */
    fun getDiffTime(timeServerString: Long): Long {
        val dateNow = getDateNow()
        val dateTimeServer = timeServerString
        return dateNow - dateTimeServer
    }

    /**
     * Builds two uppercase initials, e.g. "john smith" gives "JS". A single word uses its first
     * two letters ("anna" gives "AN"), and a one-letter name gives one letter. If the second word
     * is empty, as with a double space, the second character of the whole string is used instead.
     */
    fun getShortName(fullName: String?): String{
        return if(fullName == null || fullName.isEmpty()){
            ""
        } else {
            val names = fullName.split(" ")
            if(names.size>1){
                (if(names[0].isNotEmpty()) names[0][0].toString().toUpperCase() else "").
                plus(if(names[1].isNotEmpty()) names[1][0].toString().toUpperCase() else {if(fullName.length==1) fullName[0].toString().toUpperCase() else fullName[1].toString().toUpperCase()})
            }else if(fullName.length==1){
                fullName[0].toString().toUpperCase()
            }else{
                fullName[0].toString().toUpperCase()+fullName[1].toString().toUpperCase()
            }
        }
    }

    /**
     * Returns the first and last words and drops any middle ones, e.g. "Ana Maria Silva" gives
     * ["Ana", "Silva"]. A single word gives [word, ""].
     */
    fun splitUserName(userName: String?): Array<String> {
        return if(userName == null || userName.isEmpty()){
            arrayOf("", "")
        }else{
            val names = userName.split(" ")
            if(names.size>1){
                arrayOf(names[0], names[names.size-1])
            }else{
                if(names.size==1){
                    arrayOf(names[0], "")
                }else{
                    arrayOf("", "")
                }
            }
        }
    }

    /**
     * Removes markup and returns plain text. API 24 and later need the explicit mode flag, and
     * older releases use the one-argument form.
     */
    fun fromHTML(html: String): String{
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        else
            Html.fromHtml(html).toString()
    }

    /**
     * Indices are character offsets with end exclusive, and they must lie within text or setSpan
     * throws. The exclusive-exclusive flag keeps text inserted at either edge unbolded.
     */
    fun addBold(text: String, start: Int, end: Int): SpannableString {
        val str = SpannableString(text)
        str.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return  str
    }

    fun addBold(text: String, start: Int, end: Int, start2: Int, end2: Int): SpannableString {
        val str = SpannableString(text)
        str.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(StyleSpan(Typeface.BOLD), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return  str
    }

    // The input is read as milliseconds
    fun secondsToDaysHoursMinutes(seconds: Long): ArrayList<Int> {
        // For example, 90,061,000 ms gives 1 day and 25 hours in total, so hours becomes 25 - 24 =
        // 1. Total minutes are 1501, so minutes becomes 1501 - 25 * 60 = 1, and the result is [1,
        // 1, 1].
        val days = TimeUnit.MILLISECONDS.toDays(seconds).toInt()
        val hours = (TimeUnit.MILLISECONDS.toHours(seconds) - (days * 24)).toInt()
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(seconds) - TimeUnit.MILLISECONDS.toHours(seconds) * 60).toInt()
        return arrayListOf(days, hours, minutes)
    }

    fun getLocalCurrency(): String{
        // The code is lower-cased, so it matches the "eur" default used elsewhere.
        return Currency.getInstance(Locale.getDefault())?.currencyCode?.toLowerCase() ?: "eur"
    }

    fun getDefaultCurrency(): String{
        return "eur"
    }

    fun getCurrencyNameByCode(code: String): String{
        // The code is upper-cased first, so the lower-case codes returned above can be passed
        // straight in.
        return Currency.getInstance(code.toUpperCase())?.displayName ?: "Euros"
    }

    fun getCurrencySymbolByCode(code: String): String{
        return Currency.getInstance(code.toUpperCase())?.symbol ?: "€"
    }

    /**
     * Picks the largest unit that reaches 1 and prints it with two decimals. For example,
     * 5,400,000 ms gives "1.50 h", 90,000 ms gives "1.50 min" and 30,000 ms gives "30.00 s". The
     * decimal separator follows the default locale.
     */
    fun getDurationAsString(time: Double): String{
        var timeValue = time.toFloat() / 1000
        val ttimeValue = timeValue / 3600
        val stimeValue = timeValue % 3600
        val tmimeValue = stimeValue / 60
        val smimeValue = stimeValue % 60

        return if (ttimeValue >= 1) {
            String.format("%.2f h", ttimeValue)
        } else {
            if (tmimeValue < 1) {
                String.format("%.2f s", smimeValue)
            } else {
                String.format("%.2f min", tmimeValue)
            }
        }
    }

    /**
     * Seconds are truncated, then zero-padded as HH:MM:SS, e.g. 3,725,000 ms gives "01:02:05".
     */
    fun getDurationAsComposeString(duration: Double): String{
        val timeValue = (duration / 1000).toInt()
        val hours = timeValue / 3600
        val stimeValue = timeValue % 3600
        val tmimeValue = stimeValue / 60
        val smimeValue = stimeValue % 60

        var shours = if (hours < 10) String.format("0%d", hours) else String.format("%d", hours)
        var sminutes = if (tmimeValue < 10) String.format("0%d", tmimeValue) else String.format("%d", tmimeValue)
        var sseconds = if (smimeValue < 10) String.format("0%d", smimeValue) else String.format("%d", smimeValue)

        return "$shours:$sminutes:$sseconds"
    }

    /**
     * Shows only the two largest non-zero units, so seconds are dropped once hours appear. For
     * example, 3725 s gives "01 h 02 min", 125 s gives "02 min" and 45 s gives "45 s".
     */
    fun getDurationAsCompletedString(duration: Double): String{
        val timeValue = (duration / 1000).toInt()
        val hours = timeValue / 3600
        val stimeValue = timeValue % 3600
        val tmimeValue = stimeValue / 60
        val smimeValue = stimeValue % 60

        var shours = if (hours < 10) String.format("0%d", hours) else String.format("%d", hours)
        var sminutes = if (tmimeValue < 10) String.format("0%d", tmimeValue) else String.format("%d", tmimeValue)
        var sseconds = if (smimeValue < 10) String.format("0%d", smimeValue) else String.format("%d", smimeValue)
        return if(hours > 0){
            "$shours h $sminutes min"
        }else if(tmimeValue > 0){
            "$sminutes min"
        }else{
            "$sseconds s"
        }
    }

    fun formatFileSize(size: Double): String{
        if (size <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // This is the base-1024 exponent, e.g. 1536 gives log1024 of about 1.06, so 1 is chosen
        // and the output is "1.5 kB".
        val digitGroups = (log10(size) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Opens the system chooser to share url as plain text. A null activity does nothing.
     */
    fun shareLink(context: Activity?, url: String?){
        if(context!=null){
            ShareCompat.IntentBuilder
                .from(context)
                .setType("text/plain")
                .setText(url)
                .startChooser()
        }
    }

    /**
     * Hands the url to whichever app handles ACTION_VIEW. A null activity does nothing.
     */
    fun openBrowser(context: Activity?, url: String?){
        if(context!=null){
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(browserIntent)
        }
    }

    /**
     * Downloads url with AQuery while showing a non-cancellable horizontal progress dialog (0 to
     * 100). A null url returns before any dialog is built.
     */
    fun downloadFile(activity: Activity?, url: String?, fileName: String, extension: String){
        val c = activity?.applicationContext
        if(url==null) return
        val aq = AQuery(activity)
        val dialog = ProgressDialog(aq.context)
        dialog.setMessage(c?.getString(R.string.download_file_wait))
        dialog.isIndeterminate = false
        dialog.max = 100
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setCancelable(false)
        aq.progress(dialog).ajax(url, File::class.java, object : AjaxCallback<File>() {
            override fun callback(url: String?, file: File?, status: AjaxStatus?) {
                if (file != null) {
                    // createTempFile adds a unique number between fileName and extension, so
                    // earlier downloads are not overwritten. fileName must be at least three
                    // characters, and extension is appended as given, so it needs its own dot.
                    val target = File.createTempFile(fileName, extension, Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS))
                    // Renaming can fail, for example across storage volumes, so the file is then
                    // copied and the cached file is deleted.
                    if (!file.renameTo(target)) {
                        file.copyTo(target, overwrite = true)
                        file.delete()
                    }
                }
            }
        })
    }

}
