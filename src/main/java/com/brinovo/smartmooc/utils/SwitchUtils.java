package com.brinovo.smartmooc.utils;

/**
 * Maps a menu code from the server (MenuInfo.getMenuCode) to the screen MainActivity.selectItem
 * shows for it.
 */
public class SwitchUtils {

	/** Menu codes, in the order of their switch positions 1 to 7. */
	private static final String[] CODES = { "CourseCenter", "UserCourse", "OfflineCache", "CollegeNotice",
			"SchoolMate", "PersonalCenter", "CoursePackage" };

	/**
	 * 1 course centre, 2 my courses, 3 offline cache, 4 college notices, 5 schoolmates, 6 personal
	 * centre (settings), 7 course packages. An unknown code gives 1, the course centre.
	 */
	public static int getSelectItem(String menuCode) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equalsIgnoreCase(menuCode)) {
				return i + 1;
			}
		}
		return 1;
	}
}
