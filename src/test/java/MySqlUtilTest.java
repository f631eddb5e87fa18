/*
 * Runs MySqlUtil in its own JVM inside a temporary directory and checks the result against a local
 * MySQL server. runIn writes an edited jdbc.properties and the sql file into that directory, puts
 * the stubs directory first on PATH, and waits for the program to exit. importInto drops the
 * target database first and then polls until the database appears. The tests read the sql file
 * afterwards: on success it holds the database name where "&1" stood, and on a bad driver or
 * encoding it stays unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

public class MySqlUtilTest {
	private static final String DB = "backend_test";

	/**
	 * 在临时目录中放入配置（按 swaps 成对替换）和 sqlfilename 所指的sql文件，像用户一样启动 MySqlUtil，返回该目录
	 */
	private static File runIn(String... swaps) throws Exception {
		File dir = Files.createTempDirectory("mysqlutil").toFile();
		// This rename runs before the swaps, so a swap must match "dbname=backend_test", not
		// "dbname=backend".
		String props = new String(Files.readAllBytes(Paths.get("jdbc.properties")), "UTF-8")
				.replace("dbname=backend", "dbname=" + DB);
		// Entries pair up as search text then replacement; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < swaps.length; i += 2)
			props = props.replace(swaps[i], swaps[i + 1]);
		Files.write(new File(dir, "jdbc.properties").toPath(), props.getBytes("UTF-8"));
		Properties prop = new Properties();
		// Parsing the edited text yields the sqlfilename after swaps, so the sql file is copied
		// under the name the run will read.
		prop.load(new StringReader(props));
		Files.copy(Paths.get("create_db.sql"), new File(dir, prop.getProperty("sqlfilename")).toPath());
		// Same Java and classpath as the test; stdout and stderr both go to out.txt in dir.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "MySqlUtil").directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt"));
		// Commands found in stubs take precedence over those elsewhere on PATH.
		pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.start().waitFor();
		return dir;
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/**
	 * 以 swaps 启动 MySqlUtil，等待库 db 建成，返回sql文件的内容
	 */
	private static String importInto(String db, String sqlName, String... swaps) throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "backend", "backend");
		// Dropping first means the poll below can only succeed if this run created the database.
		conn.createStatement().execute("DROP DATABASE IF EXISTS " + db);
		File dir = runIn(swaps);
		boolean exists = false;
		// mysql 客户端在程序退出后才执行完
		for (int i = 0; i < 50 && !exists; i++) {
			// Polls at most 50 times, 100 ms apart, so it gives up after about 5 seconds.
			Thread.sleep(100);
			exists = conn.createStatement().executeQuery("SHOW DATABASES LIKE '" + db + "'").next();
		}
		conn.close();
		assertTrue(exists);
		return read(dir, sqlName);
	}

	@Test
	public void importsSqlIntoNamedDatabase() throws Exception {
		assertEquals("CREATE DATABASE IF NOT EXISTS " + DB + ";\n", importInto(DB, "create_db.sql"));
	}

	@Test
	public void importsTheSqlFileNamedInSettings() throws Exception {
		// The swaps rename the sql file to import.sql and the database to backend_test$1.
		String db = DB + "$1";
		assertEquals("CREATE DATABASE IF NOT EXISTS " + db + ";\n", importInto(db, "import.sql",
				"sqlfilename=create_db.sql", "sqlfilename=import.sql", "dbname=" + DB, "dbname=" + db));
	}

	@Test
	public void sqlLeftAloneOnMissingDriverOrUnknownEncoding() throws Exception {
		// An unknown driver class must print the message and leave "&1" in the sql file.
		File dir = runIn("com.mysql.jdbc.Driver", "no.such.Driver");
		assertTrue(read(dir, "out.txt").contains("Sorry,can`t find the Driver!"));
		assertEquals("CREATE DATABASE IF NOT EXISTS &1;\n", read(dir, "create_db.sql"));
		// A misspelled encoding must likewise leave the sql file untouched.
		dir = runIn("encoding=UTF-8", "encoding=UFT-8");
		assertEquals("CREATE DATABASE IF NOT EXISTS &1;\n", read(dir, "create_db.sql"));
	}
}
