/*
 * Gives the app one shared Room database, built on first use from the application context and the
 * name DbNames supplies, and exposes its three DAOs through abstract getters that Room fills in
 * through the AGDatabase_Impl subclass.
 */
package com.zenmelin.lrs.Manager.im.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.zenmelin.lrs.AppController;

public abstract class AGDatabase extends RoomDatabase {
    /**
     * Volatile so that the double-checked lock in getInstance shows a fully built database to
     * every thread that reads it without taking the lock.
     */
    private static volatile AGDatabase instance;

    // Lazily builds the shared database; stays null if building it failed.
    public static AGDatabase getInstance() {
        if (instance == null) {
            synchronized (AGDatabase.class) {
                if (instance == null) {
                    try {
                        instance = Room
                                .databaseBuilder(AppController.getAppContext(), AGDatabase.class, com.zenmelin.lrs.Manager.im.message.DbNames.getDatabaseName())
                                .build();
                    } catch (Exception e) {
                        // The exception is only printed, so the caller gets null and the next
                        // getInstance call tries the build again.
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    public void clearInstance() {
        // Only drops the shared reference; the next getInstance call builds a new database object.
        instance = null;
    }

    public abstract com.zenmelin.lrs.Manager.im.db.dao.ConversationDao getConversationDao();

    public abstract com.zenmelin.lrs.Manager.im.db.dao.BlackDao getBlackDao();

    public abstract com.zenmelin.lrs.Manager.im.db.dao.MessageDao getMessageDao();
}
