/*
 * Value holder for an event's title, start time in milliseconds and all-day flag. Equality,
 * hashing and the text form all cover the three fields.
 */
package app.core;

public final class CalendarEvent {
   public final String title;
   public final long startMs;
   public final boolean allDay;

   public CalendarEvent(long startMs, String title, boolean allDay) {
      this.startMs = startMs;
      this.title = title;
      this.allDay = allDay;
   }

   public final String component1() {
      return this.title;
   }

   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other instanceof CalendarEvent) {
         CalendarEvent event = (CalendarEvent)other;
         // All three fields must match. title is dereferenced here and in hashCode, so it has to
         // be non-null.
         if(this.title.equals(event.title) && this.startMs == event.startMs && this.allDay == event.allDay) {
            return true;
         }
      }

      return false;
   }

   public final int hashCode() {
      long startMs = this.startMs;
      // Mixes the title hash, start time and allDay, so events that are equal under equals get
      // equal hashes.
      return Boolean.hashCode(this.allDay) + (TextFormat.combineHash(this.title.hashCode()  * 31, 31, startMs));
   }

   public final String toString() {
      long startMs = this.startMs;
      return "CalendarEvent(title=" + this.title + ", startMs=" + startMs + ", allDay=" + this.allDay + ")";
   }
}
