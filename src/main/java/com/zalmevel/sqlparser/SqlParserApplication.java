/*
 * Command-line entry point. It starts a Spring context without a web server, passes the SQL text
 * and the database type to the parser service, prints the returned SQL, and then closes the
 * context.
 */
package com.zalmevel.sqlparser;

import com.zalmevel.sqlparser.application.service.IParserService;

import java.util.Arrays;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 启动类：java -jar sqlparser.jar &lt;databaseType&gt; &lt;sql...&gt;，输出解析后的sql
 */
@SpringBootApplication(scanBasePackages = "com.zalmevel")
public class SqlParserApplication {

    public static void main(String[] args) {
        // Fewer than two arguments prints the usage line and exits with status 2 before Spring
        // starts.
        if (args.length < 2) {
            System.err.println("usage: java -jar sqlparser.jar <databaseType> <sql>");
            System.exit(2);
        }
        // Every argument after the first is joined with single spaces, so an unquoted statement
        // split by the shell becomes one string again; for example, args [mysql, select, 1] gives
        // "select 1".
        String sql = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(SqlParserApplication.class)
                .web(WebApplicationType.NONE).run()) {
            // args[0] is the database type and is passed as the second argument of parse.
            System.out.println(context.getBean(IParserService.class).parse(sql, args[0]));
        }
    }
}
