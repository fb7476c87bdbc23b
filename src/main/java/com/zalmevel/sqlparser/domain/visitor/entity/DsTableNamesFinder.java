/*
 * Rewrites table qualifiers in place while the inherited TablesNamesFinder walks a statement,
 * keeping only the eteams and PUBLIC_DB qualifiers. Its only override is visit(Table), which does
 * not call the superclass, so each visited Table is altered instead of having its name recorded.
 */
package com.zalmevel.sqlparser.domain.visitor.entity;

import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.lang3.StringUtils;

public class DsTableNamesFinder extends TablesNamesFinder {

    private static final String E_TEAMS = "eteams";
    private static final String PUBLIC_DB = "jj_lcb$publicdbjj_rcb";
    private static final String DBO = "dbo";

    @Override
    public void visit(Table table) {
        String schemaName = table.getSchemaName();
        // A table with no schema, such as plain orders, is left untouched.
        if (StringUtils.isBlank(schemaName)) {
            return;
        }

        Database database = table.getDatabase();
        // A three-part name like db.dbo.t keeps dbo but has its database part replaced by an
        // unnamed Database, unless that part is eteams or PUBLIC_DB, compared ignoring case.
        if (StringUtils.equalsIgnoreCase(schemaName, DBO)) {
            if (null == database) {
                return;
            }
            String databaseName = database.getDatabaseName();
            if (StringUtils.equalsIgnoreCase(databaseName, E_TEAMS)
                    || StringUtils.equalsIgnoreCase(databaseName, PUBLIC_DB)) {

            } else {
                table.setDatabase(new Database(null));
            }
        } else {
            // Any other schema, for example sales.t, is dropped together with any database part,
            // while eteams.t stays as written.
            if (StringUtils.equalsIgnoreCase(schemaName, E_TEAMS) || StringUtils.equalsIgnoreCase(schemaName, PUBLIC_DB)) {

            } else {
                if (null != database) {
                    table.setDatabase(new Database(null));
                }
                table.setSchemaName(null);
            }
        }
    }
}
