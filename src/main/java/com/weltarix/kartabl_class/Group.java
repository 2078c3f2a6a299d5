package com.weltarix.kartabl_class;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Group.
 * 
 */

public class Group {

	/** The subject. */

	public String subject;

	/** The children. */

	public final List<String> children;

	/**
	 * Every Group built in the letter screens here sets this to false.
	 */
	public boolean IsRead;

	/**
	 * Instantiates a new group.
	 * 
	 * @param subject
	 *            the subject
	 * 
	 */

	public Group(String subject) {

		// children is created once and is final. Callers add the detail lines in display order.
		this.children = new ArrayList<String>();

		this.subject = subject;

	}

}
