/*
 * Two sealed cases: not enough points, or no rewards rule set up.
 */
package com.telmerio.cyclocity.vls.domain.rewards

/**
 * The account's rewards can't pay for the action.
 */
sealed class RewardsException : RuntimeException() {
    class Insufficient : RewardsException()
    class NotConfigured : RewardsException()
}
