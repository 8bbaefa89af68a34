/*
 * Shows a live-TV menu screen with two entry panels and a search button, all wired to one click
 * listener. The listener picks the target activity by view id and hands an Intent with a string
 * key to Desktop.startActivity.
 */
package com.quadatec.supervod.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;

public class Live extends BaseActivity {
	private LinearLayout ottButton;
	private LinearLayout programButton;
	private ImageButton searchButton;
	private Button screenButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		initUI();
		setListener();
	}

	private void initUI() {
		// The two entries are LinearLayouts, not buttons, so they act as buttons only through the
		// click listener set on them.
		ottButton = (LinearLayout) findViewById(R.id.live_ott_btn);
		programButton = (LinearLayout) findViewById(R.id.live_program_btn);
		searchButton = (ImageButton) findViewById(R.id.home_search_btn);
	}

	/**
	 * One listener is shared by all three views and dispatches on the clicked view's id; any other
	 * id is ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.live_ott_btn) {
				Intent intent = new Intent(Live.this, OTTLive.class);
				Desktop.startActivity("ottlive", intent);
			} else if (v.getId() == R.id.live_program_btn) {
				Intent intent = new Intent(Live.this, ProgramActivity.class);
				Desktop.startActivity("program", intent);
			} else if (v.getId() == R.id.home_search_btn) {
				Intent intent = new Intent(Live.this, SearchShow.class);
				Desktop.startActivity("SearchShow", intent);
			}
		}
	};

	/**
	 * Must run after initUI, since the three fields are null until the views are looked up.
	 */
	private void setListener() {
		ottButton.setOnClickListener(onClickListener);
		programButton.setOnClickListener(onClickListener);
		searchButton.setOnClickListener(onClickListener);
	}
}
