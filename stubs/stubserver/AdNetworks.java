/*
 * Stand-in server routes (see StubServer) for the ad networks' client code: Tap for Tap's check-in,
 * ad row, go/ redirect (com.dranomex), sane's ad template (jp.co.welverex.sane.android) and nend's
 * ad API (net.nend.android), plus the ads' solid-colour PNG images. Not any network's service: it
 * answers from the data file's tapfortap.*, sane.* and nend.* keys and from each request.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class AdNetworks {
	private static final AtomicInteger impressions = new AtomicInteger();

	static void register(final StubServer s) {
		s.route("/v1/", req -> tapForTap(s, req));
		s.route("/img/", req -> image(req.path.substring(5)));
		s.route("/sane/", req -> sane(s, req));
		s.route("/nend/", req -> nend(s, req));
	}

	private static StubServer.Reply tapForTap(StubServer s, StubServer.Request req) {
		String action = req.path.substring(4);
		boolean known = s.list("tapfortap.apps").contains(req.param("app_id"));
		if (action.equals("check-in")) {
			return StubServer.Reply.text(known ? "ok" : "invalid app id");
		}
		if (action.equals("ad/fill")) {
			if (!known) return StubServer.Reply.text("fail\nreason=" + enc("invalid app id"));
			StringBuilder sb = new StringBuilder("ok\nrefresh=" + s.get("tapfortap.refresh", "60"));
			for (String ad : s.list("tapfortap.ads")) {
				sb.append("\nimpression_id=").append(enc(ad + "-" + impressions.incrementAndGet()));
				sb.append("&image_url=").append(enc(s.httpsUrl() + "/img/" + s.get("tapfortap.ad." + ad + ".color", "888888") + "-100x50.png"));
				String url = s.get("tapfortap.ad." + ad + ".url", null);
				if (url != null) sb.append("&url=").append(enc(url));
			}
			return StubServer.Reply.text(sb.toString());
		}
		if (action.startsWith("go/")) {
			String ad = action.substring(3).replaceAll("-\\d+$", "");
			String target = s.get("tapfortap.ad." + ad + ".go", null);
			if (target == null) return null;
			StubServer.Reply r = StubServer.Reply.status(302, "");
			r.headers.put("Location", target);
			return r;
		}
		return null;
	}

	private static StubServer.Reply sane(StubServer s, StubServer.Request req) {
		String id = req.param("id");
		if (req.path.equals("/sane/click")) return StubServer.Reply.text("ok");
		if (!req.path.equals("/sane/template") || !s.list("sane.ids").contains(id)) return null;
		String base = base(s, req);
		StubServer.Reply r = StubServer.Reply.text("<html><body style=\"margin:0\"><a href=\"sane://redirect?"
				+ s.get("sane.ad." + id + ".url", "") + "\"><img src=\"" + base + "/img/" + s.get("sane.ad." + id + ".color", "888888")
				+ "-320x50.png\"></a><script>location.href='sane://clickURL?" + base + "/sane/click?id=" + enc(id) + "'</script></body></html>");
		r.contentType = "text/html; charset=UTF-8";
		r.headers.put("Refresh", s.get("sane.refresh", "60"));
		return r;
	}

	private static StubServer.Reply nend(StubServer s, StubServer.Request req) {
		String spot = "nend.spot." + req.param("spot") + ".";
		String type = s.get(spot + "type", null);
		if (req.path.equals("/nend/web") && "2".equals(type)) {
			StubServer.Reply r = StubServer.Reply.text("<html><body><a href=\"" + s.get(spot + "click", "") + "\">nend</a></body></html>");
			r.contentType = "text/html; charset=UTF-8";
			return r;
		}
		if (!req.path.equals("/nend/ad")) return null;
		if (type == null || !s.get(spot + "key", "").equals(req.param("apikey"))) {
			return StubServer.Reply.text("{\"status\":400,\"message\":\"unknown spot or api key\"}");
		}
		String w = s.get(spot + "width", "320"), h = s.get(spot + "height", "50");
		String url = type.equals("1") ? base(s, req) + "/img/" + s.get(spot + "color", "888888") + "-" + w + "x" + h + ".png"
				: base(s, req) + "/nend/web?spot=" + req.param("spot");
		StubServer.Reply r = StubServer.Reply.text("{\"status\":200,\"type\":" + type + ",\"reload\":" + s.get(spot + "reload", "60")
				+ ",\"width\":" + w + ",\"height\":" + h + ",\"url\":\"" + url + "\",\"click\":\"" + s.get(spot + "click", "") + "\"}");
		r.contentType = "application/json";
		return r;
	}

	/** /img/RRGGBB-WxH.png: a solid PNG of that colour and size. */
	private static StubServer.Reply image(String name) throws IOException {
		if (!name.matches("[0-9a-fA-F]{6}-\\d{1,4}x\\d{1,4}\\.png")) return null;
		int rgb = Integer.parseInt(name.substring(0, 6), 16);
		String[] size = name.substring(7, name.length() - 4).split("x");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) z.write(row);
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).write(new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		StubServer.Reply r = new StubServer.Reply();
		r.contentType = "image/png";
		r.body = png.toByteArray();
		return r;
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** The scheme, host and port the request came in on. */
	private static String base(StubServer s, StubServer.Request req) {
		String host = req.headers.get("Host").get(0);
		return (host.endsWith(":" + s.httpsPort()) ? "https://" : "http://") + host;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
