/*
 * Document categories, each with a position, a wire string and a string resource for its label.
 * The enum is Parcelable: it writes pos, type and text in that order. The companion CREATOR reads
 * them back through the nullable DocumentTypesParcel mirror. Only the type string picks the
 * constant, through findType, so unknown or missing types come back as NONE.
 */
package pt.talvenor.bravon.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

enum class DocumentTypes(var pos: Int, var type: String, var text: Int) : Parcelable {
    NONE(0, "none", pt.talvenor.bravon.kit.R.string.document_none),
    PASSPORT(1, "passport", pt.talvenor.bravon.kit.R.string.document_passport),
    DRIVER_LICENSE(2, "driver_license", pt.talvenor.bravon.kit.R.string.document_driver_license),
    CARD_ID(3, "card_id", pt.talvenor.bravon.kit.R.string.document_card_id),
    SSN(4, "ssn", pt.talvenor.bravon.kit.R.string.document_ssn),
    IBAN(5, "iban", pt.talvenor.bravon.kit.R.string.document_iban),
    EMPLOYEE_FORM(6, "employee_form", pt.talvenor.bravon.kit.R.string.document_employee_form),
    ADDITIONAL_IDENTITY(7, "additional_identity", pt.talvenor.bravon.kit.R.string.document_additional_identity);

    /**
     * Defaults every field to NONE's values; the Parcel constructor starts from these before it
     * overwrites them.
     */
    constructor() : this(NONE.pos, NONE.type, NONE.text)

    /**
     * Reads in the same order writeToParcel writes. Any value that is missing or not an Int falls
     * back to NONE's value.
     */
    constructor(parcel: Parcel) : this() {
        pos = parcel.readValue(Int::class.java.classLoader) as? Int ?: NONE.pos
        type = parcel.readString() ?: NONE.type
        text = parcel.readValue(Int::class.java.classLoader) as? Int ?: NONE.text
    }

    /**
     * The order pos, type, text must stay in step with both Parcel readers, or the fields shift
     * into the wrong slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(pos)
        parcel.writeString(type)
        parcel.writeValue(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A nullable mirror of the three fields, so a parcel can be read without building an enum
     * constant.
     */
    class DocumentTypesParcel(): Parcelable{
        var pos: Int? = null
        var type: String? = null
        var text: Int? = null

        constructor(parcel: Parcel) : this() {
            pos = parcel.readValue(Int::class.java.classLoader) as? Int
            type = parcel.readString()
            text = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(pos)
            parcel.writeString(type)
            parcel.writeValue(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DocumentTypesParcel> {
            override fun createFromParcel(parcel: Parcel): DocumentTypesParcel {
                return DocumentTypesParcel(parcel)
            }

            override fun newArray(size: Int): Array<DocumentTypesParcel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This creator reads the three written fields and returns the constant whose type matches.
     */
    companion object CREATOR : Parcelable.Creator<DocumentTypes> {
        /**
         * Same order as the declarations, so an entry's list index equals its pos.
         */
        val LIST = arrayListOf(NONE, PASSPORT, DRIVER_LICENSE, CARD_ID, SSN, IBAN, EMPLOYEE_FORM, ADDITIONAL_IDENTITY)

        /**
         * Matches the wire string exactly. For example, "iban" gives IBAN, while "x" or "" gives
         * NONE.
         */
        fun findType(type: String): DocumentTypes {
            return DocumentTypes.values().find { t -> t.type == type } ?: NONE
        }

        override fun createFromParcel(parcel: Parcel): DocumentTypes {
            // pos and text are read only to consume the parcel. A null type becomes "none", which
            // resolves to NONE.
            return findType(DocumentTypesParcel(parcel).type ?: NONE.type)
        }

        override fun newArray(size: Int): Array<DocumentTypes?> {
            return arrayOfNulls(size)
        }
    }
}
