/* Stand-in for the maker's host API of "current" records: the host keeps the current item, user, booking and order. */
package com.velsanix.platform.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the wizard last made current, by kind, and reports it on the standard output as the
 * host's status line would show it.
 */
public class CurrentAPI
{
	private static final Map<String, String[]> m_current = new HashMap<String, String[]>();

	/** Makes an item current. */
	public static void updateCurrentItem(String itemId, String callNumber, String title,
		String author, String isbn, String titleKey)
	{
		keep("item", itemId, callNumber, title, author, isbn, titleKey);
	}

	/** Makes a user current. */
	public static void updateCurrentUser(String userId, String userKey, String userName, String userGroup)
	{
		keep("user", userId, userKey, userName, userGroup);
	}

	/** Makes a booking current. */
	public static void updateCurrentBooking(String bookingKey, String bookingType, String bookingStatus,
		String title, String author, String userName, String userId, String userKey)
	{
		keep("booking", bookingKey, bookingType, bookingStatus, title, author, userName, userId, userKey);
	}

	/** Makes an order current. */
	public static void updateCurrentOrder(String vendor, String orderId, String dateCreated)
	{
		keep("order", vendor, orderId, dateCreated);
	}

	private static void keep(String kind, String... values)
	{
		m_current.put(kind, values);
		System.out.println("current " + kind + ": " + Arrays.toString(values));
	}
}
