/*
 * Stand-in for the app's own back end (not any real service), routes of StubServer:
 * /app/login answers the app's login with key=value lines from the data file's backend.* keys
 * (the dialog ad only for the packages it lists) and /app/housead serves the house-ad page.
 */
package stubserver;

class BackEnd {
	static void register(final StubServer server) {
		server.route("/app/login", req -> {
			String pkg = req.param("package");
			if (pkg == null || req.param("version") == null || req.param("locale") == null || req.param("screen") == null) {
				return StubServer.Reply.status(400, "missing app details");
			}
			StringBuilder out = new StringBuilder();
			if (server.list("backend.dialogad.packages").contains(pkg)) {
				out.append("dialogadtext=").append(server.get("backend.dialogad.text", "")).append('\n');
				out.append("dialogadlink=").append(server.get("backend.dialogad.link", "")).append('\n');
			}
			if (server.get("backend.housead.page", null) != null) {
				out.append("housead=/app/housead?package=").append(pkg).append('\n');
			}
			return StubServer.Reply.text(out.toString());
		});
		server.route("/app/housead", req -> {
			StubServer.Reply r = StubServer.Reply.text(server.get("backend.housead.page", ""));
			r.contentType = "text/html; charset=UTF-8";
			return r;
		});
	}
}
