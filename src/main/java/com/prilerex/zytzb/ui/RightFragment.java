package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.quasavik.base.BaseFragment;
import com.quasavik.ui.setting.HelpActivity;
import com.quasavik.ui.setting.SettingUtils;
import com.quasavik.utils.SharedUtil;
import com.prilerex.zytzb.R;

/**
 * The right-hand menu of MainActivity: saved list, night and day mode, the tap-to-translate and
 * heads-up settings, clearing the cached lists, more apps and help.
 */
public class RightFragment extends BaseFragment implements View.OnClickListener {
	private View btSaved;
	private View btNight;
	private View btDay;
	private CheckBox cbTranslate;
	private CheckBox cbHeadsUp;
	private View btClear;
	private View btMoreApps;
	private View btHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_right, container, false);
	}

	@Override
	public void findViews() {
		btSaved = findViewById(R.id.btSaved);
		btNight = findViewById(R.id.btNight);
		btDay = findViewById(R.id.btDay);
		cbTranslate = (CheckBox) findViewById(R.id.cbTranslate);
		cbHeadsUp = (CheckBox) findViewById(R.id.cbHeadsUp);
		btClear = findViewById(R.id.btClear);
		btMoreApps = findViewById(R.id.btMoreApps);
		btHelp = findViewById(R.id.btHelp);
	}

	@Override
	public void registerEvents() {
		btSaved.setOnClickListener(this);
		btNight.setOnClickListener(this);
		btDay.setOnClickListener(this);
		// A click (unlike a change) comes only from the user, after the box has toggled.
		cbTranslate.setOnClickListener(this);
		cbHeadsUp.setOnClickListener(this);
		btClear.setOnClickListener(this);
		btMoreApps.setOnClickListener(this);
		btHelp.setOnClickListener(this);
	}

	@Override
	public void init() {
		cbTranslate.setChecked(SettingUtils.getIsTextTranslation());
		cbHeadsUp.setChecked(SettingUtils.getHeadsUp());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSaved:
			startActivity(new Intent(getActivity(), SavedListActivity.class));
			break;
		case R.id.btNight:
			((MainActivity) getActivity()).darkMode();
			break;
		case R.id.btDay:
			((MainActivity) getActivity()).lightMode();
			break;
		case R.id.cbTranslate:
			SettingUtils.putIsTextTranslation(cbTranslate.isChecked());
			break;
		case R.id.cbHeadsUp:
			SettingUtils.putHeadsUp(cbHeadsUp.isChecked());
			break;
		case R.id.btClear:
			clearCache();
			break;
		case R.id.btMoreApps:
			startActivity(new Intent(getActivity(), MoreAppsActivity.class));
			break;
		case R.id.btHelp:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the cached list responses, then marks every page of the pager as just cleared and
	 * redraws it. Pages whose view is not built yet have no list to redraw.
	 */
	private void clearCache() {
		SharedUtil.clear();
		NewsFragmentContainer container = ((MainActivity) getActivity()).getNewsFragmentContainer();
		for (Fragment f : container.getChildFragmentManager().getFragments()) {
			if (f instanceof NewsFragment && f.getView() != null) {
				((NewsFragment) f).setJustCleared(true);
				((NewsFragment) f).refreshList();
			}
		}
		Toast.makeText(getActivity(), R.string.cache_cleared, Toast.LENGTH_SHORT).show();
	}
}
