/*
 * A Room database holding only the documents table at schema version 1; documents() returns its
 * DAO.
 */
package storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The documents kept on the device.
 */
@Database(entities = {DocumentEntity.class}, version = 1, exportSchema = false)
public abstract class DocumentsDatabase extends RoomDatabase {
    public abstract DocumentsDao documents();
}
