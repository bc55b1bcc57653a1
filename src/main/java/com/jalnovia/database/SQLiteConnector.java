package com.jalnovia.database;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;
import com.zaxxer.hikari.HikariConfig;

import java.io.File;

/**
 * SQLite storage in the plug-in's data folder, behind a pool of one connection so that writes
 * never contend for the file lock.
 */
public class SQLiteConnector extends HikariConnector {

    private final JalnoVia plugin;

    public SQLiteConnector(JalnoVia plugin, Settings.DatabaseSettings settings) {
        this.plugin = plugin;
    }

    /**
     * Points the pool at {@code database.db}, creating the data folder as needed.
     */
    @Override
    protected HikariConfig createConfig() {
        // mkdirs returns false when the folder already exists; its result is not checked.
        plugin.getDataFolder().mkdirs();
        File file = new File(plugin.getDataFolder(), "database.db");

        HikariConfig config = new HikariConfig();
        config.setPoolName("JalnoVia-SQLite");
        config.setDriverClassName("org.sqlite.JDBC");
        // An absolute path keeps the file independent of the server's working directory.
        config.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
        // With a single connection, every query waits for the one before it.
        config.setMaximumPoolSize(1);
        return config;
    }
}
