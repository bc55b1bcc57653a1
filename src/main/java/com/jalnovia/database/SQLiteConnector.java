package com.jalnovia.database;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * SQLite storage in the plug-in's data folder, behind a HikariCP pool of one connection so that
 * writes never contend for the file lock.
 */
public class SQLiteConnector implements DatabaseManager.DatabaseConnector {

    private final JalnoVia plugin;
    private HikariDataSource dataSource;

    public SQLiteConnector(JalnoVia plugin, Settings.DatabaseSettings settings) {
        this.plugin = plugin;
    }

    /**
     * Opens the pool on {@code database.db}, creating the data folder and file as needed.
     */
    @Override
    public void initialize() throws SQLException {
        File file = new File(plugin.getDataFolder(), "database.db");
        plugin.getDataFolder().mkdirs();

        HikariConfig config = new HikariConfig();
        config.setPoolName("JalnoVia-SQLite");
        config.setDriverClassName("org.sqlite.JDBC");
        config.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
        config.setMaximumPoolSize(1);
        dataSource = new HikariDataSource(config);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
