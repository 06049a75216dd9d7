package app.pace

import kotlinx.coroutines.flow.update

internal suspend fun AppModel.performSignIn(creating: Boolean, email: String, password: String) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        if (creating) api.auth.signUp(email, password) else api.auth.signIn(email, password)
        if (!api.hasSession) {
            // No session yet: the account still has to be confirmed by email.
            _state.update { it.copy(status = "Check your email to confirm, then sign in.") }
        } else {
            // signedIn is set before refreshAll, so state already reads signed in during the
            // refresh.
            _state.update { it.copy(signedIn = true) }
            refreshAll()
        }
    } catch (t: Throwable) {
        // Messages are cut to 120 characters; a null message leaves status null.
        _state.update { it.copy(status = t.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
