package com.jalnovia.database;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * MySQL storage behind a HikariCP pool, with host, port, database, credentials and pool size
 * from database.yml.
 */
public class MySQLConnector implements DatabaseManager.DatabaseConnector {

    private final Settings.DatabaseSettings settings;
    private HikariDataSource dataSource;

    public MySQLConnector(JalnoVia plugin, Settings.DatabaseSettings settings) {
        this.settings = settings;
    }

    /**
     * Opens the pool; fails when the server cannot be reached or refuses the credentials.
     */
    @Override
    public void initialize() throws SQLException {
        HikariConfig config = new HikariConfig();
        config.setPoolName("JalnoVia-MySQL");
        config.setDriverClassName("com.mysql.cj.jdbc.Driver");
        config.setJdbcUrl("jdbc:mysql://" + settings.host() + ":" + settings.port() + "/" + settings.database());
        config.setUsername(settings.username());
        config.setPassword(settings.password());
        config.setMaximumPoolSize(settings.poolSize());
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
