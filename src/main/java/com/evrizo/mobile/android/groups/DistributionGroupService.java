/*
 * Talks to the server's ACD attendant group API and keeps a local JSON cache of the group list.
 * fetchGroups downloads the list synchronously, replaces the cached file and parses it. loadGroups
 * and hasGroups read only that cached file. requestGroup, login and logout each run one HTTP call
 * on an AsyncTask and report to a callback from onPostExecute. All four network paths build their
 * URLs through buildGroupsUri or buildAgentsUri, which return null when required settings are
 * empty. The network paths treat that null as a failure rather than throwing.
 */
package com.evrizo.mobile.android.groups;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.CacheStorage;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A lazily created singleton that reads the server, domain, user and ticket from Preferences
 * each time it builds a URL.
 */
public class DistributionGroupService {

	
	/**
	 * Used by login and logout. onSuccess gets the response body for login but an empty string for
	 * logout.
	 */
	public interface ResultCallback2{
		
		void onSuccess(String result);
		
		void onFailure();
	}
	
	
	/**
	 * Used by requestGroup: success carries the parsed group, while failure covers missing
	 * settings, network errors, non-200 status and unparsable JSON.
	 */
	public interface GroupCallback {
		
		void onSuccess(DistributionGroup group);
		
		void onFailure();
	}
	
	
	private String TAG=DistributionGroupService.class.getSimpleName();
	
	private final String basePath="api/user/acd-attendant-group/";
	
	private final String logoutAction="logout";
	
	private final String loginAction="login";
	
	
	/**
	 * Created on the first getInstance call and reused afterwards; the service keeps no other
	 * mutable state.
	 */
	private static DistributionGroupService instance=null;
	
	private DistributionGroupService(){}
	
	public static DistributionGroupService getInstance(){
		if(instance==null){
			instance=new DistributionGroupService();
		}
		return instance;
	}
	

