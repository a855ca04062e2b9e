/*
 * Maps failures in the app to a fixed set of error constants. Each constant carries a status code,
 * a key matched against server error strings, and a string resource for the user-facing text.
 * fromThrowable is the entry point for caught exceptions: it reads a Retrofit HttpException's
 * error body as JSON and looks the server's key up with find, unwraps an AppErrorException, maps
 * UnknownHostException to ERROR_NO_INTERNET and otherwise falls back to ERROR_UNKNOWN. The setters
 * change the enum constant itself and return it, so calls chain, and getMessage later prefers the
 * explicit message over the resource. Code, key, resource id and message travel through a Parcel;
 * the throwable and extra data do not.
 */
package pt.talvenor.bravon.core.kit.helpers

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.UnknownHostException
import pt.talvenor.bravon.core.kit.R
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.HttpException

/**
 * Every field is a var on a singleton constant, so a message, throwable or data set through the
 * setters stays on that constant for every later user until it is overwritten. A null message
 * means the text comes from messageId.
 */
enum class AppError(
    var code: Int,
    var key: String,
    var messageId: Int,
    var message: String? = null,
    var err: Throwable? = null,
    var data:Any? = null
) : Parcelable {

    /**
     * Arguments are, in order, code, key and messageId. find looks constants up by key, so a new
     * server error needs a constant whose key is exactly the string the server sends.
     */
    ERROR_UNKNOWN(500, "ERROR_UNKNOWN", R.string.ERROR_UNKNOWN),
    ERROR_MISSING_PARAMETERS(400, "ERROR_MISSING_PARAMETERS", R.string.ERROR_MISSING_PARAMETERS),
    ERROR_USERLOGIN_NOT_FOUND(404, "ERROR_USERLOGIN_NOT_FOUND", R.string.ERROR_USERLOGIN_NOT_FOUND),
    ERROR_USER_EMAIL_ALREADY_EXISTS(400, "ERROR_USER_EMAIL_ALREADY_EXISTS", R.string.ERROR_USER_EMAIL_ALREADY_EXISTS),
    ERROR_WRONG_PASSWORD(400, "ERROR_WRONG_PASSWORD", R.string.ERROR_WRONG_PASSWORD),
    ERROR_PASSWORD_MATCH(400, "ERROR_PASSWORD_MATCH", R.string.ERROR_PASSWORD_MATCH),
    ERROR_EMPTY_USERNAME(400, "ERROR_EMPTY_USERNAME", R.string.ERROR_EMPTY_USERNAME),
    ERROR_USER_NOT_FOUND(404, "ERROR_USER_NOT_FOUND", R.string.ERROR_USER_NOT_FOUND),
    ERROR_TENANT_NOT_FOUND(404, "ERROR_TENANT_NOT_FOUND", R.string.ERROR_TENANT_NOT_FOUND),
    ERROR_TOKEN_NOT_FOUND(404, "ERROR_TOKEN_NOT_FOUND", R.string.ERROR_TOKEN_NOT_FOUND),
    ERROR_EXPIRED_TOKEN(400, "ERROR_EXPIRED_TOKEN", R.string.ERROR_EXPIRED_TOKEN),
    ERROR_USER_LIKE_ALREADY_EXISTS(400, "ERROR_USER_LIKE_ALREADY_EXISTS", R.string.ERROR_USER_LIKE_ALREADY_EXISTS),
    ERROR_REPORT_ALREADY_EXISTS(400, "ERROR_REPORT_ALREADY_EXISTS", R.string.ERROR_REPORT_ALREADY_EXISTS),
    ERROR_UNAUTHORIZED(401, "ERROR_UNAUTHORIZED", R.string.ERROR_UNAUTHORIZED),
    ERROR_REVOKED_TOKEN(401, "ERROR_REVOKED_TOKEN", R.string.ERROR_REVOKED_TOKEN),
    ERROR_LICENSE_EXPIRED(401, "ERROR_LICENSE_EXPIRED", R.string.ERROR_LICENSE_EXPIRED),
    ERROR_LICENSE_DISABLED(401, "ERROR_LICENSE_DISABLED", R.string.ERROR_LICENSE_DISABLED),
    ERROR_PASSWORD_LESS_6(400, "ERROR_PASSWORD_LESS_6", R.string.ERROR_PASSWORD_LESS_6),
    ERROR_EMPTY_PASSWORD(400, "ERROR_EMPTY_PASSWORD", R.string.ERROR_EMPTY_PASSWORD),
    ERROR_EMPTY_FIELD(400, "ERROR_EMPTY_FIELD", R.string.ERROR_EMPTY_FIELD),
    ERROR_EMAILNOTFOUND(404, "ERROR_EMAILNOTFOUND", R.string.ERROR_EMAILNOTFOUND),
    ERROR_NO_INTERNET(500, "ERROR_NO_INTERNET", R.string.ERROR_NO_INTERNET),
    ERROR_INVALID_IMAGE(500, "ERROR_INVALID_IMAGE", R.string.ERROR_INVALID_IMAGE),
    ERROR_INVALID_GALLERY_APP(500, "ERROR_INVALID_GALLERY_APP", R.string.ERROR_INVALID_GALLERY_APP),
    ERROR_INVALID_FILE(500, "ERROR_INVALID_FILE", R.string.ERROR_INVALID_FILE),
    ERROR_RATING_NOT_ALLOWED_YET(403, "ERROR_RATING_NOT_ALLOWED_YET", R.string.ERROR_RATING_NOT_ALLOWED_YET),
    ERROR_RATING_OWNER(403, "ERROR_RATING_OWNER", R.string.ERROR_RATING_OWNER),
    ERROR_USERNAME_EMPTY(400, "ERROR_USERNAME_EMPTY", R.string.ERROR_USERNAME_EMPTY),
    ERROR_FIRST_NAME_EMPTY(400, "ERROR_NAME_EMPTY", R.string.ERROR_FIRST_NAME_EMPTY),
    ERROR_LAST_NAME_EMPTY(400, "ERROR_LAST_NAME_EMPTY", R.string.ERROR_LAST_NAME_EMPTY),
    ERROR_BIRTHDAY_EMPTY(400, "ERROR_BIRTHDAY_EMPTY", R.string.ERROR_BIRTHDAY_EMPTY),
    ERROR_NATIONALITY_EMPTY(400, "ERROR_NATIONALITY_EMPTY", R.string.ERROR_NATIONALITY_EMPTY),
    ERROR_ADDRESS_EMPTY(400, "ERROR_ADDRESS_EMPTY", R.string.ERROR_ADDRESS_EMPTY),
    ERROR_EMAIL_EMPTY(400, "ERROR_EMAIL_EMPTY", R.string.ERROR_EMAIL_EMPTY),
    ERROR_PHONE_EMPTY(400, "ERROR_PHONE_EMPTY", R.string.ERROR_PHONE_EMPTY),
    ERROR_LANGUAGE_EMPTY(400, "ERROR_LANGUAGE_EMPTY", R.string.ERROR_LANGUAGE_EMPTY),
    ERROR_CURRENCY_EMPTY(400, "ERROR_CURRENCY_EMPTY", R.string.ERROR_CURRENCY_EMPTY),
    ERROR_COIN_GAME_NOT_COMPLETE(400, "ERROR_COIN_GAME_NOT_COMPLETE", R.string.ERROR_COIN_GAME_NOT_COMPLETE),
    ERROR_OUT_OF_MEMORY(400, "ERROR_OUT_OF_MEMORY", R.string.ERROR_OUT_OF_MEMORY),
    ERROR_GAME_LEAD_ALREADY_CLOSED(400, "ERROR_GAME_LEAD_ALREADY_CLOSED", R.string.ERROR_GAME_LEAD_ALREADY_CLOSED),
    ERROR_GAME_LEAD_NOT_AUTHORIZED(400, "ERROR_GAME_LEAD_NOT_AUTHORIZED", R.string.ERROR_GAME_LEAD_NOT_AUTHORIZED),
    ERROR_GAME_LEAD_ALREADY_CONFIRMED(400, "ERROR_GAME_LEAD_ALREADY_CONFIRMED", R.string.ERROR_GAME_LEAD_ALREADY_CONFIRMED),
    ERROR_CHAT_GROUP_OWNER(400, "ERROR_CHAT_GROUP_OWNER", R.string.ERROR_CHAT_GROUP_OWNER),
    ERROR_USER_NEEDS_REGISTER(401, "ERROR_USER_NEEDS_REGISTER", R.string.ERROR_USER_NEEDS_REGISTER),
    ERROR_USER_ALREADY_EXISTS(400, "ERROR_USER_ALREADY_EXISTS", R.string.ERROR_USER_ALREADY_EXISTS),
    ERROR_USER_ALREADY_REGISTERED(400, "ERROR_USER_ALREADY_REGISTERED", R.string.ERROR_USER_ALREADY_REGISTERED),
    ERROR_PASSWORD_NOT_MATCH(400, "ERROR_PASSWORD_NOT_MATCH", R.string.ERROR_PASSWORD_NOT_MATCH),
    ERROR_STIMULUSTROPHY_NOT_ALLOWED_YET(400, "ERROR_STIMULUSTROPHY_NOT_ALLOWED_YET", R.string.ERROR_STIMULUSTROPHY_NOT_ALLOWED_YET),
    ERROR_GAME_TYPE_NOT_AVAILABLE_YET(404, "ERROR_GAME_TYPE_NOT_AVAILABLE_YET", R.string.games_not_available_yet),
    ERROR_INVALID_ORGANIZATION(400, "ERROR_INVALID_ORGANIZATION", R.string.ERROR_INVALID_ORGANIZATION),
    ERROR_JIRA_ACCOUNT_NOT_FOUND(400, "ERROR_JIRA_ACCOUNT_NOT_FOUND", R.string.ERROR_JIRA_ACCOUNT_NOT_FOUND),
    ERROR_JIRA_SERVICE_DISABLED(400, "ERROR_JIRA_SERVICE_DISABLED", R.string.ERROR_JIRA_SERVICE_DISABLED),
    ERROR_JIRA_SERVICE_ORGANIZATION(400, "ERROR_JIRA_SERVICE_ORGANIZATION", R.string.ERROR_JIRA_SERVICE_ORGANIZATION),
    ERROR_SURVEY_ALREADY_ENDED(400, "ERROR_SURVEY_ALREADY_ENDED", R.string.ERROR_SURVEY_ALREADY_ENDED),
    ERROR_SURVEY_ALREADY_SUBMITTED(400, "ERROR_SURVEY_ALREADY_SUBMITTED", R.string.ERROR_SURVEY_ALREADY_SUBMITTED),
    ERROR_SURVEY_QUESTION_ALREADY_ANSWERED(400, "ERROR_SURVEY_QUESTION_ALREADY_ANSWERED", R.string.ERROR_SURVEY_QUESTION_ALREADY_ANSWERED),
    ERROR_CHAT_GROUP_MEMBERS_MISSING(400, "ERROR_CHAT_GROUP_MEMBERS_MISSING", R.string.ERROR_CHAT_GROUP_MEMBERS_MISSING),
    ERROR_ORGANIZATION_NOT_FOUND(404, "ERROR_ORGANIZATION_NOT_FOUND", R.string.ERROR_ORGANIZATION_NOT_FOUND),
    ERROR_MULTIPLE_ORGANIZATIONS_DETECTED(404, "ERROR_MULTIPLE_ORGANIZATIONS_DETECTED", R.string.ERROR_MULTIPLE_ORGANIZATIONS_DETECTED),
    ERROR_GAME_NOT_FOUND(404, "ERROR_GAME_NOT_FOUND", R.string.ERROR_GAME_NOT_FOUND),
    ERROR_GAME_LEAD_ALREADY_HAS_OWNER(400, "ERROR_GAME_LEAD_ALREADY_HAS_OWNER", R.string.ERROR_GAME_LEAD_ALREADY_HAS_OWNER),
    ERROR_SURVEY_NOT_FOUND(400, "ERROR_SURVEY_NOT_FOUND", R.string.ERROR_SURVEY_NOT_FOUND),
    ERROR_SURVEY_ANSWER_CHOICE_NOT_FOUND(400, "ERROR_SURVEY_ANSWER_CHOICE_NOT_FOUND", R.string.ERROR_SURVEY_ANSWER_CHOICE_NOT_FOUND),
    ERROR_NO_PRINT_PRICE(400, "ERROR_NO_PRINT_PRICE", R.string.ERROR_NO_PRINT_PRICE),
    ERROR_LICENSE_AWAITING_VALIDATION(400, "ERROR_LICENSE_AWAITING_VALIDATION", R.string.ERROR_LICENSE_AWAITING_VALIDATION),
    ERROR_VALIDATION_FAILED(400, "ERROR_VALIDATION_FAILED", R.string.ERROR_VALIDATION_FAILED),
    ERROR_USER_PHONE_ALREADY_EXISTS(400, "ERROR_USER_PHONE_ALREADY_EXISTS", R.string.ERROR_USER_PHONE_ALREADY_EXISTS),
    ERROR_INVALID_PIN_CODE(400, "ERROR_INVALID_PIN_CODE", R.string.ERROR_INVALID_PIN_CODE),
    ERROR_WRONG_PIN_CODE(400, "ERROR_WRONG_PIN_CODE", R.string.ERROR_WRONG_PIN_CODE),
    ERROR_NO_PIN_CODE(400, "ERROR_NO_PIN_CODE", R.string.ERROR_NO_PIN_CODE),
    ERROR_USERLOGIN_ALREADY_EXISTS(400, "ERROR_USERLOGIN_ALREADY_EXISTS", R.string.ERROR_USERLOGIN_ALREADY_EXISTS),
    ERROR_INVALID_CURRENCY(400, "ERROR_INVALID_CURRENCY", R.string.ERROR_INVALID_CURRENCY),
    ERROR_CARD_CVC_INCORRECT(400, "ERROR_CARD_CVC_INCORRECT", R.string.ERROR_CARD_CVC_INCORRECT),
    ERROR_CREDIT_CARD_DECLINED(400, "ERROR_CREDIT_CARD_DECLINED", R.string.ERROR_CREDIT_CARD_DECLINED),
    ERROR_CREDIT_CARD_EXPIRED(400, "ERROR_CREDIT_CARD_EXPIRED", R.string.ERROR_CREDIT_CARD_EXPIRED),
    ERROR_CARD_PROCESSING(400, "ERROR_CARD_PROCESSING", R.string.ERROR_CARD_PROCESSING),
    ERROR_MISSING_PAYMENT_CARD(400, "ERROR_MISSING_PAYMENT_CARD", R.string.ERROR_MISSING_PAYMENT_CARD),
    ERROR_PAYMENT_DENIED(400, "ERROR_PAYMENT_DENIED", R.string.ERROR_PAYMENT_DENIED),
    ERROR_PAYMENT_DENIED_NO_FUNDS(400, "ERROR_PAYMENT_DENIED_NO_FUNDS", R.string.ERROR_PAYMENT_DENIED_NO_FUNDS),
    ERROR_EMPTY_EMAIL(500,"ERROR_EMPTY_USERNAME",R.string.ERROR_EMAIL_EMPTY),
    ERROR_EMAIL_INVALID(500,"ERROR_EMAIL_INVALID",R.string.ERROR_EMAIL_INVALID),
    ERROR_PASSWORD_INVALID(500,"ERROR_PASSWORD_INVALID",R.string.ERROR_PASSWORD_INVALID),

    ERROR_INVALID_URL(400,"ERROR_INVALID_URL",R.string.ERROR_INVALID_URL)

    ;

    /**
     * Only the Parcel constructor below uses this. It starts from ERROR_UNKNOWN's code, key,
     * resource and message, which the parcel values then replace.
     */
    constructor() : this(ERROR_UNKNOWN.code, ERROR_UNKNOWN.key, ERROR_UNKNOWN.messageId, ERROR_UNKNOWN.message)

    /**
     * Reads in the same order writeToParcel writes: code, key, messageId, message. A missing or
     * non-Int code or id, or a null key, falls back to ERROR_UNKNOWN's value; err and data are
     * never restored.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readValue(Int::class.java.classLoader) as? Int ?: ERROR_UNKNOWN.code
        key = parcel.readString() ?: ERROR_UNKNOWN.key
        messageId = parcel.readValue(Int::class.java.classLoader) as? Int ?: ERROR_UNKNOWN.messageId
        message = parcel.readString()
    }

    /**
     * The two ints go through boxed writeValue so the reader can cast them with as? Int. Changing
     * the order or the write methods here breaks the Parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(code)
        parcel.writeString(key)
        parcel.writeValue(messageId)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the explicit message when one is set and otherwise looks up messageId through the
     * context. With no message and a null context it returns an empty string.
     */
    fun getMessage(context: Context?): String {

        if (message != null)
            return message ?: ""
        else
            return context?.getString(messageId) ?: ""
    }

    /**
     * Passing null clears an earlier message, so getMessage goes back to the resource text.
     */
    fun setErrorMessage(message: String?): AppError {
        this.message = message;
        return this
    }

    /**
     * The throwable's localized message replaces the current one only if it is non-null. For
     * example, setErrorMessage("A") then setThrowable(IOException()) keeps "A", while
     * setThrowable(IOException("B")) makes it "B".
     */
    fun setThrowable(e: Throwable?): AppError {
        this.err = e
        e?.localizedMessage?.let {
            message = it
        }
        return this
    }

    /**
     * The JvmName stops this getter's JVM name from clashing with the generic getErrorData()
     * below, which would otherwise have the same signature.
     */
    val errorData: Any? @JvmName("errorDataValue") get() = data

    /**
     * T is erased at run time, so this cast does not check the type. A wrong T fails later, where
     * the caller uses the value, and unset data gives null.
     */
    fun <T> getErrorData(): T?{
        return data as? T
    }
    /**
     * Stores any value, including null, on the shared constant and returns it for chaining. The
     * value is not written to a Parcel.
     */
    fun <T> setErrorData(data: T): AppError {
        this.data = data
        return this
    }

    /**
     * Compares keys only. These overloads do not override Any.equals, so == on two AppError values
     * still compares identity.
     */
    fun equals(err: AppError): Boolean {
        return this.key == err.key
    }

    /**
     * Lets a raw server key be tested directly; for example,
     * ERROR_WRONG_PASSWORD.equals("ERROR_WRONG_PASSWORD") is true.
     */
    fun equals(key: String): Boolean {
        return this.key == key
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks for
     * when unparcelling. The companion also holds the lookup helpers.
     */
    companion object CREATOR : Parcelable.Creator<ErrorParcel> {
        /**
         * Inside the companion, ERROR_UNKNOWN with parentheses calls this and attaches the
         * throwable, clearing the message and throwable of an earlier failure. Without
         * parentheses it is the bare constant.
         */
        fun ERROR_UNKNOWN(e: Throwable?) = AppError.ERROR_UNKNOWN.setErrorMessage(null).setThrowable(e)

        /**
         * Scans the constants in declaration order and returns the first whose key matches. A null
         * or unknown key gives ERROR_UNKNOWN with its message and throwable cleared.
         */
        fun find(key: String?): AppError {
            return AppError.values().find { it.key == key } ?: ERROR_UNKNOWN(null)
        }

        /**
         * Each branch assigns error exactly once. Only HttpException bodies are parsed, and any
         * failure while reading or parsing them ends in ERROR_UNKNOWN carrying the HTTP exception.
         */
        fun fromThrowable(throwable: Throwable): AppError {
            var error: AppError
            if (throwable is HttpException) {
                try {
                    var response = throwable.response()
                    // string() reads the whole error body and can throw IOException, which is
                    // caught below. A missing body leaves content null.
                    val content = response.errorBody()?.string()

                    // Gson returns null for null or empty content, which leads to the
                    // ERROR_UNKNOWN branch.
                    val apiResult = GsonBuilder().create().fromJson(content, APIResult::class.java)
                    if (apiResult != null) {
                        // The server's error string goes through find, so a key with no matching
                        // constant still yields ERROR_UNKNOWN, here with its message cleared.
                        error = find(apiResult.error)
                        Log.e("TEST", "APIResultCallback(*).onError() called with: err = [" + error + "], response.error = [" + apiResult.error + "], content = [" + content + "]")
                    } else
                        error = ERROR_UNKNOWN(throwable)

                } catch (e: JsonParseException) {
                    // The body is not valid JSON, so the original HTTP exception is kept.
                    e.printStackTrace()
                    error = ERROR_UNKNOWN(throwable)
                } catch (e: IOException) {
                    // Reached when reading the error body fails, before any JSON is parsed.
                    e.printStackTrace()
                    error = ERROR_UNKNOWN(throwable)
                }
            } else if (throwable is AppErrorException) {
                // The wrapped constant is returned as it was thrown, keeping any message or data
                // already set on it.
                error = throwable.response()
                Log.e("TEST", "APIResultCallback(*).onError() called with: AppErrorException = [" + error + "]")
            } else if (throwable is UnknownHostException) {
                Log.e("TEST", "APIResultCallback(*).onError() called with: cause = [" + throwable.cause + "]")

                // Returned as the bare constant without clearing, so a message set earlier on
                // ERROR_NO_INTERNET stays in place.
                error = ERROR_NO_INTERNET
            } else
                error = ERROR_UNKNOWN(throwable)

            return error
        }


        /**
         * Delegates to ErrorParcel's constructor that takes a Parcel.
         */
        override fun createFromParcel(parcel: Parcel): ErrorParcel {
            return ErrorParcel(parcel)
        }

        /**
         * Every slot starts null, with the requested length.
         */
        override fun newArray(size: Int): Array<ErrorParcel?> {
            return arrayOfNulls(size)
        }
    }

}
