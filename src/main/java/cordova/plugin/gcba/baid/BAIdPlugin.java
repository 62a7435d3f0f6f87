/*
 * Bridges Cordova JavaScript calls to the BAId login SDK. pluginInitialize reads the
 * facebook_app_name string resource, initializes the SDK and registers login and profile callbacks
 * on one CallbackManager. execute dispatches on the action name. login and showProfile store their
 * CallbackContext in a field, keep it open with a NO_RESULT result, and launch SDK screens. Those
 * screens' results come back through onActivityResult into the CallbackManager, which fires the
 * registered callbacks that complete the stored context. Errors sent to JavaScript are JSON
 * objects with cause and message keys built by getError.
 */
package cordova.plugin.gcba.baid;

import android.content.Intent;

import baid.gcba.com.loginbaid.BAIdCallback;
import baid.gcba.com.loginbaid.BAIdException;
import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.BaIdAccessToken;
import baid.gcba.com.loginbaid.CallbackManager;
import baid.gcba.com.loginbaid.Profile;
import baid.gcba.com.loginbaid.login.LoginManager;
import baid.gcba.com.loginbaid.login.MyGoogleSignIn;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BAIdPlugin extends CordovaPlugin
{
	/**
	 * Assigned by login and used by the login callback, so login must run before a login result
	 * arrives; profileContext is paired the same way with showProfile.
	 */
	private CallbackContext loginContext = null;
	private CallbackContext profileContext = null;
	private CallbackManager callbackManager;
	
	
	@Override
	protected void pluginInitialize()
	{
		super.pluginInitialize();
		// getIdentifier returns 0 when no such resource exists, and getString(0) then throws
		// Resources.NotFoundException during initialization.
		int id = this.cordova.getActivity().getResources().getIdentifier("facebook_app_name", "string", this.cordova.getActivity().getPackageName());
		
		String facebookAppName = this.cordova.getActivity().getString(id);
		BAIdSdk.initialize(this.cordova.getActivity().getApplicationContext(), facebookAppName);
		
		// onActivityResult feeds this same manager, which is how activity results reach both
		// registered callbacks.
		this.callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerLoginCallback(this.callbackManager, new BAIdCallback<Profile>() {
			@Override
			public void onSuccess(Profile profile)
			{
				loginContext.success(profile.accessToken());
			}
			
			@Override
			public void onCancel()
			{
				loginContext.error(getCancelError("El usuario ha cancelado el login"));
			}
			
			@Override
			public void onError(BAIdException error)
			{
				loginContext.error(error.toString());
			}
			
			@Override
			public void onChangePass() {
			}
		});
		
		LoginManager.getInstance().registerProfileCallback(this.callbackManager, new BAIdCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean profile)
			{
				profileContext.success(getChangeProfileSuccess());
			}
			
			@Override
			public void onCancel()
			{
				profileContext.error(getCancelError("El usuario ha cancelado la edicion del perfil"));
			}
			
			@Override
			public void onError(BAIdException error)
			{
				profileContext.error(error.toString());
			}
			
			// In the profile flow a password change is reported as success with cause
			// CHANGE_PASSWORD_SUCCESS, not as an error.
			@Override
			public void onChangePass() {
				profileContext.success(getChangePasswordSuccess());
			}
		});
	}
	
	private JSONObject getCancelError(String errorMessage) {
		return this.getError("CANCEL", errorMessage);
	}
	
	/**
	 * Returns true for each of the seven recognized actions and false for any other, which Cordova
	 * reports to JavaScript as an invalid action.
	 */
	@Override
	public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException
	{
		// Se inicia el SDK con la configuracion
		if (action.equals("setEnv"))
		{
			// data must hold a JSON object at index 0; otherwise getJSONObject throws a
			// JSONException out of execute.
			setEnvironment(callbackContext, data.getJSONObject(0));
			return true;
		}
		
		// Se inicia la Activity de login
		if (action.equals("login"))
		{
			this.login(callbackContext);
			return true;
		}
		
		if (action.equals("logout"))
		{
			this.logout(callbackContext);
			return true;
		}
		
		// Se devuelve el accessToken actual
		if (action.equals("getAccessToken"))
		{
			// The token lookup runs on Cordova's thread pool instead of the WebView thread; a null
			// token yields the INVALID_LOGIN error.
			this.cordova.getThreadPool().execute(new Runnable() {
				public void run()
				{
					String accessToken = BaIdAccessToken.getAccessToken();
					if (accessToken != null)
						callbackContext.success(accessToken);
					else
						callbackContext.error(getInvalidLoginError());
				}
			});
			return true;
		}
		
		if (action.equals("getProfile"))
		{
			this.cordova.getThreadPool().execute(new Runnable() {
				public void run()
				{
					// no loguedo
					if (BAIdSdk.getProfile() == null)
					{
						callbackContext.error(getInvalidLoginError());
					}
					else
					{
						JSONObject profile;
						try
						{
							// The profile is rebuilt from the SDK object's toString text; if that
							// text is not valid JSON, the caller gets an UNKNOWN error carrying
							// the parse message.
							profile = new JSONObject(BAIdSdk.getProfile().toString());
							callbackContext.success(profile);
						} catch (JSONException e)
						{
							callbackContext.error(getUnknowError(e.getMessage()));
						}
					}
				}
			});
			return true;
		}
		
		// Se muestra la Activity de Profile modificacion de datos del usuario
		if (action.equals("showProfile"))
		{
			this.showProfile(callbackContext);
			return true;
		}
		
		if (action.equals("isValidToken"))
		{
			this.isValidToken(callbackContext);
			return true;
		}
		
		return false;
	}
	
	private JSONObject getUnknowError(String errorMessage) {
		return this.getError("UNKNOWN", errorMessage);
	}
	
	private JSONObject getChangeProfileSuccess() {
		JSONObject profileSuccesssResponse = null;
		try {
			// The literal is fixed, well-formed JSON, so the catch is not expected to run; if it
			// did, null would be returned.
			profileSuccesssResponse = new JSONObject("{\"cause\":\"CHANGE_PROFILE_SUCCESS\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profileSuccesssResponse;
	}
	
	private JSONObject getChangePasswordSuccess() {
		JSONObject profileSuccesssResponse = null;
		try {
			profileSuccesssResponse = new JSONObject("{\"cause\":\"CHANGE_PASSWORD_SUCCESS\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profileSuccesssResponse;
	}
	
	/**
	 * String.valueOf turns a null cause or message into the text "null" rather than dropping the
	 * key; if put throws, the method returns null.
	 */
	private JSONObject getError(String cause, String errorMessage) {
		JSONObject error = null;
		try
		{
			error = new JSONObject();
			error.put("cause", String.valueOf(cause));
			error.put("message", String.valueOf(errorMessage));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			error = null;
		}
		return error;
	}
	
	private JSONObject getInvalidLoginError() {
		return this.getError("INVALID_LOGIN","El usuario no esta loageado");
	}
	
	private void setEnvironment(CallbackContext callbackContext, JSONObject env)
	{
		try
		{
			String baseUrl = env.getString("base_url");
			String basePath = env.getString("base_path");
			String appToken = env.getString("baid_app_token");
			String googleClientId = env.getString("baid_google_client_id");
			boolean acceptsInvalidCertificates = env.getBoolean("accepts_invalid_certificates");
			
			// base_url and base_path are joined with no separator, e.g. "x" and "/y" give "x/y",
			// so any slash must already be in one of the values.
			BAIdSdk.setEnvironment(baseUrl + basePath, appToken, acceptsInvalidCertificates, googleClientId);
			
			callbackContext.success();
		}
		catch (JSONException e)
		{
			// Any missing or mistyped key, such as a non-boolean accepts_invalid_certificates, is
			// reported with cause SET_ENV_FAILED.
			callbackContext.error(getError("SET_ENV_FAILED", e.getMessage()));
		}
	}
	
	private void login(CallbackContext callbackContext)
	{
		this.loginContext = callbackContext;
		// NO_RESULT with keepCallback holds the JavaScript callback open so the registered login
		// callback can later send success or error on it.
		PluginResult noResultWithCallback = new PluginResult(PluginResult.Status.NO_RESULT);
		noResultWithCallback.setKeepCallback(true);
		this.loginContext.sendPluginResult(noResultWithCallback);
		
		// Routes the result of the SDK activity back to this plugin's onActivityResult.
		this.cordova.setActivityResultCallback(this);
		LoginManager.getInstance().login(cordova.getActivity());
	}
	
	
	private void showProfile(CallbackContext callbackContext)
	{
		this.profileContext = callbackContext;
		PluginResult noResultWithCallback = new PluginResult(PluginResult.Status.NO_RESULT);
		noResultWithCallback.setKeepCallback(true);
		this.profileContext.sendPluginResult(noResultWithCallback);
		
		this.cordova.setActivityResultCallback(this);
		LoginManager.getInstance().profile(cordova.getActivity());
	}
	
	private void isValidToken(final CallbackContext callbackContext)
	{
		// Without a stored token this fails at once with INVALID_LOGIN. Otherwise the SDK checks
		// the token and success is sent with no payload, whatever Boolean it reports.
		if (BaIdAccessToken.getAccessToken() == null)
		{
			callbackContext.error(getInvalidLoginError());
			return;
		}
		
		LoginManager.getInstance().isValidToken(new BAIdCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isValidToken) {
				callbackContext.success();
			}
			
			@Override
			public void onError(BAIdException error) {
				callbackContext.error(error.getMessage());
			}
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onChangePass() {
			}
		});
		
	}
	
	private void logout(final CallbackContext callbackContext)
	{
		// A null profile counts as not logged in; otherwise both the BAId session and the Google
		// sign-in helper are logged out before success.
		this.cordova.getThreadPool().execute(new Runnable() {
			public void run()
			{
				// no loguedo
				if (BAIdSdk.getProfile() == null)
				{
					callbackContext.error(getInvalidLoginError());
				}
				else
				{
					LoginManager.getInstance().logout();
					MyGoogleSignIn.getInstance().logout();
					callbackContext.success();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// This forwarding is the step that turns a finished login or profile activity into the
		// callbacks registered in pluginInitialize.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}
}
