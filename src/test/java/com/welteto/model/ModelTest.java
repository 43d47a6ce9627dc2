/*
 * Checks the model types without a database. It covers the defaults of a new CalendarEvent,
 * equality that follows content rather than ids across a serialized copy, and EventInstance
 * ordering by start time.
 */
package com.welteto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ModelTest {

	@Test
	public void newEventHasItsDefaults() {
		CalendarEvent event = new CalendarEvent();
		assertEquals(-1, event.getEventId());
		assertEquals("0", event.getCalendarId());
		assertTrue(event.getTags().isEmpty() && event.getDetails().getReminderOffsets().isEmpty());
		Schedule schedule = event.getSchedule();
		assertEquals("scheduleSingle", schedule.getScheduleType());
		// The default start falls on a whole minute: a remainder of 0 when divided by 60000
		// milliseconds.
		assertEquals(0, schedule.getStartMillis() % 60000);
		assertEquals(1, schedule.getEntries().size());
		DayTime entry = schedule.getEntries().get(0);
		assertEquals("SINGLE", entry.getDayTimeType());
		assertEquals(2, entry.getDay());
		assertEquals("13:00", entry.getTime());
	}

	/**
	 * A deep copy through serialization, as the app hands events between its parts.
	 */
	private static CalendarEvent copy(CalendarEvent event) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(event);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (CalendarEvent) in.readObject();
		}
	}

	@Test
	public void equalityIgnoresIdsButNotContent() throws Exception {
		CalendarEvent event = new CalendarEvent();
		event.getTags().add(new EventLabel());
		event.getDetails().getReminderOffsets().add(600000L);

		CalendarEvent stored = copy(event);
		// Every id a stored event would gain is set on the copy, one for each model type, and
		// equality and the hash must still hold.
		stored.setEventId(7);
		stored.getTags().get(0).setRowId(3);
		stored.getDetails().setReminderSettingsId(5);
		stored.getDetails().setTaskId(7);
		stored.getSchedule().setScheduleId(9);
		stored.getSchedule().getEntries().get(0).setId(11);
		stored.getSchedule().getEntries().get(0).setScheduleId(9);
		assertEquals(event, stored);
		assertEquals(event.hashCode(), stored.hashCode());

		// Each change touches one compared field in one model type: the event, a label, the
		// schedule, a day time or the details.
		List<Consumer<CalendarEvent>> changes = Arrays.asList(
				changed -> changed.setTitle("Other"),
				changed -> changed.getTags().get(0).setLabel("work"),
				changed -> changed.getSchedule().setMaxEvents(2),
				changed -> changed.getSchedule().getSkipDates().add(1000L),
				changed -> changed.getSchedule().getEntries().get(0).setDayTimeType("EVERY_DAY"),
				changed -> changed.getSchedule().getEntries().get(0).setDay(3),
				changed -> changed.getSchedule().getEntries().get(0).setTime("14:00"),
				changed -> changed.getDetails().setLedEnabled(true),
				changed -> changed.getDetails().setRepeatingSoundUriString("content://sound/2"),
				changed -> changed.getDetails().getReminderOffsets().add(60000L));
		for (Consumer<CalendarEvent> change : changes) {
			// A fresh copy per change, so each assertion sees exactly one difference from event.
			CalendarEvent changed = copy(event);
			change.accept(changed);
			assertNotEquals(event, changed);
		}
	}

	@Test
	public void instancesSortByStartTime() {
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so the order must hold for starts
		// that do not fit in an int.
		EventInstance late = new EventInstance(1, 3000000000L, "0", "late", "", false);
		EventInstance early = new EventInstance(2, 0, "0", "early", "", false);
		EventInstance middle = new EventInstance(3, 1000, "0", "middle", "", false);
		List<EventInstance> instances = new ArrayList<EventInstance>(Arrays.asList(late, early, middle));
		// Collections.sort uses EventInstance's natural ordering, which the test expects to follow
		// the second constructor argument.
		Collections.sort(instances);
		assertEquals(Arrays.asList(early, middle, late), instances);
	}
}
