package auth

/**
 * What the back end answers to a mail-change link: the process that applies the new e-mail.
 */
class AuthContext(var processId: String? = null)
