/*
 * Runs a small HTTP server on a loopback port that answers every path. /app/services replies with
 * JSON chosen by the OPT parameter, /escrow shows a confirm form for a pending token,
 * /front/PaymentAction/ completes that token's operation, and any other path returns a generated
 * 64×64 PNG. Query and body parameters are merged into one map, a JSESSIONID cookie is set when
 * the request carries none, and a RuntimeException becomes a 500 reply. Opening and recharge
 * requests store their parameters under a random token in pending; the result page removes the
 * token, so it completes at most once, and a completed opening adds the user to accounts. Tests
 * read and change loans, codes and accounts directly.
 */
package com.quanotix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * 替身（stand-in）：平台服务器和托管方（汇付）的网页在这里拿不到，这是本机上只用JDK的小服务器，
 * 回答app的每个请求（app/services的OPT 124、91、93、130、171、172、173，托管表单、
 * /front/PaymentAction/结果页，图片路径给一张占位图），把收到的资料记在内存里。
 * 短信发不出本机：验证码打印出来。启动：java stubs/com/quanotix/StubServer.java [端口，默认8080]
 */
public class StubServer {
	/** 91每页的借款数 */
	static final int PAGE_SIZE = 4;
	private static final String[] CREDITS = { "身份认证", "手机认证", "工作认证", "收入认证", "房产认证" };
	private static final int[] SCORES = { 10, 10, 20, 30, 50 };
	/** 开户资料的字段 */
	private static final List<String> FIELDS = Arrays.asList("realName", "idNo", "email", "cellPhone1", "randomCode1");
	private final HttpServer server;
	private final Random random = new Random();
	/** 招标中的借款（91、93） */
	final List<Map<String, Object>> loans = new ArrayList<Map<String, Object>>();
	/** 手机号 → 发出的验证码 */
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** 用户id → 已开通的托管账户资料 */
	final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();
	/** 表单token → 等待托管方确认的操作 */
	private final Map<String, Map<String, String>> pending = new ConcurrentHashMap<String, Map<String, String>>();
	private final byte[] image;

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("替身服务器：" + s.url());
	}

	public StubServer(int port) throws IOException {
		for (int i = 1; i <= 10; i++) {
			loans.add(map("id", "" + i, "title", "个人周转借款" + i + "号", "small_image_filename",
					"images/loan" + i + ".png", "product_item_count", "100", "user_item_count_true",
					"" + i * 9, "loan_schedule", i * 9));
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x9db4c8));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		image = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					respond(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void respond(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.contains("JSESSIONID="))
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
		if (path.equals("/app/services")) {
			send(ex, 200, "application/json", json(services(p)).getBytes("UTF-8"));
		} else if (path.equals("/escrow")) {
			Map<String, String> op = pending.get(String.valueOf(p.get("token")));
			String body = op == null ? "<p>表单已失效</p>" : "<h3>托管方（替身）</h3><p>" + op.get("type")
					+ (op.containsKey("amount") ? " " + op.get("amount") + "元" : "")
					+ "</p><form action=\"front/PaymentAction/result\" method=\"post\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + p.get("token")
					+ "\"/><input type=\"submit\" value=\"确认\"/></form>";
			send(ex, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
		} else if (path.startsWith("/front/PaymentAction/")) {
			send(ex, 200, "text/html", ("<html><body>" + json(result(p.get("token")))
					+ "</body></html>").getBytes("UTF-8"));
		} else {
			send(ex, 200, "image/png", image);
		}
	}

	/** app/services：OPT指明请求，不带用户id时-2 */
	private Map<String, Object> services(Map<String, String> p) {
		String user = p.containsKey("id") ? p.get("id") : p.get("userId");
		if (user == null || user.isEmpty())
			return reply(-2, "请先登录");
		String opt = String.valueOf(p.get("OPT"));
		if (opt.equals("124")) {// 信用计算器
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < CREDITS.length; i++)
				list.add(map("name", CREDITS[i], "creditScore", SCORES[i]));
			return map("error", -1, "msg", "", "amountKey", 100, "list", list);
		}
		if (opt.equals("91")) {// 招标中的借款，按页
			int from = Math.max(0, (parseInt(p.get("currPage")) - 1) * PAGE_SIZE);
			List<Map<String, Object>> page = loans.subList(Math.min(from, loans.size()),
					Math.min(from + PAGE_SIZE, loans.size()));
			return map("error", -1, "msg", "", "totalNum", loans.size(), "page", page);
		}
		if (opt.equals("93")) {// 借款详情
			for (Map<String, Object> loan : loans) {
				if (loan.get("id").equals(p.get("borrowId"))) {
					Map<String, Object> r = reply(-1, "");
					r.putAll(loan);
					return r;
				}
			}
			return reply(-3, "借款不存在");
		}
		if (opt.equals("130")) {// 短信验证码
			String phone = String.valueOf(p.get("cellPhone"));
			if (!phone.matches("1[3-9]\\d{9}"))
				return reply(-3, "手机号码不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("短信验证码 " + phone + "：" + code);
			return reply(-1, "验证码已发送");
		}
		if (opt.equals("172")) {// 开户前已有的资料
			Map<String, String> account = accounts.get(user);
			Map<String, Object> r = reply(-1, "");
			for (String key : FIELDS)
				r.put(key, account == null ? null : account.get(key));
			return r;
		}
		if (opt.equals("171")) {// 开户
			if (accounts.containsKey(user))
				return reply(-3, "您已开通托管账户");
			for (String key : FIELDS) {
				if (p.get(key) == null || p.get(key).trim().isEmpty())
					return reply(-3, "请填写完整的开户资料");
			}
			if (!p.get("randomCode1").equals(codes.get(p.get("cellPhone1"))))
				return reply(-3, "验证码错误");
			return form(user, "开户", p);
		}
		if (opt.equals("173")) {// 充值
			if (!accounts.containsKey(user))
				return reply(-31, "您还未开通托管账户");
			try {
				if (Double.parseDouble(p.get("amount")) > 0)
					return form(user, "充值", p);
			} catch (RuntimeException e) {
				// 金额不是数字
			}
			return reply(-3, "请输入正确的充值金额");
		}
		return reply(-3, "未知的请求");
	}

	/** 回复-1和提交到托管方的表单，托管方确认后在结果页完成操作 */
	private Map<String, Object> form(String user, String type, Map<String, String> p) {
		String token = UUID.randomUUID().toString();
		Map<String, String> op = new HashMap<String, String>(p);
		op.put("user", user);
		op.put("type", type);
		pending.put(token, op);
		Map<String, Object> r = reply(-1, "");
		r.put("htmlParam", "<html><body><form action=\"escrow\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + token + "\"/></form>"
				+ "<script>document.forms[0].submit();</script></body></html>");
		return r;
	}

	private Map<String, Object> result(String token) {
		Map<String, String> op = token == null ? null : pending.remove(token);
		if (op == null)
			return reply(-3, "操作已失效");
		if (op.get("type").equals("开户")) {
			accounts.put(op.get("user"), op);
			return reply(-1, "开户成功");
		}
		return reply(-1, "充值成功，金额" + op.get("amount") + "元");
	}

	private static Map<String, Object> reply(int error, String msg) {
		return map("error", error, "msg", msg);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** 地址和表单里的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : ";charset=UTF-8"));
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String json(Object o) {
		if (o == null || o instanceof Number)
			return String.valueOf(o);
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
