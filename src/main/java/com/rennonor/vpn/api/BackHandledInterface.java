/*
 * Callback through which a HomeFragment registers itself as the currently selected fragment.
 */
package com.rennonor.vpn.api;

import com.rennonor.vpn.ui.fragment.HomeFragment;

public interface BackHandledInterface {
	public abstract void setSelectedFragment(HomeFragment backHandledFragment);
}
