/*
 * Clears the instance fields of TaskDatabase and EventStore through reflection before each test.
 */
package com.welteto;

import com.welteto.database.TaskDatabase;
import com.welteto.util.EventStore;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next: this closes the last test's database
 * and clears the app's singletons, as a new process would start.
 */
public class Singletons {

	public static void reset() throws Exception {
		for (Class<?> type : new Class<?>[] { TaskDatabase.class, EventStore.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			// Only the TaskDatabase value holds an open database; it is closed before the field is
			// nulled so the next getInstance opens anew.
			if (instance.get(null) instanceof TaskDatabase) {
				((TaskDatabase) instance.get(null)).close();
			}
			instance.set(null, null);
		}
	}
}
