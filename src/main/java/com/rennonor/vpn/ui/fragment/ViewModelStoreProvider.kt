/*
 * Builds a ViewModelStore producer from an owner producer; each call re-invokes the producer and
 * casts the result to ViewModelStoreOwner, which throws ClassCastException for any other object.
 */
package com.rennonor.vpn.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
