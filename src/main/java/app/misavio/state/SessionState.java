/*
 * Plain mutable holder for session flags and the user token.
 */
package app.misavio.state;

public class SessionState {
	public boolean forceLogout = false;

	public boolean autoRefresh = true;

	public String userToken;
}
