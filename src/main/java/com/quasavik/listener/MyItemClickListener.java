package com.quasavik.listener;

import android.view.View;

/**
 * Click callback for RecyclerView rows, which have no item click listener of their own.
 */
public interface MyItemClickListener {
	void onItemClick(View view, int position);
}
