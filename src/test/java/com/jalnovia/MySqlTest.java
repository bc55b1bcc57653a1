package com.jalnovia;

import org.junit.jupiter.api.Nested;

/**
 * Start and stop, join, quit and leaderboards against MariaDB with database.yml's
 * type MYSQL.
 */
class MySqlTest {

    /**
     * Each nested class reruns the inherited tests with mysql() true, which makes ServerTest write
     * a MYSQL database.yml and read through MariaDB.
     */
    @Nested
    class LifecycleOnMySql extends LifecycleTest {
        @Override
        boolean mysql() {
            return true;
        }
    }

    @Nested
    class ConnectionOnMySql extends ConnectionTest {
        @Override
        boolean mysql() {
            return true;
        }
    }

    @Nested
    class LeaderboardOnMySql extends LeaderboardTest {
        @Override
        boolean mysql() {
            return true;
        }
    }
}
