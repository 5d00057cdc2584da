/*
 * Supplies one shared database object, opened lazily from the application context on the file
 * "mango.db". Creating it registers three version steps, 1 to 2, 2 to 3 and 1 to 3, each with an
 * empty body. The abstract browsingDao method gives access to the BrowsingDao.
 */
package com.ralbetra.browser.via.db;

import a.n.e_2;

import android.content.Context;

public abstract class PoYRoomDatabase extends e_2 {

    // Schema steps that need no changes to the stored data.
    private static final a.n.i.a_2 MIGRATION_1_2 = new a.n.i.a_2(1, 2) {
        @Override
        public void a(a.o.a.b_2 database) {

        }
    };
    private static final a.n.i.a_2 MIGRATION_2_3 = new a.n.i.a_2(2, 3) {
        @Override
        public void a(a.o.a.b_2 database) {

        }
    };
    private static final a.n.i.a_2 MIGRATION_1_3 = new a.n.i.a_2(1, 3) {
        @Override
        public void a(a.o.a.b_2 database) {

        }
    };

    /**
     * volatile makes a fully built instance visible to threads that skip the lock after the first
     * null check.
     */
    private static volatile PoYRoomDatabase instance;

    public static PoYRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PoYRoomDatabase.class) {
                // Checked again under the lock, so two threads that both saw null still build only
                // one instance.
                if (instance == null) {
                    // Using the application context keeps the long-lived instance from holding on
                    // to the caller's activity.
                    e_2.a_2 builder =  a.n.d_2.a(context.getApplicationContext(),
                            PoYRoomDatabase.class, "mango.db");
                    builder.a();
                    builder.a(MIGRATION_1_2);
                    builder.a(MIGRATION_1_3);
                    builder.a(MIGRATION_2_3);
                    // Assigned last, after every step is registered, so readers see only a
                    // completed instance.
                    instance = (PoYRoomDatabase) builder.b();
                }
            }
        }
        return instance;
    }

    public abstract BrowsingDao browsingDao();

}
