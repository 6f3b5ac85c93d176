/*
 * One sync update: its server timestamp and its JSON array of items.
 */
package app.timetable;

public class UpdateEntry {
    Long timestamp;
    String data;
}
