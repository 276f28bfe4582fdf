/*
 * Binds the sponsorship screen's parts in the fragment component. The fragment serves as the view,
 * SponsorshipPresenterImpl as the presenter and CreateSponsorship.Impl as the use case, which
 * UseCasesImpl wraps behind SponsorshipUseCases for the presenter.
 */
package com.telmerio.vls.app.account.sponsorship

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import usecase.CreateSponsorship

@Module
@InstallIn(FragmentComponent::class)
class SponsorshipModule {

    @Provides
    fun provideView(fragment: SponsorshipFragment): SponsorshipView = fragment

    @Provides
    fun provideUseCases(
        createSponsorship: CreateSponsorship
    ): SponsorshipUseCases = UseCasesImpl(createSponsorship)

    @Provides
    fun providePresenter(impl: SponsorshipPresenterImpl): SponsorshipPresenter = impl

    @Provides
    fun provideCreateSponsorship(impl: CreateSponsorship.Impl): CreateSponsorship = impl

    private class UseCasesImpl(
        override val createSponsorship: CreateSponsorship
    ) : SponsorshipUseCases

}
