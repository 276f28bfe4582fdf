package rewardupdate

/**
 * Turns the use of the account's reward on or off.
 */
class RewardUpdate(val enable: Boolean)
