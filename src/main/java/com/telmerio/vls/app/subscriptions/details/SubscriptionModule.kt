/*
 * Hilt bindings, installed in the activity component, wire up the subscription details screen. The
 * activity acts as the view and supplies the period item from its launching intent. The presenter
 * is bound as the actions interface. The three concrete use cases are bound to their interfaces
 * and bundled into one holder that the presenter reads from.
 */
package com.telmerio.vls.app.subscriptions.details

import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import dagger.Module
import app.intent.getSubscriptionPeriod
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import interactors.DownloadReceiptUseCaseImpl
import interactors.LoadSubscriptionDetailsUseCaseImpl
import interactors.UpdateAutoRenewalUseCaseImpl
import usecases.DownloadReceiptUseCase
import usecases.LoadSubscriptionDetailsUseCase
import usecases.UpdateAutoRenewalUseCase

@Module
@InstallIn(ActivityComponent::class)
class SubscriptionModule {

    @Provides
    fun providePresenter(
        impl: SubscriptionPresenter
    ) : SubscriptionActions {
        return impl
    }

    @Provides
    fun providePeriodItem(
        activity: SubscriptionActivity
    ): PeriodItem {
        // If the intent extra is not a PeriodItem, the cast throws, so presenter injection fails
        // when the screen is opened without one.
        return activity.intent.getSubscriptionPeriod() as PeriodItem
    }

    @Provides
    fun provideView(
        activity: SubscriptionActivity
    ) : SubscriptionView {
        return activity
    }

    /**
     * Unscoped, so each injection builds a new holder; the use cases inside it come from the three
     * bindings below.
     */
    @Provides
    fun provideUseCases(
        downloadReceipt: DownloadReceiptUseCase,
        loadSubscriptionDetails: LoadSubscriptionDetailsUseCase,
        updateAutoRenewal: UpdateAutoRenewalUseCase
    ): SubscriptionUseCases {
        return SubscriptionUseCasesImpl(
            downloadReceipt,
            loadSubscriptionDetails,
            updateAutoRenewal
        )
    }



    @Provides
    fun provideDownloadReceipt(
        impl: DownloadReceiptUseCaseImpl
    ) : DownloadReceiptUseCase {
        return impl
    }

    @Provides
    fun provideLoadSubscriptionDetails(
        impl: LoadSubscriptionDetailsUseCaseImpl
    ) : LoadSubscriptionDetailsUseCase {
        return impl
    }

    @Provides
    fun provideUpdateAutoRenewal(impl: UpdateAutoRenewalUseCaseImpl) :UpdateAutoRenewalUseCase {
        return impl
    }

    /**
     * Plain holder that returns the same injected instances on every call, so the lastResult read
     * from the loader belongs to the loader the presenter executed.
     */
    class SubscriptionUseCasesImpl(
        private val downloadReceipt: DownloadReceiptUseCase,
        private val loadSubscriptionDetails: LoadSubscriptionDetailsUseCase,
        private val updateAutoRenewal: UpdateAutoRenewalUseCase
    ) : SubscriptionUseCases {
        override fun getDownloadReceipt(): DownloadReceiptUseCase {
            return downloadReceipt
        }

        override fun getLoadSubscriptionDetails(): LoadSubscriptionDetailsUseCase {
            return loadSubscriptionDetails
        }

        override fun getUpdateAutoRenewal(): UpdateAutoRenewalUseCase {
            return updateAutoRenewal
        }

    }
}
