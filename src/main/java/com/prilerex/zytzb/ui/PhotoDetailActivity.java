/*
 * Shows a swipeable gallery of pictures passed in the starting Intent and lets the user favourite
 * or share the record behind the current picture. init loads the list and the start index, and
 * onPageSelected then sets the save field, the favourite state and the header texts for each page.
 * The save and share buttons act on whichever record the last selection left in save. Rotating the
 * device switches the photo layout between landscape and portrait modes.
 */
package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavik.adapters.PicturePagerAdapter;
import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.utils.Font;
import com.quasavik.utils.ShareUtils;
import com.quasavik.views.PhotoLayout;
import com.prilerex.zytzb.R;

import java.util.List;

public class PhotoDetailActivity extends BaseNoSlidingActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView tvPosition;
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvTotal;
	private TextView tvNumSplit;

	private int position;
	private List<Picture> pictures;

	private View btSave;
	/**
	 * Favourite state of save, refreshed on every page change and flipped by the save button.
	 */
	private boolean isSaved;
	private ImageView ivSave;
	/**
	 * Record of the current picture; onClick uses it, so a page must have been selected first.
	 */
	private Save save;
	private PhotoLayout photoLayout;  

	int lastX;
	private View btShare;
	private View btBack;
	private ShareUtils su;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_news_detail_photo);

		btBack = findViewById(R.id.btBack);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvNumSplit = (TextView) findViewById(R.id.tvNumSplit);
		btSave = findViewById(R.id.btSave);

		btShare = findViewById(R.id.btShare);
		ivSave = (ImageView) findViewById(R.id.ivSave);
		photoLayout = (PhotoLayout) findViewById(R.id.photoLayout);
	}

	@Override
	public void registeredEvents() {
		btSave.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btShare.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is read from the current resources; any value other than landscape or
		// portrait leaves the layout as it is.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向
			System.out.println("landspace");
			photoLayout.landMode();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 纵向
			System.out.println("portrait");
			photoLayout.portMode();
		}

	}

	@Override
	public void init() {
		su = new ShareUtils(this);

		// DATA must hold a serialized List<Picture>; POSITION defaults to the first picture.
		pictures = (List<Picture>) getIntent().getSerializableExtra("DATA");
		position = getIntent().getIntExtra("POSITION", 0);

		tvTitle.setTypeface(Font.georgia(this));

		viewPager.setPageMargin(10);
		viewPager.setAdapter(new PicturePagerAdapter(this, pictures));

		// setCurrentItem fires onPageSelected only when the page actually changes, so starting on
		// page 0 needs the explicit call below.
		viewPager.setCurrentItem(position);

		if (position == 0) {
			onPageSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			this.finish();
			break;
		case R.id.btSave:
			// The saved state is toggled in SaveUtils first, and the icon then follows the flipped
			// local flag.
			if (isSaved) {
				SavedListActivity.SaveUtils.unSaved(save);
			} else {
				SavedListActivity.SaveUtils.save(save);
			}

			isSaved = !isSaved;
			ivSave.setImageResource(isSaved ? R.drawable.favtorite2 : R.drawable.favtorite1);
			break;
		case R.id.btShare:
			// The record's description becomes the article summary before the share panel opens.
			save.article.zhaiYao = save.description;
			su.show(save.article);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pos, float percent, int pixel) {
	}

	@Override
	public void onPageSelected(int pos) {
		Picture pic = pictures.get(pos);

		save = pic.save;

		isSaved = SavedListActivity.SaveUtils.contains(save);
		ivSave.setImageResource(isSaved ? R.drawable.favtorite2 : R.drawable.favtorite1);

		tvTitle.setText(save.title);
		// Position and total come from the picture's own category, not from the pager index or the
		// list size.
		tvPosition.setText(String.valueOf(pic.getCurrentPositionInCategory()));
		tvDesc.setText(pic.description);
		tvTotal.setText(String.valueOf(pic.getCurrentCategoryPageSize()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
			case 2:
				// Request code 1 or 2 with RESULT_OK shows the same sent confirmation.
				Toast.makeText(this, "Successfully sent!", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}
}
