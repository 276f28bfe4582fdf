/*
 * Builds a SubscriptionUseCases on demand. get() pulls one instance from each of the three
 * use-case providers and hands them, with the stored module, to the static provide, which calls
 * the module's provideUseCases and rejects a null result. The static provide can also be called
 * directly with ready instances, bypassing the providers. No state is kept beyond the four
 * references fixed at construction, so every get() builds a fresh bundle.
 */
package com.telmerio.vls.app.subscriptions.details;

import usecases.DownloadReceiptUseCase;
import usecases.LoadSubscriptionDetailsUseCase;
import usecases.UpdateAutoRenewalUseCase;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Yields SubscriptionUseCases, bundling the download-receipt, load-details and auto-renewal use
 * cases through the module's provideUseCases.
 */
public final class SubscriptionUseCasesProvider implements Provider<SubscriptionUseCases> {
  /**
   * The module whose provideUseCases does the actual assembly; it is fixed for the provider's
   * lifetime.
   */
  private final SubscriptionModule moduleInstance;

  private final Provider<DownloadReceiptUseCase> downloadReceiptProvider;

  private final Provider<LoadSubscriptionDetailsUseCase> loadSubscriptionDetailsProvider;

  private final Provider<UpdateAutoRenewalUseCase> updateAutoRenewalProvider;

  public SubscriptionUseCasesProvider(SubscriptionModule moduleInstance,
      Provider<DownloadReceiptUseCase> downloadReceiptProvider,
      Provider<LoadSubscriptionDetailsUseCase> loadSubscriptionDetailsProvider,
      Provider<UpdateAutoRenewalUseCase> updateAutoRenewalProvider) {
    this.moduleInstance = moduleInstance;
    this.downloadReceiptProvider = downloadReceiptProvider;
    this.loadSubscriptionDetailsProvider = loadSubscriptionDetailsProvider;
    this.updateAutoRenewalProvider = updateAutoRenewalProvider;
  }

  /**
   * Argument order must match provideUseCases: download receipt, load details, update
   * auto-renewal. The result must not be null.
   */
  public static SubscriptionUseCases provide(SubscriptionModule instance,
      DownloadReceiptUseCase downloadReceiptUseCase,
      LoadSubscriptionDetailsUseCase loadSubscriptionDetailsUseCase,
      UpdateAutoRenewalUseCase updateAutoRenewalUseCase) {
    // checkNotNullFromProvides throws NullPointerException if provideUseCases returned null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideUseCases(downloadReceiptUseCase, loadSubscriptionDetailsUseCase, updateAutoRenewalUseCase));
  }

  @Override
  public SubscriptionUseCases get() {
    // All three use cases are resolved on every call, before the module is invoked; none is
    // cached.
    return provide(moduleInstance, downloadReceiptProvider.get(), loadSubscriptionDetailsProvider.get(), updateAutoRenewalProvider.get());
  }
}
