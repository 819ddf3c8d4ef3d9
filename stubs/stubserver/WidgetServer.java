/*
 * Stand-in for the points-wall widget's server (org.json.xml.WidgetLayout, Begin, com.decdhafdaaj),
 * routes of StubServer: registration, the ad list, the clear report and apk downloads, answered from
 * the data file's widget.* keys and the request. App logos are the stand-in's /img/ images.
 */
package stubserver;

class WidgetServer {
	static void register(final StubServer s) {
		s.route("/json/register.jsp", req -> req.param("pkg") == null ? null : json(s.get("widget.client", "{}")));
		s.route("/json/advertise_list.jsp", req -> json(s.get("widget.list", "[]").replace("{server}", "http://" + req.headers.get("Host").get(0))));
		s.route("/json/clear_ad_stat.jsp", req -> req.param("cid") == null ? null : StubServer.Reply.text("ok"));
		s.route("/widget/apk/", req -> {
			StubServer.Reply r = new StubServer.Reply();
			r.contentType = "application/vnd.android.package-archive";
			r.body = new byte[Integer.parseInt(s.get("widget.apkBytes", "1024"))];
			return r;
		});
	}

	private static StubServer.Reply json(String text) {
		StubServer.Reply r = StubServer.Reply.text(text);
		r.contentType = "application/json; charset=UTF-8";
		return r;
	}
}
