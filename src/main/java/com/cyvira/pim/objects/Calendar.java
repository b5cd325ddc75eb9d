/*
 * Marker interfaces that CalendarDao implements, after the platform's old calendar provider
 * contract. They declare no names: CalendarDao takes _ID from BaseColumns and keeps its own
 * column constants.
 */
package com.cyvira.pim.objects;

public final class Calendar {
	private Calendar() {
	}

	public interface SyncConstValue {
	}

	public interface CalendarsColumns {
	}
}
