/*
 * Stand-in for the app's backend (see BackendServer): the core area's requests.
 */
package stub.backend;

import org.json.JSONObject;

import java.util.UUID;

final class CoreRoutes {

	static void register(BackendServer server) {
		server.openRoute("/womthr/login_login.cst", call -> {
			JSONObject user = call.user();
			if (user == null) {
				return BackendServer.fail("该号码不是本网用户").put("flag", 1);
			}
			if (!user.optString("pwd").equals(call.param("pwd"))) {
				return BackendServer.fail("服务密码错误，请重新输入或重置服务密码").put("flag", 0);
			}
			user.put("token", UUID.randomUUID().toString().replace("-", ""));
			return BackendServer.ok().put("flag", 1).put("tk", user.getString("token"))
					.put("un", user.optString("name")).put("ut", user.optString("type"));
		});
	}
}
