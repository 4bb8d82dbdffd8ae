/*
 * Shows a dictionary entry handed over through the static setWord before the activity starts. The
 * title shows the word's name, the DictLayout renders its HTML, and tapping a word in the layout
 * puts that word in the title. Only the left edge swipes back.
 */
package com.prilerex.zytzb.ui;

import android.view.View;
import android.widget.TextView;

import com.quasavik.base.BaseSwipeBackActivity;
import com.libdict.entities.Word;
import com.libdict.views.DictLayout;
import com.prilerex.zytzb.R;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import java.lang.ref.SoftReference;

public class DictActivity extends BaseSwipeBackActivity {
    /**
     * Static and shared by every instance: the last setWord call wins, and the garbage collector
     * may clear the word before init reads it.
     */
    private static SoftReference<Word> wordRef;

    public static void setWord(Word word) {
        wordRef = new SoftReference<Word>(word);
    }

    private View btBack;
    private TextView tvTitle;
    private DictLayout dictLayout;

    @Override
    public void findViews() {
        setContentView(R.layout.activity_dict);
        btBack = findViewById(R.id.btBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        dictLayout = (DictLayout) findViewById(R.id.dictLayout);
    }

    @Override
    public void registeredEvents() {
        btBack.setOnClickListener(this);
    }

    @Override
    public void init() {
        // 仅左边缘可滑动返回
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // With no word set, or one already cleared, the title and layout are left as the layout
        // file defines them.
        if (wordRef == null || wordRef.get() == null)
            return;
        Word word = wordRef.get();
        tvTitle.setText(word.name());
        dictLayout.setOnWordClickListener(new DictLayout.OnWordClickListener() {
            @Override
            public void onWordClick(String wordName) {
                tvTitle.setText(wordName);
            }
        });
        dictLayout.displayWord(word.htmlSource());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btBack:
            finish();
            break;
        default:
            break;
        }
    }
}
