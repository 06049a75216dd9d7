/*
 * Saves a wallet address through the api, keeping the address the server returns and raising busy
 * during the call.
 */
package app.pace

import kotlinx.coroutines.flow.update

internal suspend fun AppModel.performSaveWallet(address: String) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        val w = api.setWallet(address)
        _state.update { it.copy(walletAddress = w.walletAddress) }
    } catch (t: Throwable) {
        _state.update { it.copy(status = t.message?.take(120)) }
    }
    // Runs after success or a caught failure alike, so busy is always cleared.
    _state.update { it.copy(busy = false) }
}
