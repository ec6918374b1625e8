/*
 * Stand-in for the restaurant's ordering server, which can't be had here. It answers the pad's
 * TcpClient protocol (4-byte big-endian length, UTF-8 JSON request; one UTF-8 line back, or the
 * picture bytes for getpic) from the menu, staff and tables in stubs/data/restaurant.json, and keeps
 * the pads, logins, open tables and their orders in memory. The kitchen and bill printers are
 * devices: what would go to them is printed on the console.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="PORT [DATA_FILE]" (loopback; -Dstub.bind=ADDRESS
 * listens elsewhere).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RestaurantServer implements AutoCloseable {

	/** One dish on a table's order. */
	static class Line {
		JsonObject dish;
		BigDecimal count;
		String flavors;
		BigDecimal weight;
	}

	/** A table: free until kaitai, then its guests and order until checkout or chetai. */
	static class Table {
		boolean open;
		int guests;
		List<Line> lines = new ArrayList<Line>();
	}

	/** The menu and staff as read from the data file; tests may change it between requests. */
	public final JsonObject data;
	private final byte[] picture;
	private final Map<String, String> padCodes = new HashMap<String, String>(); // mac -> pad code
	private final Map<String, String> logins = new HashMap<String, String>(); // pad code -> staff no
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final ServerSocket server;

	public RestaurantServer(int port, Path dataFile) throws IOException {
		this(port, dataFile, InetAddress.getLoopbackAddress());
	}

	public RestaurantServer(int port, Path dataFile, InetAddress bind) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
				.getAsJsonObject();
		picture = Files.readAllBytes(dataFile.resolveSibling("dish.jpg"));
		for (JsonElement t : data.getAsJsonArray("tables")) {
			tables.put(t.getAsString(), new Table());
		}
		server = new ServerSocket(port, 50, bind);
		Thread accept = new Thread(this::serve, "restaurant-server");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 9000);
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/data/restaurant.json");
		InetAddress bind = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
		RestaurantServer s = new RestaurantServer(port, file, bind);
		System.out.println("餐厅服务器(替身) 监听 " + bind.getHostAddress() + ":" + s.getPort());
		Thread.currentThread().join();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				OutputStream out = socket.getOutputStream();
				if ("getpic".equals(str(req, "action"))) {
					if (dish("DishesId", str(req, "dishesId")) != null) {
						out.write(picture);
					}
				} else {
					String reply;
					synchronized (this) {
						reply = handle(req);
					}
					out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
				}
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	String handle(JsonObject req) {
		String action = str(req, "action");
		String pad = str(req, "padCode");
		switch (action) {
		case "subvalidate":
			if (str(req, "mac").isEmpty()) {
				return fail("无法读取平板的MAC地址");
			}
			padCodes.putIfAbsent(str(req, "mac"), String.format("P%03d", padCodes.size() + 1));
			return ok("已登记平板 " + padCodes.get(str(req, "mac")));
		case "validate":
			return padCodes.containsKey(str(req, "mac")) ? ok(padCodes.get(str(req, "mac"))) : fail("平板尚未登记");
		case "getpaddata":
			return padData(padCodes.get(str(req, "mac")));
		case "userlogin":
			return login(pad, str(req, "userNo"), str(req, "userPwd"));
		case "xiugaimima":
			return changePassword(pad, str(req, "old"), str(req, "new1"), str(req, "new2"));
		case "guqingliebiao":
			return soldOut();
		case "cantaichaxun":
			return freeTables();
		default:
			return tableAction(action, req);
		}
	}

	private String padData(String padCode) {
		if (padCode == null) {
			return fail("平板尚未登记");
		}
		JsonArray dishes = new JsonArray();
		int order = 0;
		for (JsonElement e : data.getAsJsonArray("dishes")) {
			JsonObject d = data.getAsJsonObject("dishDefaults").deepCopy();
			e.getAsJsonObject().entrySet().forEach(kv -> d.add(kv.getKey(), kv.getValue()));
			if (!d.has("DishesPic")) {
				d.addProperty("DishesPic", str(d, "DishesId") + ".jpg");
			}
			d.addProperty("DishesOrder", ++order);
			dishes.add(d);
		}
		JsonArray pads = new JsonArray();
		JsonObject p = new JsonObject();
		p.addProperty("PadCode", padCode);
		pads.add(p);
		return section("category", data.get("category")) + "※" + section("dishes", dishes) + "※"
				+ section("flavor", data.get("flavor")) + "※" + section("dishesback", data.get("dishesback")) + "※"
				+ section("pad", pads) + "※" + section("dishesflavor", data.get("dishesflavor"));
	}

	private String login(String pad, String no, String pwd) {
		JsonObject staff = staff(no);
		if (staff == null || !str(staff, "pwd").equals(pwd)) {
			return fail("员工号或密码错误");
		}
		logins.put(pad, no);
		return ok(str(staff, "name"));
	}

	private String changePassword(String pad, String old, String new1, String new2) {
		JsonObject staff = staff(logins.get(pad));
		if (staff == null) {
			return fail("请先登录");
		}
		if (!str(staff, "pwd").equals(old)) {
			return fail("原密码错误");
		}
		if (new1.isEmpty() || !new1.equals(new2)) {
			return fail("两次新密码不一致");
		}
		staff.addProperty("pwd", new1);
		return ok("密码修改成功");
	}

	private String soldOut() {
		StringBuilder sb = new StringBuilder("沽清菜品：");
		for (JsonElement code : data.getAsJsonArray("soldout")) {
			JsonObject d = dish("DishesCode", code.getAsString());
			sb.append("※").append(d == null ? code.getAsString() : str(d, "DishesName"));
		}
		return ok(sb.toString());
	}

	private String freeTables() {
		StringBuilder sb = new StringBuilder("空闲餐台：");
		for (Map.Entry<String, Table> t : tables.entrySet()) {
			if (!t.getValue().open) {
				sb.append("※").append(t.getKey()).append("号桌");
			}
		}
		return ok(sb.toString());
	}

	private String tableAction(String action, JsonObject req) {
		String zh = str(req, "zh");
		Table table = tables.get(zh);
		if (table == null) {
			return fail(action.isEmpty() || !req.has("zh") ? "未知请求" : "没有" + zh + "号桌");
		}
		if (action.equals("kaitai")) {
			if (table.open) {
				return fail(zh + "号桌已开台");
			}
			int guests = guests(str(req, "count"));
			if (guests <= 0) {
				return fail("人数不正确");
			}
			table.open = true;
			table.guests = guests;
			return ok(zh + "号桌开台成功，" + guests + "人");
		}
		if (!table.open) {
			return fail(zh + "号桌未开台");
		}
		switch (action) {
		case "xiugaitaitou": {
			int guests = guests(str(req, "count"));
			if (guests <= 0) {
				return fail("人数不正确");
			}
			table.guests = guests;
			return ok(zh + "号桌人数改为" + guests + "人");
		}
		case "huantai": {
			Table target = tables.get(str(req, "nzh"));
			if (target == null || target.open) {
				return fail(str(req, "nzh") + "号桌不是空闲餐台");
			}
			tables.put(zh, target);
			tables.put(str(req, "nzh"), table);
			return ok(zh + "号桌已换到" + str(req, "nzh") + "号桌");
		}
		case "bingtai": {
			Table target = tables.get(str(req, "nzh"));
			if (target == null || !target.open || target == table) {
				return fail(str(req, "nzh") + "号桌不能并台");
			}
			target.guests += table.guests;
			target.lines.addAll(table.lines);
			tables.put(zh, new Table());
			return ok(zh + "号桌已并入" + str(req, "nzh") + "号桌");
		}
		case "chetai":
			tables.put(zh, new Table());
			return ok(zh + "号桌已撤台");
		case "diancai":
			return order(zh, table, JsonParser.parseString(str(req, "dishes")).getAsJsonArray());
		case "cuicai":
			return rush(zh, table, str(req, "dCode"));
		case "tuicai":
			return giveBack(zh, table, str(req, "dCode"), str(req, "num"), str(req, "reason"));
		case "zhongliangqueren":
			return weigh(zh, table, str(req, "dCode"), str(req, "num"));
		case "zhangdanchaxun":
			return ok(bill(zh, table));
		case "yudazhangdan":
			System.out.println("[账单打印机] 预打账单※" + bill(zh, table));
			return ok(zh + "号桌预打账单已打印");
		case "dayinjiezhang":
			System.out.println("[账单打印机] 结帐单※" + bill(zh, table));
			String total = money(total(table));
			tables.put(zh, new Table());
			return ok(zh + "号桌结帐成功，合计￥" + total);
		default:
			return fail("未知请求");
		}
	}

	private String order(String zh, Table table, JsonArray dishes) {
		List<Line> lines = new ArrayList<Line>();
		for (JsonElement e : dishes) {
			JsonObject o = e.getAsJsonObject();
			Line line = new Line();
			line.dish = dish("DishesCode", str(o, "DishesCode"));
			if (line.dish == null) {
				return fail("没有菜品" + str(o, "DishesCode"));
			}
			line.count = number(str(o, "DishesCount"));
			if (line.count == null || line.count.signum() <= 0) {
				return fail(str(line.dish, "DishesName") + "数量不正确");
			}
			line.flavors = str(o, "DishesFlovar");
			lines.add(line);
		}
		if (lines.isEmpty()) {
			return fail("没有已点菜品");
		}
		StringBuilder ticket = new StringBuilder("[厨房打印机] " + zh + "号桌点菜");
		for (Line line : lines) {
			ticket.append("※").append(str(line.dish, "DishesName")).append(" x").append(money(line.count))
					.append(line.flavors.isEmpty() ? "" : " 口味" + line.flavors);
		}
		System.out.println(ticket);
		table.lines.addAll(lines);
		return ok("点菜成功※" + zh + "号桌共" + lines.size() + "道菜");
	}

	private String rush(String zh, Table table, String code) {
		if (table.lines.isEmpty()) {
			return fail(zh + "号桌还没有点菜");
		}
		if (code.equals("0")) {
			System.out.println("[厨房打印机] " + zh + "号桌整桌催菜");
			return ok(zh + "号桌整桌催菜成功");
		}
		Line line = find(table, code);
		if (line == null) {
			return fail(zh + "号桌没有点这道菜");
		}
		System.out.println("[厨房打印机] " + zh + "号桌催菜 " + str(line.dish, "DishesName"));
		return ok(str(line.dish, "DishesName") + "催菜成功");
	}

	private String giveBack(String zh, Table table, String code, String num, String reason) {
		BigDecimal n = number(num);
		String why = null;
		for (JsonElement e : data.getAsJsonArray("dishesback")) {
			if (str(e.getAsJsonObject(), "BackCode").equals(reason)) {
				why = str(e.getAsJsonObject(), "BackContent");
			}
		}
		if (why == null) {
			return fail("请选择退菜理由");
		}
		if (n == null || n.signum() <= 0) {
			return fail("退菜数量不正确");
		}
		BigDecimal ordered = BigDecimal.ZERO;
		for (Line line : table.lines) {
			if (str(line.dish, "DishesCode").equals(code)) {
				ordered = ordered.add(line.count);
			}
		}
		if (ordered.signum() == 0) {
			return fail(zh + "号桌没有点这道菜");
		}
		if (n.compareTo(ordered) > 0) {
			return fail("最多只能退" + money(ordered));
		}
		BigDecimal left = n;
		for (Line line : new ArrayList<Line>(table.lines)) {
			if (left.signum() > 0 && str(line.dish, "DishesCode").equals(code)) {
				BigDecimal take = left.min(line.count);
				line.count = line.count.subtract(take);
				left = left.subtract(take);
				if (line.count.signum() == 0) {
					table.lines.remove(line);
				}
			}
		}
		JsonObject d = dish("DishesCode", code);
		System.out.println("[厨房打印机] " + zh + "号桌退菜 " + str(d, "DishesName") + " x" + money(n) + " " + why);
		return ok(str(d, "DishesName") + "退菜" + money(n) + "成功");
	}

	private String weigh(String zh, Table table, String code, String num) {
		Line line = find(table, code);
		if (line == null) {
			return fail(zh + "号桌没有点这道菜");
		}
		if (!str(line.dish, "DishesIsWeight").equals("1")) {
			return fail(str(line.dish, "DishesName") + "不是称重菜");
		}
		BigDecimal w = number(num);
		if (w == null || w.signum() <= 0) {
			return fail("重量不正确");
		}
		line.weight = w;
		return ok(str(line.dish, "DishesName") + "重量确认" + money(w) + str(line.dish, "DishesWeightUnit"));
	}

	private String bill(String zh, Table table) {
		StringBuilder sb = new StringBuilder(zh + "号桌 " + table.guests + "人");
		for (Line line : table.lines) {
			sb.append("※").append(str(line.dish, "DishesName")).append(" ");
			sb.append(line.weight != null ? money(line.weight) + str(line.dish, "DishesWeightUnit")
					: "x" + money(line.count));
			sb.append(" ￥").append(money(amount(line)));
		}
		return sb.append("※合计 ￥").append(money(total(table))).toString();
	}

	private static BigDecimal amount(Line line) {
		return new BigDecimal(str(line.dish, "DishesPrice")).multiply(line.weight != null ? line.weight : line.count);
	}

	private static BigDecimal total(Table table) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Line line : table.lines) {
			sum = sum.add(amount(line));
		}
		return sum;
	}

	private static Line find(Table table, String code) {
		for (Line line : table.lines) {
			if (str(line.dish, "DishesCode").equals(code)) {
				return line;
			}
		}
		return null;
	}

	private JsonObject dish(String key, String value) {
		for (JsonElement e : data.getAsJsonArray("dishes")) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject staff(String no) {
		for (JsonElement e : data.getAsJsonArray("staff")) {
			if (str(e.getAsJsonObject(), "no").equals(no)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int guests(String count) {
		BigDecimal n = number(count);
		return n == null || n.stripTrailingZeros().scale() > 0 ? 0 : n.intValue();
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String section(String name, JsonElement rows) {
		JsonObject o = new JsonObject();
		o.add(name, rows);
		return o.toString();
	}

	private static String ok(String info) {
		return reply("0", info);
	}

	private static String fail(String info) {
		return reply("1", info);
	}

	private static String reply(String succ, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("succ", succ);
		o.addProperty("info", info);
		JsonArray a = new JsonArray();
		a.add(o);
		return a.toString();
	}
}
