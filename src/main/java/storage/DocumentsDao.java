/*
 * Reads documents by UUID, using the UUID's string form as the key, and stores them. An insert
 * with an existing id overwrites that row.
 */
package storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.UUID;

import io.reactivex.Maybe;

@Dao
public abstract class DocumentsDao {
    @Query("SELECT * FROM documents WHERE id = :id")
    abstract DocumentEntity getDocument(String id);

    /** Empty when the device keeps no such document. */
    public Maybe<DocumentEntity> getDocumentById(UUID id) {
        // The query runs only when subscribed, on the subscribing thread, so subscribeOn decides
        // where the database is read.
        return Maybe.fromCallable(() -> getDocument(id.toString()));
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(DocumentEntity document);
}
