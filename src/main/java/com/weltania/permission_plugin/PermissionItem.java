/*
 * Holds one permission row: the system name used for granting, a display title and description,
 * and a checked flag, which is the only field that can change after construction.
 */
package com.weltania.permission_plugin;

public class PermissionItem {

    private String name;
    private CharSequence title;
    private CharSequence description;
    /**
     * The presenter sets this to whether the package already holds the permission, so held rows
     * start checked.
     */
    private boolean checked;

    public PermissionItem(String name, CharSequence title, CharSequence description, boolean checked) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
