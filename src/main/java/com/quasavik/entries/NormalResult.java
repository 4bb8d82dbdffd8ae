package com.quasavik.entries;

import java.util.Map;

/**
 * A column's article list document: {"articles": {id: Normal}}.
 */
public class NormalResult {

	public Map<String, Normal> articles;

	public NormalResult() {
	}
}
