/*
 * Dagger provider that turns a DownloadReceiptUseCaseImpl into the DownloadReceiptUseCase returned
 * by the module's provideDownloadReceipt. The instance form holds the module and an implementation
 * provider; the static provide does the same work for callers that already have both.
 */
package com.telmerio.vls.app.subscriptions.details;

import interactors.DownloadReceiptUseCaseImpl;

import usecases.DownloadReceiptUseCase;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Supplies DownloadReceiptUseCase from the module's provideDownloadReceipt and a
 * DownloadReceiptUseCaseImpl.
 */
public final class DownloadReceiptUseCaseProvider implements Provider<DownloadReceiptUseCase> {
  private final SubscriptionModule moduleInstance;

  private final Provider<DownloadReceiptUseCaseImpl> repositoryProvider;

  public DownloadReceiptUseCaseProvider(SubscriptionModule moduleInstance,
      Provider<DownloadReceiptUseCaseImpl> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; get() resolves the repository on every call, keeping nothing.
   */
  public static DownloadReceiptUseCase provide(SubscriptionModule instance,
      DownloadReceiptUseCaseImpl repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideDownloadReceipt(repository));
  }

  @Override
  public DownloadReceiptUseCase get() {
    // The module is called each time, so whether callers share one use case depends on
    // provideDownloadReceipt and the implementation's provider.
    return provide(moduleInstance, repositoryProvider.get());
  }
}
