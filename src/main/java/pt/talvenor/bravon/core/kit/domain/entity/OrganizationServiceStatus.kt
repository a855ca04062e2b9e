/*
 * Holds whether one named organization service is enabled, with optional configuration and
 * metadata, and carries it between Android components as a Parcelable. The outer object writes its
 * service name, enabled flag and the nested Config and Metadata in a fixed order, and the Parcel
 * constructor reads them back in that same order. Each nested class does the same for its own
 * fields. The SERVICES enum lists the string names a service may have, but nothing in this file
 * converts between it and the service field.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable

class OrganizationServiceStatus() : Parcelable {
    var service: String? = null
    var enabled: Boolean? = null
    var config: Config? = null
    var metadata: Metadata? = null

    constructor(parcel: Parcel) : this() {
        service = parcel.readString()
        // readValue and writeValue store a type tag with the value, so a null flag comes back as
        // null instead of false, and as? Boolean turns any other stored type into null.
        enabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // writeParcelable stores the class name before the object, so the class loader passed here
        // must be able to load Config; a null config is written as null and read back as null.
        config = parcel.readParcelable(Config::class.java.classLoader)
        metadata = parcel.readParcelable(Metadata::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(service)
        parcel.writeValue(enabled)
        parcel.writeParcelable(config, flags)
        parcel.writeParcelable(metadata, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Maps each constant to its wire name. The names mix styles, such as wooCommerce beside
     * game_item, so match on the service value rather than building it from the constant name.
     */
    enum class SERVICES(val service: String) {
        ME("me"),
        AVATAR("avatar"),
        AI("ai"),
        CERTIFICATES("certificates"),
        ANALYTICS("analytics"),
        SURVEY("survey"),
        TROPHY("trophy"),
        LEVELS("levels"),
        JIRA("jira"),
        WALLET("wallet"),
        TOPICS("topics"),
        JOURNEY("journey"),
        POSTER("poster"),
        WOO_COMMERCE("wooCommerce"),
        GAME_ITEM("game_item"),
        SURVEY_ITEM("survey_item"),
        JOURNEY_ITEM("journey_item"),
        TOPIC_GROUP_ITEM("topic_group_item"),
        COURSE_ITEM("course_item"),
        INBOX("inbox"),
        CONNECT("connect"),
        PERFORM("perform"),
        ACADEMY("academy"),
        CHARITY("charity")
    }

    class Config() : Parcelable {
        var configured: Boolean? = null
        /**
         * Written with writeStringList and read with createStringArrayList, so a null list stays
         * null and an empty list stays empty.
         */
        var disabled: ArrayList<String>? = null
        var defaultVisible: Boolean? = null
        var usersEnabled: Boolean? = null
        var groupsEnabled: Boolean? = null

        constructor(parcel: Parcel) : this() {
            configured = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            disabled = parcel.createStringArrayList()
            defaultVisible = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            usersEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            groupsEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(configured)
            parcel.writeStringList(disabled)
            parcel.writeValue(defaultVisible)
            parcel.writeValue(usersEnabled)
            parcel.writeValue(groupsEnabled)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel uses to
         * rebuild a Config, including when the outer class reads one through readParcelable.
         */
        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(parcel)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Metadata() : Parcelable {
        var url: String? = null
        var clientKey: String? = null

        constructor(parcel: Parcel) : this() {
            url = parcel.readString()
            clientKey = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(clientKey)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Metadata> {
            override fun createFromParcel(parcel: Parcel): Metadata {
                return Metadata(parcel)
            }

            override fun newArray(size: Int): Array<Metadata?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<OrganizationServiceStatus> {
        override fun createFromParcel(parcel: Parcel): OrganizationServiceStatus {
            return OrganizationServiceStatus(parcel)
        }

        override fun newArray(size: Int): Array<OrganizationServiceStatus?> {
            return arrayOfNulls(size)
        }
    }
}
