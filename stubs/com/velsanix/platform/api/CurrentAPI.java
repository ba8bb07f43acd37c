/* Stand-in for the maker's host API of "current" records: the host keeps the current item, user, booking and order. */
package com.velsanix.platform.api;

/**
 * Keeps what the wizard last made current, for the host.
 */
public class CurrentAPI
{
	private static String[] s_item;
	private static String[] s_user;
	private static String[] s_booking;
	private static String[] s_order;

	/** Makes an item current. */
	public static synchronized void updateCurrentItem(String itemId, String callNumber, String title,
		String author, String isbn, String titleKey)
	{
		s_item = new String[] { itemId, callNumber, title, author, isbn, titleKey };
	}

	/** Makes a user current. */
	public static synchronized void updateCurrentUser(String userId, String userKey, String userName, String userGroup)
	{
		s_user = new String[] { userId, userKey, userName, userGroup };
	}

	/** Makes a booking current. */
	public static synchronized void updateCurrentBooking(String bookingKey, String bookingType, String bookingStatus,
		String title, String author, String userName, String userId, String userKey)
	{
		s_booking = new String[] { bookingKey, bookingType, bookingStatus, title, author, userName, userId, userKey };
	}

	/** Makes an order current. */
	public static synchronized void updateCurrentOrder(String vendor, String orderId, String dateCreated)
	{
		s_order = new String[] { vendor, orderId, dateCreated };
	}
}
