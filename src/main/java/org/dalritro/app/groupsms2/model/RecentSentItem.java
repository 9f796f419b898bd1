/*
 * Plain holder for one recently sent SMS, with its shortened text and count.
 */
package org.dalritro.app.groupsms2.model;

public class RecentSentItem
{
	public long id;
	public String sms;
	public String shortText;
	public long date;
	public int count;
}
