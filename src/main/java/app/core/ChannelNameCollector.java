/*
 * Reads the channels of one app from the TV provider: each channel id mapped to its display name,
 * which names the Reelo section its preview programs go into.
 */
package app.core;

import android.database.Cursor;

import java.util.LinkedHashMap;

public final class ChannelNameCollector implements ResultCallback2 {
    public final Config repository;
    public final LinkedHashMap channels;

    public ChannelNameCollector(Config repository, LinkedHashMap channels) {
        this.repository = repository;
        this.channels = channels;
    }

    @Override
    public final Object invoke(Object result) {
        Cursor cursor = (Cursor) result;
        int idColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex("display_name");
        while (cursor.moveToNext()) {
            long id = Config.getLongOrZero(cursor, idColumn);
            String name = Config.getStringOrEmpty(cursor, nameColumn).trim();
            if (id != 0 && name.length() > 0) {
                this.channels.put(id, name);
            }
        }
        return Unit.INSTANCE;
    }
}
