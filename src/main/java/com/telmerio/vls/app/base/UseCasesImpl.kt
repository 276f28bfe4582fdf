/*
 * Plain holder that exposes the three use cases exactly as passed to its constructor.
 */
package com.telmerio.vls.app.base

import usecase.Authenticate
import usecase.GetAccountId
import usecase.InitBehavior

class UseCasesImpl(
    override val authenticate: Authenticate,
    override val initBehavior: InitBehavior,
    override val getAccountId: GetAccountId
) : UseCases
