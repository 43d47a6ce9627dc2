/*
 * Checks TaskDatabase round trips, using a fresh handle per test. save builds a full event,
 * inserts it, then stores its labels under the returned id. Each test reads events back with
 * getTask2 or getTasks2 and compares them by content. The per-date tests first look up the stored
 * schedule id, since those setters key on it, then check the schedule's matching list.
 */
package com.welteto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.welteto.Singletons;
import com.welteto.model.CalendarEvent;
import com.welteto.model.DayTime;
import com.welteto.model.EventLabel;
import com.welteto.model.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {

	private TaskDatabase database;

	@Before
	public void setUp() throws Exception {
		// Runs before getInstance, so the database handle is never one left over from an earlier
		// test.
		Singletons.reset();
		database = TaskDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	private static DayTime dayTime(String type, int day, String time) {
		DayTime dayTime = new DayTime();
		dayTime.setDayTimeType(type);
		dayTime.setDay(day);
		dayTime.setTime(time);
		return dayTime;
	}

	private static EventLabel label(long eventId, String text) {
		EventLabel label = new EventLabel();
		label.setEventId(eventId);
		label.setLabel(text);
		label.setFileName("voice");
		return label;
	}

	/**
	 * An event with two offsets, one of them given twice, and three day times; saved with two
	 * labels the way the app attaches them.
	 */
	private CalendarEvent save(String title) {
		CalendarEvent event = new CalendarEvent();
		event.setTitle(title);
		event.setDescription("notes of " + title);
		event.getDetails().setRemindersEnabled(true);
		event.getDetails().setSingleSoundUriString("content://sound/1");
		// 600000 appears twice on purpose: the stored event is expected to keep it once.
		event.getDetails().getReminderOffsets().addAll(Arrays.asList(600000L, 3600000L, 600000L));
		event.getSchedule().getEntries().add(dayTime("EVERY_DAY", 0, "08:00"));
		event.getSchedule().getEntries().add(dayTime("MON_TO_FRI", 1, "09:00"));
		long id = database.insertTask2(event);
		// The labels take the id from insertTask2, so they are built only after the insert.
		event.setEventId(id);
		event.setTags(new ArrayList<EventLabel>(Arrays.asList(label(id, "home"), label(id, "work"))));
		database.insertVoiceNotes2(event.getTags());
		return event;
	}

	@Test
	public void savedEventComesBackWhole() {
		CalendarEvent event = save("Dentist");
		CalendarEvent stored = database.getTask2(event.getEventId());
		assertEquals(event, stored);
		assertEquals(Arrays.asList(600000L, 3600000L), stored.getDetails().getReminderOffsets());
		// Three entries: SINGLE day 2 at 13:00 is the default a new event starts with, followed by
		// the two added in save.
		assertEquals(Arrays.asList(dayTime("SINGLE", 2, "13:00"), dayTime("EVERY_DAY", 0, "08:00"),
				dayTime("MON_TO_FRI", 1, "09:00")), stored.getSchedule().getEntries());
		assertEquals(2, stored.getTags().size());
	}

	@Test
	public void missingEventIsNullAndCannotBeUpdated() {
		// Id 42 is never inserted in this test, so the read is null and the update matches 0 rows.
		assertNull(database.getTask2(42));
		CalendarEvent unstored = new CalendarEvent();
		unstored.setEventId(42);
		assertEquals(0, database.updateTask2(unstored));
	}

	@Test
	public void allEventsComeBackInIdOrder() {
		CalendarEvent first = save("First");
		CalendarEvent second = save("Second");
		assertEquals(Arrays.asList(first, second), database.getTasks2());
	}

	@Test
	public void dayTimesCoveredByBroaderTypesAreNotStored() {
		CalendarEvent event = new CalendarEvent();
		event.getSchedule().setEntries(new ArrayList<DayTime>(Arrays.asList(dayTime("EVERY_DAY", 0, "08:00"),
				dayTime("MON_TO_FRI", 0, "08:00"), dayTime("MON_TO_FRI", 0, "09:00"), dayTime("SINGLE", 3, "09:00"),
				dayTime("SAT_AND_SUN", 0, "10:00"), dayTime("SINGLE", 4, "10:00"), dayTime("SINGLE", 5, "11:00"),
				dayTime("SINGLE", 5, "11:00"))));
		// Expected after filtering: MON_TO_FRI at 08:00 falls under EVERY_DAY at 08:00, SINGLE day
		// 3 at 09:00 under MON_TO_FRI at 09:00, and SINGLE day 4 at 10:00 under SAT_AND_SUN at
		// 10:00. The second SINGLE day 5 at 11:00 repeats the first, which leaves four of the
		// eight entries.
		long id = database.insertTask2(event);
		assertEquals(Arrays.asList(dayTime("EVERY_DAY", 0, "08:00"), dayTime("MON_TO_FRI", 0, "09:00"),
				dayTime("SAT_AND_SUN", 0, "10:00"), dayTime("SINGLE", 5, "11:00")),
				database.getTask2(id).getSchedule().getEntries());
	}

	@Test
	public void updateRewritesEveryPart() {
		// Starts from the stored copy so its ids match the rows updateTask2 must rewrite.
		CalendarEvent stored = database.getTask2(save("Dentist").getEventId());
		stored.setTitle("Doctor");
		stored.setTags(new ArrayList<EventLabel>(Collections.singletonList(label(stored.getEventId(), "health"))));
		stored.getDetails().setVibrateEnabled(true);
		stored.getDetails().setReminderOffsets(new ArrayList<Long>(Arrays.asList(60000L, 60000L)));
		Schedule schedule = stored.getSchedule();
		schedule.setScheduleType("scheduleRepeat");
		schedule.setMaxEvents(3);
		schedule.setEntries(new ArrayList<DayTime>(Collections.singletonList(dayTime("SAT_AND_SUN", 0, "10:30"))));
		schedule.setSkipDates(new ArrayList<Long>(Collections.singletonList(1000L)));
		schedule.setAddedDates(new ArrayList<Long>(Collections.singletonList(2000L)));
		schedule.setExceptionDates(new ArrayList<Long>(Collections.singletonList(3000L)));

		// 1 is the number of task rows updated.
		assertEquals(1, database.updateTask2(stored));
		CalendarEvent updated = database.getTask2(stored.getEventId());
		assertEquals(stored, updated);
		// The two equal offsets 60000 come back as one.
		assertEquals(Collections.singletonList(60000L), updated.getDetails().getReminderOffsets());
	}

	@Test
	public void deletedEventIsGoneAndItsIdNotReused() {
		CalendarEvent kept = save("Kept");
		CalendarEvent deleted = save("Deleted");
		assertEquals(1, database.deleteTask2(deleted.getEventId()));
		assertNull(database.getTask2(deleted.getEventId()));
		assertEquals(Collections.singletonList(kept), database.getTasks2());

		CalendarEvent next = save("Next");
		// AUTOINCREMENT keeps the deleted id from being handed out again.
		assertNotEquals(deleted.getEventId(), next.getEventId());
		assertEquals(next, database.getTask2(next.getEventId()));
	}

	private long scheduleId(CalendarEvent event) {
		// Reads the stored schedule id, since the per-date setters take a schedule id, not the
		// event id.
		return database.getTask2(event.getEventId()).getSchedule().getScheduleId();
	}

	@Test
	public void crossOutIsStoredAndUndone() {
		CalendarEvent event = save("Gym");
		// A crossed-out date comes back in getExceptionDates; "un_cross_out" with the same millis
		// removes it.
		database.setCrossedOutEvent(scheduleId(event), 5000L, "cross_out");
		assertEquals(Collections.singletonList(5000L),
				database.getTask2(event.getEventId()).getSchedule().getExceptionDates());
		database.setCrossedOutEvent(scheduleId(event), 5000L, "un_cross_out");
		assertEquals(Collections.emptyList(), database.getTasks2().get(0).getSchedule().getExceptionDates());
	}

	@Test
	public void completedReminderIsStoredAndUndone() {
		CalendarEvent event = save("Gym");
		// A completed reminder shows as an added date; "remove" takes it out again.
		database.setCompletedReminder(scheduleId(event), 5000L, "add");
		assertEquals(Collections.singletonList(5000L), database.getTasks2().get(0).getSchedule().getAddedDates());
		database.setCompletedReminder(scheduleId(event), 5000L, "remove");
		assertEquals(Collections.emptyList(), database.getTask2(event.getEventId()).getSchedule().getAddedDates());
	}

	/**
	 * A schedule with no day times still keeps its skipped dates.
	 */
	@Test
	public void skippedOccurrenceIsStoredAndUndone() {
		CalendarEvent event = new CalendarEvent();
		// Removes the default SINGLE entry so the schedule has no day times at all.
		event.getSchedule().getEntries().clear();
		event.setEventId(database.insertTask2(event));
		database.setDeletedEvent(scheduleId(event), 5000L, "delete");
		List<Long> skipped = Collections.singletonList(5000L);
		assertEquals(skipped, database.getTask2(event.getEventId()).getSchedule().getSkipDates());
		// Checked through both getTask2 and getTasks2 so neither reader drops the dates.
		assertEquals(skipped, database.getTasks2().get(0).getSchedule().getSkipDates());
		database.setDeletedEvent(scheduleId(event), 5000L, "undelete");
		assertEquals(Collections.emptyList(), database.getTask2(event.getEventId()).getSchedule().getSkipDates());
	}
}
