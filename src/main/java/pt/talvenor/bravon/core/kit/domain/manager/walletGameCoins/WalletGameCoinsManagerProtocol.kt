package pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * Paged: getList returns the page that index and offset name.
 */
interface WalletGameCoinsManagerProtocol {
    fun getList(index: Int, offset: Int): Observable<APIResult<ArrayList<WalletGameCoins>>>
}
