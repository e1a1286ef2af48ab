/*
 * Wraps a fragment as a function that always returns that same fragment.
 */
package com.rennonor.vpn.ui.fragment

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
