// Stand-in for PermissionsEx's PermissionUser.
package ru.tehkode.permissions;

public class PermissionUser {
	private final String prefix;

	public PermissionUser(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Returns only the fixed string given to the constructor, with no lookup of the user's
	 * permission data or groups.
	 */
	public String getPrefix() {
		return prefix;
	}
}