	/**
	 * Returns true for any non-null parsed list, including an empty one; false when the cache file
	 * is empty or absent or its JSON fails to parse.
	 */
	public boolean hasGroups(Context context){
		List<DistributionGroup> groups=loadGroups(context);
		if(groups!=null){
			return true;
		}else{
			return false;
		}		
	}
	
	
	/**
	 * Reads only the cached "dist_groups.json" written by fetchGroups and does no network access,
	 * so it returns null until a fetch has succeeded.
	 */
	public List<DistributionGroup> loadGroups(Context context){
		String jsonData=CacheStorage.getInstance(context).readFile("dist_groups.json");
		List<DistributionGroup> groups=parseGroups(jsonData);
		return groups;
	}
	
	
	/**
	 * Empty or null input yields null without parsing. A JSONException is printed and also yields
	 * null, so callers must check for null.
	 */
	private List<DistributionGroup> parseGroups(String data) {
		List<DistributionGroup> result=null;		
		if(!TextUtils.isEmpty(data)){
			GroupJsonParser parser=new GroupJsonParser();
			try {
				result=parser.parseGroups(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Blocking network call, so it must not run on the main thread. It returns an empty list when
	 * settings are missing, the status is not 200 or an IOException occurs, but null if a 200 body
	 * fails to parse.
	 */
	public List<DistributionGroup> fetchGroups(Context context,Boolean distributionOnly){
		Uri url=buildGroupsUri("","",distributionOnly);
		List<DistributionGroup> result=new ArrayList<DistributionGroup>();
		if(url!=null){
			try {
				HttpResponse response=HttpClient.getInstance().get(url.toString());
				if(response.getStatusCode()==200){
					String jsonData=response.readBody();
					
					// The cache is replaced before parsing, so a body that fails to parse is still
					// stored and loadGroups will later return null for it.
					CacheStorage.getInstance(context).deleteFile("dist_groups.json");
					CacheStorage.getInstance(context).writeFile("dist_groups.json", jsonData);
					
					result=parseGroups(jsonData);
				}		
			} catch (IOException e) {
				// network failure leaves the result empty
			}
		}
		return result;
	}
	

	/**
	 * Runs the request off the main thread and calls the callback from onPostExecute. An empty
	 * groupId makes buildGroupsUri produce the list path instead of a single group path.
	 */
	public void requestGroup(final String groupId,final String acdServer,final Boolean distributionOnly,final GroupCallback callback) {
		AsyncTask<Void, Void, String> theTask=new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return fetch(params);
			}

			@Override
			protected void onPostExecute(String result) {
				deliver(result);
			}

			protected String fetch(Void... params) {
				Uri url=buildGroupsUri(groupId,acdServer,distributionOnly);
				String result=null;
				if(url!=null){
					try {
						HttpResponse response=HttpClient.getInstance().get(url.toString());
						// Any status other than 200 leaves result null, which deliver turns into
						// onFailure.
						if(response.getStatusCode()==200){
							result=response.readBody();
						}
					} catch (IOException e) {
						// network failure is reported as a null result
					}
				}				
				return result;
			}

			protected void deliver(String result) {
				if(result!=null){
					// Starts as a blank group, so an empty 200 body still reaches
					// onSuccess with a non-null group.
					DistributionGroup group=new DistributionGroup();					
					if(!TextUtils.isEmpty(result)){
						GroupJsonParser parser=new GroupJsonParser();
						try {
							group=parser.parseGroup(result);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFailure();
							return;
						}
					}
					callback.onSuccess(group);				
				} else{
					callback.onFailure();
				}	
			}
		} ;
		theTask.execute();
	}

	/**
	 * Builds a path such as "api/user/acd-attendant-group/d/u/7/s/" for domain d, user u, group 7
	 * and ACD server s with federated queues on. It then adds query t=ticket, jsonver=2 and, when
	 * distributionOnly is true, ignoreAgents=true.
	 */
	private Uri buildGroupsUri(String theGroupId,String acdServerId,Boolean distributionOnly){
		String serverUrl=Preferences.getInstance().getString(SettingKey.ServerAddress, "");
		String userDomain=Preferences.getInstance().getString(SettingKey.UserDomain, "");
		String userName=Preferences.getInstance().getString(SettingKey.UserName, "");
		String ticket=Preferences.getInstance().getString(SettingKey.Ticket, "");
		
		// Returns null when domain, server address or ticket is empty; every caller checks for
		// null before making a request.
		if(TextUtils.isEmpty(userDomain) || TextUtils.isEmpty(serverUrl)||TextUtils.isEmpty(ticket)) return null;
		
		StringBuilder builder = new StringBuilder(basePath);
		builder.append(userDomain);
		builder.append("/");
		builder.append(userName);
		builder.append("/");
		
		// The ACD server segment is only added when a group id is given and the federated queues
		// setting is on.
		if(!TextUtils.isEmpty(theGroupId)){
			builder.append(theGroupId);
			builder.append("/");
			if(Preferences.getInstance().getBoolean(SettingKey.FeaturefederatedQueues, false)){
				builder.append(acdServerId);
				builder.append("/");
			}
		}
				
		Uri.Builder urlBuilder = Uri.parse(serverUrl).buildUpon();
		// appendEncodedPath does not escape, so the domain, user and ids must already be valid
		// path text; the query values below are escaped by appendQueryParameter.
		urlBuilder.appendEncodedPath(builder.toString());
		urlBuilder.appendQueryParameter("t", ticket);
		urlBuilder.appendQueryParameter("jsonver", "2");
		
		// Unboxes distributionOnly, and when it is false the ignoreAgents parameter is omitted
		// entirely rather than sent as false.
		if(distributionOnly){
			
			urlBuilder.appendQueryParameter("ignoreAgents", distributionOnly.toString());
		}
		
		return urlBuilder.build();
	}
	
	
	/**
	 * Posts the login action for the given group and agent number off the main thread. The
	 * callback gets the 200 body, or onFailure on missing settings, network error or any other
	 * status.
	 */
	public void login(final String theGroupId,final String acdServerId,final String pppiNumber,final ResultCallback2 callback){
		AsyncTask<Void, Void, String> theTask=new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return fetch(params);
			}

			@Override
			protected void onPostExecute(String result) {
				deliver(result);
			}
			
			protected String fetch(Void... params) {
				Uri urlBuilder=buildAgentsUri(loginAction,theGroupId,acdServerId,pppiNumber);
				if(urlBuilder==null){
					return null;
				}
				String url=urlBuilder.toString();
				String jsondata=null;
				try {
					// The post sends no body or extra headers; the action itself is carried in the
					// URL query.
					HttpResponse response=HttpClient.getInstance().post(url, null,null);
					if(response.getStatusCode()==200){
						jsondata=response.readBody();
					}
				} catch (IOException e) {
					// network failure is reported as a null result
				}
				return jsondata;				
			}
			
			protected void deliver(String result) {
				if(result!=null){
					callback.onSuccess(result);
				}else{
					callback.onFailure();
				}
			}
		} ;
		theTask.execute();
	}
	

	
	/**
	 * Same flow as login but with the logout action; success does not read the response body.
	 */
	public void logout(final String theGroupId,final String acdServerId,final String pppiNumber,final ResultCallback2 callback){
		AsyncTask<Void, Void, String> theTask=new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				return fetch(params);
			}

