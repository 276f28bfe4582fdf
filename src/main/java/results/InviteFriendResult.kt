package results

/**
 * The result of a process that the back end ran.
 */
class InviteFriendResult
