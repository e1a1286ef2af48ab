/*
 * An observer of nullable Boolean values that ignores every change.
 */
package com.rennonor.vpn.ui.fragment

import androidx.lifecycle.Observer

internal object NoOpBooleanObserver : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) = Unit
}
