/*
 * Holds one contacts group shown in the Load Groups dialog, with the user's choice.
 */
package org.dalritro.core;

/**
 * A contacts group offered in the Load Groups dialog, and whether the user chose it.
 */
public class GroupInfo {
	public long id;
	public String name;
	public String source;
	public boolean selected;
}
