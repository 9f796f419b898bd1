/*
 * Gives callers the contact picker activity class to start.
 */
package org.dalritro.core;

/**
 * Names the contact picker activity that compose opens.
 */
public class ContactPickerWrapper {
	public static Class<?> getContactSelector() {
		return ContactPicker5.class;
	}
}
