/*
 * Hosts the flow lists as tabbed FlowFragment pages in a ViewPager, choosing which tabs exist from
 * the user's apply and check permissions. FlowPagerAdapter builds matching title and flow-type
 * lists when constructed, creates each page from them and records every instantiated page in
 * mFragments by position. The TabPageIndicator forwards tab changes to the adapter, which tells
 * the selected page to load and shows the search icon only on history tabs; that icon opens the
 * current page's search dialog. A broadcast receiver registered in onCreate and removed in
 * onDestroy opens SessionTimeoutActivity when a session-timeout broadcast arrives.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.SessionTimeoutActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.interfaces.IFlowListTabChangedInterface;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PackageUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.Toast;

public class FlowListFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = FlowListFragment.class.getSimpleName();

	private ImageView iv_search;

	/**
	 * Indexed by pager position, with null for positions not yet instantiated; filled by
	 * instantiateItem.
	 */
	List<Fragment> mFragments = new ArrayList<Fragment>();

	private FragmentStatePagerAdapter adapter;
	private ViewPager pager;

	private BroadcastReceiver sessionTimeoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "receiver sessionTimeoutReceiver");
			// Opens the timeout screen from whichever activity hosts this fragment while the
			// receiver is registered.
			startActivity(new Intent(context, SessionTimeoutActivity.class));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate():" + getActivity());
		// The theme is set before super.onCreate, ahead of any inflation that depends on it.
		getActivity().setTheme(R.style.StyledIndicators);
		super.onCreate(savedInstanceState);

		// register
		getActivity().registerReceiver(
				sessionTimeoutReceiver,
				new IntentFilter(
						"com.dorlavia.mobile.office.flowmg.sessiontimeout"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (sessionTimeoutReceiver != null) {
			// Removes the receiver registered in onCreate, so the registration spans the
			// fragment's whole life.
			getActivity().unregisterReceiver(sessionTimeoutReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView():" + getActivity());
		View _view = inflater.inflate(R.layout.layout_flow_list_main,
				container, false);

		initView(_view);
		return _view;
	}

	private void initView(View _view) {
		Log.d(TAG, "initView():" + getActivity());
		TextView tv_title = (TextView) _view.findViewById(R.id.tv_title);
		// The trial title needs trial "0" and success "1" together; any other values, null
		// included, give the normal title.
		if ("0".equalsIgnoreCase(UserInfo.getInstance().getTrial())
				&& "1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
			tv_title.setText(getString(R.string.tv_main_tab_flow_list_trial));
		} else {
			tv_title.setText(getString(R.string.tv_main_tab_flow_list));
		}

		iv_search = (ImageView) _view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		pager = (ViewPager) _view.findViewById(R.id.pager);

		// There are never more than four tabs, so a limit of 4 keeps the other pages alive instead
		// of destroying them as the user swipes.
		pager.setOffscreenPageLimit(4);

		// The adapter's constructor reads the permissions, so the set of tabs is fixed when this
		// view is created.
		adapter = new FlowPagerAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Bind pager with indicator
		TabPageIndicator indicator = (TabPageIndicator) _view
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// The adapter doubles as the tab-change listener, which is how onPageSelected comes to
		// trigger loadData.
		indicator
				.setFlowPageChangedListener((IFlowListTabChangedInterface) adapter);
	}

	@Override
	public void onClick(View v) {
		int i = pager.getCurrentItem();
		// mFragments holds each page at its pager position (see instantiateItem); with no page
		// there yet, there is nothing to search.
		FlowFragment f = i < mFragments.size() ? (FlowFragment) mFragments.get(i) : null;
		// Only history pages offer search; on the current tabs a click does nothing.
		if (null != f
				&& (f.getFlowType() == FlowType.HISTORY_APPLY || f
						.getFlowType() == FlowType.HISTORY_DEAL)) {
			f.showSearchDialog();
		}
	}

	class FlowPagerAdapter extends FragmentStatePagerAdapter implements
			IFlowListTabChangedInterface {

		/**
		 * Empty by default, so a user with neither permission gets a pager with no pages.
		 */
		private String[] titles = new String[0];
		private List<FlowType> flowTypes = new ArrayList<FlowType>();

		public FlowPagerAdapter(FragmentManager fm) {
			super(fm);
			checkUserPower();
			Log.d(TAG, "titles.length:" + titles.length + "... getActivity():"
					+ getActivity());
		}

		private void checkUserPower() {
			// Each branch fills titles and flowTypes in the same order, so position i pairs a
			// title with its flow type. With both permissions, position 2 is history apply; with
			// check only, position 1 is history deal.
			if (PowerUtils.ifHasPowerToApply() && PowerUtils.ifHasPowerToCheck()) {

				titles = new String[4];
				titles[0] = getActivity().getResources().getString(
						R.string.title_apply);
				titles[1] = getActivity().getResources().getString(
						R.string.title_handle);
				titles[2] = getActivity().getResources().getString(
						R.string.title_historyapply);
				titles[3] = getActivity().getResources().getString(
						R.string.title_historyhandle);

				flowTypes.add(FlowType.CURRENT_APPLY);
				flowTypes.add(FlowType.CURRENT_DEAL);
				flowTypes.add(FlowType.HISTORY_APPLY);
				flowTypes.add(FlowType.HISTORY_DEAL);
			} else if (PowerUtils.ifHasPowerToCheck()) {
				titles = new String[2];
				titles[0] = getActivity().getResources().getString(
						R.string.title_handle);
				titles[1] = getActivity().getResources().getString(
						R.string.title_historyhandle);
				flowTypes.add(FlowType.CURRENT_DEAL);
				flowTypes.add(FlowType.HISTORY_DEAL);
			} else if (PowerUtils.ifHasPowerToApply()) {
				titles = new String[2];
				titles[0] = getActivity().getResources().getString(
						R.string.title_apply);
				titles[1] = getActivity().getResources().getString(
						R.string.title_historyapply);
				flowTypes.add(FlowType.CURRENT_APPLY);
				flowTypes.add(FlowType.HISTORY_APPLY);
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Each new page receives its title, tab index and flow type as arguments.
			Fragment f = new FlowFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", titles[position]);
			bundle.putInt("tabIndex", position);
			bundle.putSerializable("flowType", flowTypes.get(position));
			f.setArguments(bundle);
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Kept so tab changes and the search icon can reach a page by its position, whether
			// getItem made it or the pager restored it.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// Pads with nulls so set works when positions arrive out of order; restoring position
			// 3 first grows the list to four entries.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			mFragments.set(position, f);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate its pages whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// An empty mFragments or a null slot skips the load and leaves the search icon as it
			// was.
			if (mFragments.size() > 0) {
				FlowFragment f = (FlowFragment) mFragments.get(position);
				if (null != f) {
					f.loadData();
					if (f.getFlowType() == FlowType.HISTORY_APPLY
							|| f.getFlowType() == FlowType.HISTORY_DEAL) {
						iv_search.setVisibility(View.VISIBLE);
					} else {
						iv_search.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Fetches the software info off the UI thread, stores it in preferences and shows the update
	 * dialog when PackageUtils.needUpdate reports that the published Android flow version calls
	 * for one.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, SpVerify> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(getActivity(),
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// Skips everything if the fragment was detached during the fetch, since the toast and
			// the dialogs need its activity.
			if (isAdded()) {
				if (null == result) {
					Toast.makeText(
							getActivity(),
							getString(R.string.msg_network_unavailable),
							Toast.LENGTH_SHORT).show();
				} else {
					// Saved before the version check, so the stored info is refreshed even when no
					// update is needed.
					PrefUtils.saveSplashSpVerify(getActivity(), result);

					if (PackageUtils.needUpdate(result.androidflowversion,
							MobileApplication.APP_VERSION_NAME)) {
						AlertUtils.showLoginUpdateDialog(getActivity(), null);
					}
				}
			}
		}

		@Override
		protected SpVerify doInBackground(Void... params) {
			return DataUtils.retrieveSoftwareInfo();
		}
	}
}
