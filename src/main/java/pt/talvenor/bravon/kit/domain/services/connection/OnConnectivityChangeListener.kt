package pt.talvenor.bravon.kit.domain.services.connection

/**
 * OnConnectivityChangeListener
 *
 * Interface to notify updates about ConnectivityChange
 */
interface OnConnectivityChangeListener {
    fun onConnectivityChange(type: Int, isWiFi: Boolean, is3G: Boolean)
}
