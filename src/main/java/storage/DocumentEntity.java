/*
 * A Room row with a non-null string primary key, a name, a MIME type and the raw content bytes.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A document kept on the device.
 */
@Entity(tableName = "documents")
public class DocumentEntity {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String name;
    public String mimeType;
    public byte[] content;
}
