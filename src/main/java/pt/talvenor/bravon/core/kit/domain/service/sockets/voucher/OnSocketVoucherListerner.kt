/*
 * Callback contract for receiving a Voucher delivered through the local voucher broadcast.
 */
package pt.talvenor.bravon.core.kit.domain.service.sockets.voucher

import pt.talvenor.bravon.core.kit.domain.entity.Voucher

interface OnSocketVoucherListerner {
    fun onReceiveVoucher(voucher: Voucher)
}
