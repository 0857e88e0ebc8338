/*
 * Filters files in one of two modes. Mode 0 accepts regular files named last_crash.json, or
 * starting with last_crash_ and ending in .json. Any other mode accepts regular files whose name
 * matches CompanionServer.PHOTO_NAME_PATTERN.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

public final class CrashLogFileFilter implements FileFilter {
   public final byte mode;

   public CrashLogFileFilter(byte mode) {
      this.mode = mode;
   }

   public final boolean accept(File file) {
      boolean accepted = false;
      switch (mode) {
         case 0:
            accepted = file.isFile();
            if (accepted) {
               if (StringUtils2.areEqual(file.getName(), "last_crash.json")) {
                  accepted = true;
               } else {
                  String name1 = file.getName();
                  // For example, last_crash_2.json passes, but last_crash.txt and a directory
                  // named last_crash.json do not.
                  if (StringUtils3.startsWith(name1, "last_crash_", false)) {
                     String name3 = file.getName();
                     if (StringUtils3.endsWith(name3, ".json", false)) {
                        accepted = true;
                     }
                     else
                        accepted = false;
                  }
                  else
                     accepted = false;
               }
            } else {
               accepted = false;
            }
            return accepted;
         default:
            accepted = file.isFile();
            if (accepted) {
               // Non-files are rejected before the pattern is consulted.
               String name = file.getName();
               return CompanionServer.PHOTO_NAME_PATTERN.matchesAll(name);
            } else
               return false;
      }
   }
}
