package com.jalnovia.database;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;
import com.zaxxer.hikari.HikariConfig;

/**
 * MySQL storage, with host, port, database, credentials and pool size from database.yml.
 */
public class MySQLConnector extends HikariConnector {

    private final Settings.DatabaseSettings settings;

    public MySQLConnector(JalnoVia plugin, Settings.DatabaseSettings settings) {
        this.settings = settings;
    }

    /**
     * Points the pool at the configured server and database.
     */
    @Override
    protected HikariConfig createConfig() {
        HikariConfig config = new HikariConfig();
        config.setPoolName("JalnoVia-MySQL");
        config.setDriverClassName("com.mysql.cj.jdbc.Driver");
        config.setJdbcUrl("jdbc:mysql://" + settings.host() + ":" + settings.port() + "/" + settings.database());
        config.setUsername(settings.username());
        config.setPassword(settings.password());
        // Caps how many connections the pool opens at once.
        config.setMaximumPoolSize(settings.poolSize());
        return config;
    }
}
