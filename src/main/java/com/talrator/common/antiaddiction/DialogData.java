/*
 * Immutable holder for one prompt's title, body and button texts, already resolved from string
 * resources by AntiAddictionManager.
 */
package com.talrator.common.antiaddiction;

/**
 * Texts of one anti-addiction prompt.
 */
public class DialogData {
	private final String title;
	private final String body;
	private final String button;

	public DialogData(String title, String body, String button) {
		this.title = title;
		this.body = body;
		this.button = button;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getButton() {
		return button;
	}
}
