package com.hp.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments: loads its data only once the tab is shown. A FragmentPagerAdapter
 * reports visibility through setUserVisibleHint; subclasses also call lazyLoad() themselves when
 * their views are ready and check isVisible there.
 */
public abstract class LazyFragment extends Fragment {
	/** Whether this fragment is the one the user sees. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void onInvisible() {
	}

	protected abstract void lazyLoad();
}
