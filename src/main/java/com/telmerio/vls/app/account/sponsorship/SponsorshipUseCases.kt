/*
 * Groups the use cases the sponsorship presenter calls: one, sponsorship creation.
 */
package com.telmerio.vls.app.account.sponsorship

import usecase.CreateSponsorship

interface SponsorshipUseCases {
    val createSponsorship: CreateSponsorship
}
