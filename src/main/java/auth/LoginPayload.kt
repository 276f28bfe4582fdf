package auth

/**
 * A session that the back end opened for an e-mail: [token] is its session id; [action] tells
 * what the link or the login was for.
 */
data class LoginPayload(var email: String? = null, var token: String? = null, var action: String? = null)
