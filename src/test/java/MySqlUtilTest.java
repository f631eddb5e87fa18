import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class MySqlUtilTest {
	private static final String DB = "backend_test";

	/**
	 * 在临时目录中放入配置和sql文件，像用户一样启动 MySqlUtil，返回该目录
	 */
	private static File runIn(String driver) throws Exception {
		File dir = Files.createTempDirectory("mysqlutil").toFile();
		String props = new String(Files.readAllBytes(Paths.get("jdbc.properties")), "UTF-8")
				.replace("dbname=backend", "dbname=" + DB).replace("com.mysql.jdbc.Driver", driver);
		Files.write(new File(dir, "jdbc.properties").toPath(), props.getBytes("UTF-8"));
		Files.copy(Paths.get("create_db.sql"), new File(dir, "create_db.sql").toPath());
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "MySqlUtil").directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt"));
		pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.start().waitFor();
		return dir;
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	private static boolean dbExists(Connection conn) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SHOW DATABASES LIKE '" + DB + "'");
		return rs.next();
	}

	@Test
	public void importsSqlIntoNamedDatabase() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "backend", "backend");
		conn.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		File dir = runIn("com.mysql.jdbc.Driver");
		// mysql 客户端在程序退出后才执行完
		for (int i = 0; i < 50 && !dbExists(conn); i++)
			Thread.sleep(100);
		assertTrue(dbExists(conn));
		assertEquals("CREATE DATABASE IF NOT EXISTS " + DB + ";\n", read(dir, "create_db.sql"));
		conn.close();
	}

	@Test
	public void missingDriverIsReportedAndSqlLeftAlone() throws Exception {
		File dir = runIn("no.such.Driver");
		assertTrue(read(dir, "out.txt").contains("Sorry,can`t find the Driver!"));
		assertEquals("CREATE DATABASE IF NOT EXISTS &1;\n", read(dir, "create_db.sql"));
	}
}
