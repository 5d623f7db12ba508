// Stand-in for GroupManager's plugin class.
package org.anjocaido.groupmanager;

public class GroupManager {
}
