/*
 * Room migration from schema version 1 to 2 that only adds two tables, t5 and t4, leaving existing
 * tables and data as they are. IF NOT EXISTS lets it run on a file that already has them.
 */
package pellevan.saykit.core;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class PurchaseMigration1To2 extends Migration {
    public PurchaseMigration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SQLiteConnection sQLiteConnection) {
        SQLite.execSQL(sQLiteConnection, "CREATE TABLE IF NOT EXISTS `t5` (`c1` TEXT NOT NULL, `c6` INTEGER NOT NULL, `c7` INTEGER NOT NULL, `c2` INTEGER NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, PRIMARY KEY(`c1`, `c7`, `c6`))");
        SQLite.execSQL(sQLiteConnection, "CREATE TABLE IF NOT EXISTS `t4` (`c1` TEXT NOT NULL, `c2` INTEGER NOT NULL, `c3` INTEGER NOT NULL, PRIMARY KEY(`c1`))");
    }
}
