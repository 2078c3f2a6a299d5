package com.weltarix.kartabl_class;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Group.
 * 
 */

public class Group {

	/** The string. */

	public String string;

	/** The children. */

	public final List<String> children;

	/**
	 * Every Group built in the letter screens here sets this to false.
	 */
	public boolean IsRead;

	/**
	 * Instantiates a new group.
	 * 
	 * @param string
	 *            the string
	 * 
	 */

	public Group(String string) {

		// children is created once and is final. Callers add the detail lines in display order.
		this.children = new ArrayList<String>();

		this.string = string;

	}

}
