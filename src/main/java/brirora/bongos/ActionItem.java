/*
 * Holds one menu entry's id, label and icon, all set in the constructor; enabled has no setter, so
 * it stays false.
 */
package brirora.bongos;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private boolean enabled;
	private String text;
	private Drawable icon;
	private int id;

	public ActionItem(int id, String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Drawable getIcon() {
		return icon;
	}
	public String getText() {
		return text;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