			@Override
			protected void onPostExecute(String result) {
				deliver(result);
			}
			
			protected String fetch(Void... params) {
				Uri urlBuilder=buildAgentsUri(logoutAction,theGroupId,acdServerId,pppiNumber);
				if(urlBuilder==null){
					return null;
				}
				String url=urlBuilder.toString();
				String jsondata=null;
				try {
					HttpResponse response=HttpClient.getInstance().post(url, null, null);
					if(response.getStatusCode()==200){
						// A 200 maps to an empty string instead of null, so deliver still calls
						// onSuccess.
						jsondata="";
					}
				} catch (IOException e) {
					// network failure is reported as a null result
				}
				return jsondata;				
			}
			
			protected void deliver(String result) {
				if(result!=null){
					callback.onSuccess(result);
				}else{
					callback.onFailure();
				}
			}
		};
		theTask.execute();
	}
	


	/**
	 * Unlike buildGroupsUri, the group id segment is always appended. The path ends with
	 * "agents/<pppiNumber>", and the query carries action before t; for example,
	 * action=login&t=ticket.
	 */
	private Uri buildAgentsUri(String theAction,String groupId,String acdServerId,String pppiNumber){
		String serverUrl=Preferences.getInstance().getString(SettingKey.ServerAddress, "");
		String userDomain=Preferences.getInstance().getString(SettingKey.UserDomain, "");
		String userName=Preferences.getInstance().getString(SettingKey.UserName, "");
		String ticket=Preferences.getInstance().getString(SettingKey.Ticket, "");
		
		if(TextUtils.isEmpty(userDomain) || TextUtils.isEmpty(serverUrl)||TextUtils.isEmpty(ticket)) return null;
		
		StringBuilder builder = new StringBuilder(basePath);//"api/user/acd-attendant-group/"
		builder.append(userDomain);
		builder.append("/");
		builder.append(userName);
		builder.append("/");
		
		builder.append(groupId);
		builder.append("/");
		if(Preferences.getInstance().getBoolean(SettingKey.FeaturefederatedQueues, false)){
			builder.append(acdServerId);
			builder.append("/");
		}
		
		// pppiNumber is appended without encoding, so it is placed as given in the final path
		// segment.
		builder.append("agents").
		append("/").
		append(pppiNumber);
				
		Uri.Builder urlBuilder = Uri.parse(serverUrl).buildUpon();
		urlBuilder.appendEncodedPath(builder.toString());
		urlBuilder.appendQueryParameter("action", theAction);
		urlBuilder.appendQueryParameter("t", ticket);
		
		return urlBuilder.build();
	}


	
}
