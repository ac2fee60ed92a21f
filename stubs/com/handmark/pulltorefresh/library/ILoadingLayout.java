/*
 * Stand-in for Android-PullToRefresh's label interface (com.handmark.pulltorefresh.library.ILoadingLayout).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
