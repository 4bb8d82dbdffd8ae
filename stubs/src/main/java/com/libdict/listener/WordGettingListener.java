// Stand-in for the libdict dictionary library's look-up listener.
package com.libdict.listener;

import com.libdict.entities.Word;

public interface WordGettingListener {
	void onStart();

	void onSuccess(Word word);

	void onFailure(Exception ex);
}
