/*
 * Abstract task run with a general config id. It stores a JdbcTemplate set through a final setter.
 */
package jes.pub.runtime;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 此类允许运行
 */

public abstract class Runnable {
    private JdbcTemplate jdbcTemplate;

    public final void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public abstract void run(String jesGeneralConfigId);
}
