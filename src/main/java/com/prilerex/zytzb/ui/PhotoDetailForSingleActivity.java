/*
 * Shows the pictures of one saved record as a swipeable gallery, with favourite and share buttons
 * for that record. init reads the Save from the Intent, builds the pager from its pictures and
 * fills the header for page 0; onPageSelected then updates position, total and description as the
 * user swipes. All pages belong to the same Save, so the favourite state is read once in init and
 * afterwards changed only by the save button. Rotation switches the photo layout between landscape
 * and portrait modes.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavik.adapters.PicturePagerForSingleAdapter;
import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.entries.Save;
import com.quasavik.utils.Font;
import com.quasavik.utils.ShareUtils;
import com.quasavik.views.PhotoLayout;
import com.prilerex.zytzb.R;

public class PhotoDetailForSingleActivity extends BaseNoSlidingActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView tvPosition;
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvTotal;
	private TextView tvNumSplit;

	private View btSave;
	private boolean isSaved;
	private ImageView ivSave;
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
		ivSave = (ImageView) findViewById(R.id.ivSave);
		photoLayout = (PhotoLayout) findViewById(R.id.photoLayout);
		btShare = findViewById(R.id.btShare);

	}

	@Override
	public void registeredEvents() {
		btSave.setOnClickListener(this);
		btBack.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		btShare.setOnClickListener(this);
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

	@SuppressLint("NewApi")
	@Override
	public void init() {
		su = new ShareUtils(this);
		// DATA must hold a serialized Save; the share button and the page headers read its fields
		// directly.
		save = (Save) getIntent().getSerializableExtra("DATA");
		tvTitle.setTypeface(Font.georgia(this));

		viewPager.setPageMargin(10);
		if (save != null)
			viewPager.setAdapter(new PicturePagerForSingleAdapter(this, save.pictures(), save.path, save.articleId));

		// Setting an adapter does not report page 0 as selected, so the header is filled by hand;
		// this needs a non-null save with at least one picture.
		onPageSelected(0);

		// Read once here rather than per page, since every page shares this one record.
		isSaved = SavedListActivity.SaveUtils.contains(save);
		ivSave.setImageResource(isSaved ? R.drawable.favtorite2 : R.drawable.favtorite1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			this.finish();
			break;
		case R.id.btSave:
			if (isSaved) {
				SavedListActivity.SaveUtils.unSaved(save);
			} else {
				SavedListActivity.SaveUtils.save(save);
			}

			isSaved = !isSaved;
			ivSave.setImageResource(isSaved ? R.drawable.favtorite2 : R.drawable.favtorite1);
			break;
		case R.id.btShare:
			// The record's description becomes the article summary passed to the share panel.
			save.article.zhaiYao = save.description;
			su.show(save.article);
			break;
		default:
			break;
		}
	}

	private int state;
	private float statePercent = 0.5f;

	@Override
	public void onPageScrollStateChanged(int state) {
		// Stores the pager's latest scroll state.
		this.state = state;
	}

	@Override
	public void onPageScrolled(int pos, float percent, int pixel) {
	}

	@Override
	public void onPageSelected(int pos) {
		tvTitle.setText(save.title);
		// The pager index starts at 0 but the shown position starts at 1: on page 0 of 5 pictures
		// the header reads 1 and 5.
		tvPosition.setText(String.valueOf(pos + 1));
		tvDesc.setText(save.pictures().get(pos).description);
		tvTotal.setText(String.valueOf(save.pictures().size()));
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
