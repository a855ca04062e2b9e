/*
 * Describes a purchasable product with base prices in cents and optional per-user currency values,
 * and turns them into display prices. getPrice, getPriceWithVAT and getPriceWithoutVAT prefer the
 * nested InAppProductPriceCurrency figure whenever it is set and otherwise fall back to this
 * object's own. getCurrencySymbol and getCurrency fall back to fixed defaults, and
 * getPriceAsString combines the VAT-inclusive price with the symbol. Nullable Int fields go
 * through writeValue and readValue, so nulls survive a parcel round trip.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class InAppProduct: Parcelable {
    var _id: String ?= null
    var productType: String ?= null
    var price: Int ?= null
    var product: String ?= null
    var googleSKU: String ?= null
    var appleSKU: String ?= null
    var tax: Int ?= null
    var total: Int ?= null
    var userCurrency: InAppProductPriceCurrency ?= null

    constructor()

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        productType = parcel.readString()
        // readValue returns a boxed value or null, and the safe cast keeps a missing price null
        // instead of throwing.
        price = parcel.readValue(Int::class.java.classLoader) as? Int
        product = parcel.readString()
        googleSKU = parcel.readString()
        appleSKU = parcel.readString()
        tax = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        userCurrency = parcel.readParcelable(InAppProduct::class.java.classLoader)
    }

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the getPriceAsString
     * function it calls.
     */
    val priceAsString: String @JvmName("priceAsStringValue") get() = getPriceAsString()

    /**
     * Formats with the default locale, so the decimal separator can vary. For example, a total of
     * 1999 with no user currency gives the default symbol, a space and 19.99.
     */
    fun getPriceAsString(): String {
        val price = getPrice(true)
        val currencySymbol = getCurrencySymbol()
        return java.lang.String.format("%s %.2f", currencySymbol, price)
    }

    // Prices are stored in cents; the user's currency takes precedence when set
    fun getPrice(isVatIncluded: Boolean): Float {
        return if (isVatIncluded) {
            // The choice is made per field. A user currency with total set but price null gives
            // its total here, yet the base price in the branch below.
            if (userCurrency?.total == null) {
                (total ?: 0) / 100f
            } else {
                (userCurrency?.total ?: 0) / 100f
            }
        } else {
            if (userCurrency?.price == null) {
                (price ?: 0) / 100f
            } else {
                (userCurrency?.price ?: 0) / 100f
            }
        }
    }

    /**
     * Uses the same fallback as getPrice but returns whole cents without dividing, so 1999 stays
     * 1999.
     */
    fun getPriceWithoutVAT(): Int {
        return if (userCurrency?.price == null) (price ?: 0) else (userCurrency?.price ?: 0)
    }

    fun getPriceWithVAT(): Int {
        return if (userCurrency?.total == null) (total ?: 0) else (userCurrency?.total ?: 0)
    }

    /**
     * Falls back to the built-in symbol when there is no user currency or its symbol is null,
     * matching the eur code in getCurrency.
     */
    fun getCurrencySymbol(): String {
        return userCurrency?.symbol ?: "\u20ac"
    }

    fun getCurrency(): String {
        return userCurrency?.code ?: "eur"
    }

    enum class TYPE constructor(val id: Int, val key: String) {
        CERTIFICATE(0, "certificate"), POSTER(1, "poster"), COURSE(2, "course");
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(productType)
        parcel.writeValue(price)
        parcel.writeString(product)
        parcel.writeString(googleSKU)
        parcel.writeString(appleSKU)
        parcel.writeValue(tax)
        parcel.writeValue(total)
        parcel.writeParcelable(userCurrency, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppProduct> {
        override fun createFromParcel(parcel: Parcel): InAppProduct {
            return InAppProduct(parcel)
        }

        override fun newArray(size: Int): Array<InAppProduct?> {
            return arrayOfNulls(size)
        }
    }
}
