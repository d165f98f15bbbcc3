/*
 * Runs one parameterised select described by a Jdbc definition and returns its rows as JSON
 * objects. invokeJdbc builds a data source from the definition's driver, URL and credentials, and
 * turns the caller's arguments into positional values through IfaceParamentsUtils. It then reads
 * up to a row limit through the inner extractor. Callers set the timeout before calling
 * invokeJdbc, which returns either a list of rows or, in single mode, one row.
 */
package com.ralvalor.tiger.iam.utils.jdbc;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.utils.IfaceParamentsUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/***
 * Jdbc执行
 *
 */
public class JdbcTools {

    /** log */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Milliseconds. invokeJdbc divides this by 1000 and keeps at least one second, so 10000 gives
     * 10 s and 500 gives 1 s.
     */
    private int queryTimeout = 10000;

    private Jdbc jdbc;

    /***
     *
     * @param jdbc
     */
    public JdbcTools(Jdbc jdbc) {
        this.jdbc = jdbc;
    }

    /***
     * queryTimeout
     *
     * @param queryTimeout
     *            10000
     */
    public void setQueryTimeout(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    /***
     * 执行
     *
     * @param inArgs
     * @param context
     * @return Object
     * @throws InterfaceInvokeException
     */
    public Object invokeJdbc(Map<String, Object> inArgs, IfaceParameterContext context) throws InterfaceInvokeException {
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        try {
            dataSource.setDriverClassName(jdbc.getDriverclass());
            dataSource.setUrl(jdbc.getJdbcUrl());
            dataSource.setUsername(jdbc.getUsername());
            dataSource.setPassword(jdbc.getPassword());
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            // The timeout setting is in milliseconds; the JDBC query timeout is in seconds.
            jdbcTemplate.setQueryTimeout(Math.max(1, this.queryTimeout / 1000));
            Object[] parameterValues = IfaceParamentsUtils.createParameterValues(jdbc, inArgs, context).getParameterValues();
            // This is the row limit passed to the extractor. Single mode always reads one row, a
            // negative count becomes 0, and 0 means no limit. For example, selectCount 20 against
            // 50 matching rows returns 20.
            int rowCount = jdbc.getSelectCount();
            if (jdbc.isSingle()) {
                rowCount = 1;
            } else if (rowCount < 0) {
                rowCount = 0;
            }

            ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();
            @SuppressWarnings({ "unchecked", "rawtypes" })
            List<Map<String, Object>> data = (List) jdbcTemplate.query(jdbc.getSelectSql(), parameterValues, new CustomRowMapperResultSetExtractor(rowMapper, rowCount));
            // Single mode returns the first row, or an empty JSONObject when nothing matched, so
            // the result is never null.
            if (!jdbc.isSingle())
                return data;
            else if (data.size() > 0)
                return data.get(0);
            else
                return new JSONObject();
        } catch (Exception e) {
            this.logger.error("调用Jdbc获取结果集异常！", e);
            throw new InterfaceInvokeException(e);
        }
    }

    /***
     * CustomRowMapperResultSetExtractor
     *
     */
    class CustomRowMapperResultSetExtractor extends RowMapperResultSetExtractor<Map<String, Object>> {
        // 默认
        private int maxCount = 5;
        private ColumnMapRowMapper rowMapper = null;

        public CustomRowMapperResultSetExtractor(ColumnMapRowMapper rowMapper, int maxCount) {
            super(rowMapper);
            this.rowMapper = rowMapper;
            this.maxCount = maxCount;
        }

        /**
         * Stops calling rs.next() as soon as maxCount rows are read, so the rest of the result set
         * is never fetched. With maxCount 0 it reads every row. Each row map is copied into a
         * JSONObject.
         */
        @Override
        public List<Map<String, Object>> extractData(ResultSet rs) throws SQLException {
            List<Map<String, Object>> results = new ArrayList<Map<String, Object>>(maxCount);
            int rowNum = 0;
            while (rs.next()) {
                Map<String, Object> rowData = rowMapper.mapRow(rs, rowNum++);
                results.add(new JSONObject(rowData));
                if (maxCount > 0 && rowNum == maxCount) {
                    break;
                }
            }
            return results;
        }
    }

}
