/*
 * Opens one shared SQLite database, mpa.dat at schema version 1, and leaves schema work to the
 * migrations MigrationRegistry lists. onCreate lets each migration build its tables; onUpgrade
 * passes each migration the old and new version so it decides its own changes.
 */
package com.pelsavio.mpa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper {
     private static DatabaseHelper instance = null;

     public DatabaseHelper(Context sContext, String sName, SQLiteDatabase.CursorFactory sFactory, int sVersion) {
          super(sContext, sName, sFactory, sVersion);
          return;
     }

     public static synchronized DatabaseHelper getInstance(Context sContext) {
          if (instance == null) {
               // Keeping the application context rather than the caller's lets the cached instance
               // outlive the activity that first requested it.
               instance = new DatabaseHelper(sContext.getApplicationContext(), "mpa.dat", null, 1);
          }
          return instance;
     }


     @Override public void onCreate(SQLiteDatabase db) {
          for(Iterator<Migration> i = MigrationRegistry.getMigrations().iterator(); i.hasNext(); ) {
               Migration migration = i.next();
               migration.create(db);
          }
          return;
     }
     @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          // Migrations run in registry order on both paths, so one that depends on another's
          // tables must come later in the list.
          for(Iterator<Migration> i = MigrationRegistry.getMigrations().iterator(); i.hasNext(); ) {
               Migration migration = i.next();
               migration.upgrade(db,oldVersion,newVersion);
          }
          return;
     }

     public interface Migration {
          public void create(SQLiteDatabase db);
          public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
     }

}
