package com.jalnovia.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database connector on a HikariCP pool; subclasses say how the pool reaches the database.
 */
abstract class HikariConnector implements DatabaseManager.DatabaseConnector {

    /**
     * Null until initialize runs, so getConnection must not be called before it.
     */
    private HikariDataSource dataSource;

    /**
     * Builds the pool's settings: driver, URL and, where needed, credentials and size.
     */
    protected abstract HikariConfig createConfig();

    /**
     * Opens the pool; fails when the database cannot be reached.
     */
    @Override
    public void initialize() throws SQLException {
        // Each call builds a new pool from the current settings.
        dataSource = new HikariDataSource(createConfig());
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        // A close before initialize has no effect.
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
