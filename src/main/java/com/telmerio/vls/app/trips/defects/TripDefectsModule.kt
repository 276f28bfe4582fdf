/*
 * Installed per fragment, so each fragment component gets its own view, presenter and use-case
 * bundle.
 */
package com.telmerio.vls.app.trips.defects

import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import defectsdomain.CreateDefectUseCase
import defectsdomain.LoadDefectsUseCase
import tripdefects.TripDefectsPresenterContract
import tripdefects.TripDefectsUseCases
import tripdefects.TripDefectsView

/**
 * Binds the defect panel's presenter, its use cases and the fragment as the view.
 */
@Module
@InstallIn(FragmentComponent::class)
object TripDefectsModule {
    /**
     * Casting the component's fragment throws ClassCastException when TripDefectsView is requested
     * from any fragment other than TripDefectsFragment.
     */
    @Provides
    fun provideView(fragment: Fragment): TripDefectsView = fragment as TripDefectsFragment

    @Provides
    fun providePresenter(impl: TripDefectsPresenter): TripDefectsPresenterContract = impl

    @Provides
    fun provideUseCases(create: CreateDefectUseCase.Impl, load: LoadDefectsUseCase.Impl): TripDefectsUseCases =
        object : TripDefectsUseCases {
            override val createDefect: CreateDefectUseCase = create
            override val loadData: LoadDefectsUseCase = load
        }
}
