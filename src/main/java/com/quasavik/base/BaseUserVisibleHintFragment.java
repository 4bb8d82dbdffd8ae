package com.quasavik.base;

/**
 * Base of the pager pages. The pager tells each page through setUserVisibleHint whether it is the
 * one shown; the pages load their lists from there, and that call can come before their views
 * exist.
 */
public abstract class BaseUserVisibleHintFragment extends BaseFragment {
}
