// Replacement for the unserved library LiteOrm (com.litesuits.orm), written for this app's calls.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The app sets the key. */
    BY_MYSELF,
    /** A key of 0 (or null) is left to the database, and the new row id is put back into the field. */
    AUTO_INCREMENT
}
