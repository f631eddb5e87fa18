/*
 * Imports a SQL script into MySQL using settings from jdbc.properties in the working directory.
 * The static fields are filled from that file when the class loads. In the same textual order,
 * sqlFile is built only after sqlFileName has been read. main opens a JDBC connection only to ask
 * the server for its install directory. It then rewrites the script so that each &1 becomes the
 * configured database name, and runs the mysql command-line client through the Windows shell with
 * the script as its input.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class MySqlUtil {
	// 数据库配置文件key值
	private static final String KEY_MYSQL_DRIVER = "mtsqldriver";
	private static final String KEY_MYSQL_URL = "mysqlurl";
	private static final String KEY_MYSQL_USER = "mysqluser";
	private static final String KEY_MYSQL_PASS = "mysqlpass";
	private static final String KEY_MYSQL_DBNAME = "dbname";
	// sql文件编码key值
	private static final String KEY_ENCODING = "encoding";
	// sql文件路径key值
	private static final String KEY_SQL_FILE_NAME = "sqlfilename";
	// 驱动名
	private static String driver = getPropertiesValue(KEY_MYSQL_DRIVER);
	// mysql访问URL地址
	private static String url = getPropertiesValue(KEY_MYSQL_URL);
	// mysql访问用户名
	private static String user = getPropertiesValue(KEY_MYSQL_USER);
	// mysql访问密码
	private static String password = getPropertiesValue(KEY_MYSQL_PASS);
	// 导入sql的mysql数据库名
	private static String dbName = getPropertiesValue(KEY_MYSQL_DBNAME);

	// sql编码方式,UTF-8,GBK,GB2312
	private static String encoding = getPropertiesValue(KEY_ENCODING);
	// sql文件名
	private static String sqlFileName = getPropertiesValue(KEY_SQL_FILE_NAME);
	// sql文件对象
	private static File sqlFile = new File(sqlFileName);

	/**
	 * 手动加载驱动 获取数据库连接
	 */
	private static Connection getMysqlConnection() {
		Connection conn = null;
		try {
			System.out.println(driver);
			// Loading the configured class registers the driver before DriverManager looks for one
			// that accepts the URL.
			Class.forName(driver);
			conn = DriverManager.getConnection(url, user, password);
		} catch (ClassNotFoundException e) {
			System.out.println("Sorry,can`t find the Driver!");
			e.printStackTrace();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the driver class is missing or the connection fails; main passes the result
		// straight to getMysqlPath.
		return conn;
	}

	/**
	 * 获取mysql安装路径
	 * 
	 * @param conn
	 *            数据库连接，使用后关闭
	 */
	private String getMysqlPath(Connection conn) {
		String mysqlPath = null;
		try {
			if (!conn.isClosed()) {
				Statement statement = conn.createStatement();
				// @@basedir is the server's installation directory; main appends bin\mysql
				// directly, so a basedir of C:\mysql\ yields C:\mysql\bin\mysql.
				String sql = "select @@basedir as basePath from dual";
				ResultSet rs = statement.executeQuery(sql);
				// If several rows came back the last would win; this query yields one.
				while (rs.next()) {
					mysqlPath = rs.getString("basePath");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// The connection is closed here, so it serves this single query only.
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mysqlPath;
	}

	/**
	 * 
	 * 从配置文件jdbc.properties中读取指定的key对应的数据库信息
	 *
	 */
	private static String getPropertiesValue(String propertiesKey) {
		Properties prop = new Properties();
		InputStream in = null;
		// 获取当前命令启动时的目录路径
		String filePath = System.getProperty("user.dir") + File.separator + "jdbc.properties";
		File configFile = new File(filePath);
		String propertiesValue = null;
		try {
			// Without the file, the value stays null.
			if (configFile.exists()) {
				in = new FileInputStream(configFile);
				prop.load(in);
				propertiesValue = prop.getProperty(propertiesKey).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return propertiesValue;
	}

	/**
	 * 读取sql文件，返回字符串
	 * 
	 * @param encoding
	 *            文件编码
	 * @return sql，读取失败时返回null
	 */
	private static String readSql(String encoding) {
		String result = "";
		if (sqlFile.isFile() && sqlFile.exists()) {
			// 判断是否是文件，且文件已存在
			try {
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(sqlFile), encoding);
				// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Each line is re-terminated with \n, so CRLF input is written back with LF
					// endings and always ends in a newline.
					result += lineTxt + "\n";
				}
				return result;
			} catch (UnsupportedEncodingException | FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将sql语句中的表示库名得参数替换位实际库名
	 * 
	 * @param replacement
	 *            实际库名
	 */
	private static void replaceAllParamForSql(String replacement) {
		String sqlcontent = readSql(encoding);
		// 读取失败时不改写sql文件，以免清空原文件
		if (sqlcontent == null) {
			return;
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		// For example "use &1;" with dbname shop becomes "use shop;"; once written back, later
		// runs find no &1 and rewrite the file unchanged.
		if (sqlcontent.contains("&1")) {
			sqlcontent = sqlcontent.replace("&1", replacement);
		}
		try {
			// Opening the stream truncates the file, which is why a failed read must return before
			// this point.
			fos = new FileOutputStream(sqlFile);
			osw = new OutputStreamWriter(fos, encoding);
			osw.write(sqlcontent);
			osw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null)
					osw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		MySqlUtil mu = new MySqlUtil();
		Connection conn = getMysqlConnection();
		String mysqlPath = mu.getMysqlPath(conn);
		if (mysqlPath != null) {
			Runtime rt = Runtime.getRuntime();
			// The script is rewritten before the client starts so that it already names the real
			// database.
			replaceAllParamForSql(dbName);
			// cmd /c makes the Windows shell perform the < redirection, which Runtime.exec does
			// not interpret itself.
			String cmd = "cmd /c \"" + mysqlPath + "bin\\mysql\" -u" + user
					+ " -p" + password + "<" + sqlFileName;
			try {
				// exec returns once the process starts; main neither waits for it nor reads its
				// output.
				rt.exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
