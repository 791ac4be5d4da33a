/*
 * Immutable holder for one navigation drawer entry. The account tests find drawer rows by
 * comparing getTitle with a label.
 */
package melvero.dataaccess.helper;

/**
 * One drawer row: its title, the icon shown normally and the icon shown while it is highlighted.
 * The icons are drawable resource ids.
 */
public class Data {
	private String title;
	private int icon;
	private int selectedIcon;

	public Data(String title, int icon, int selectedIcon) {
		this.title = title;
		this.icon = icon;
		this.selectedIcon = selectedIcon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getSelectedIcon() {
		return selectedIcon;
	}
}
