/*
 * Builds, on first request, the list of schema migrations that the database helper runs on create
 * and upgrade; the list holds only the feedback schema.
 */
package com.pelsavio.mpa.database;

import com.pelsavio.mpa.feedback.FeedbackDatabase;

import java.util.ArrayList;
import java.util.List;

public class MigrationRegistry {
    private static List<DatabaseHelper.Migration> migrations = null;

    public static List<DatabaseHelper.Migration> getMigrations() {
        if (migrations == null) {
            migrations = new ArrayList<>();
            migrations.add(new FeedbackDatabase.DatabaseSchema());
        }

        return migrations;
    }
}
