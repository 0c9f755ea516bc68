package com.melnenix.android.cnr.ui;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of every screen: a Sherlock activity that listens to its own action bar tabs. The tab
 * screens override the callbacks they need.
 */
public class BaseActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
