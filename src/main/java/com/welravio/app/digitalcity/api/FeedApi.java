/*
 * Builds the request pieces for the feed endpoints: URL strings with placeholders filled in, and
 * JSON bodies made by serialising a PostParamBean with Gson. The list and detail builders branch
 * on Constants.CUR_DEBUG_MODE. In SERVER mode the URL is used as given, or has a media file name
 * appended, and the body carries the query. In PATH mode the parameters are substituted into
 * placeholders in the URL and no body is made. The send, delete, add and feedback builders have no
 * such branch and build a body in every mode, each tagged with terminal "android" and a mode
 * string naming the action.
 */
package com.welravio.app.digitalcity.api;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.bean.PostParamBean;

public class FeedApi {
	/**
	 * Returns the launcher body only in SERVER mode; in any other mode it returns null, and
	 * Provider.get then sends a GET with no json parameter.
	 */
	public static String getLauncherJsonValue() {
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			PostParamBean pb = new PostParamBean();
			pb.setTerminal("android");
			pb.setMode("launcher");		
			Gson gson = new Gson();
			jsonValue = gson.toJson(pb);
			
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * In PATH mode the URL is a template, so "img/<imageName>" with "a.png" gives "img/a.png", and
	 * every occurrence of the placeholder is replaced. Modes other than SERVER and PATH return
	 * null.
	 */
	public static String getImageUrl(String url,String imageName){
		String path = null;
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			// Appends the file name to the base, e.g. "base/" + "a.png" gives "base/a.png".
			// A null base gives the text "null" instead of throwing.
			path = url + imageName;
			break;
		case Constants.PATH:
			path = url.replace("<imageName>", imageName);
			break;
		}
		return path;
		
	}
	
	/**
	 * Follows the same rules as getImageUrl, and the PATH template uses the <imageName>
	 * placeholder for the video name too.
	 */
	public static String getVideoUrl(String url,String videoName){
		String path = null;
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			path = url + videoName;
			break;
		case Constants.PATH:
			path = url.replace("<imageName>", videoName);
			break;
		}
		return path;
		
	}
	

	/**
	 * SERVER mode returns url unchanged, leaving the menu id to the body built by
	 * getCategoryJsonValue; PATH mode fills <menuId>; any other mode gives null.
	 */
	public static String getCategoryUrl(String url,String menuId){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:			
			break;
		case Constants.PATH:
			// String.replace throws NullPointerException if menuId is null, and the same holds for
			// every placeholder substitution in this class.
			url = url.replace("<menuId>", menuId);
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * Puts the menu id in the bean's id field, not its menuId field; returns null outside SERVER
	 * mode.
	 */
	public static String getCategoryJsonValue(String menuId){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("category");
			bp.setId(menuId);		
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;
		
	}
	
	/**
	 * PATH mode fills both placeholders, so "list/<categoryId>/<pagenum>" with "7" and 2 gives
	 * "list/7/2".
	 */
	public static String getContentUrl(String url,String categoryId,int pagenum){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			break;
		case Constants.PATH:
			url = url.replace("<categoryId>", categoryId);
			url = url.replace("<pagenum>", pagenum+"");
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * The page size is fixed at "20", and the page number is sent as its decimal string, so 3
	 * becomes "3"; the other paged bodies below use the same size.
	 */
	public static String getContentJsonValue(String menuId,String catetoryId,int pagenum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("content");
			bp.setMenuId(menuId);
			bp.setCategoryId(catetoryId);
			bp.setPageSize("20");
			bp.setCurrentPage(pagenum+"");
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * lon and lat are passed through as strings with no range check, and the extra filter fields
	 * come in as raw JSON text.
	 */
	public static String getContentFilterJsonValue(String menuId,String lon,String lat,String condition,int pageNO){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("filtercontent");
			bp.setMenuId(menuId);
			bp.setPageSize("20");
			bp.setCurrentPage(pageNO+"");
			bp.setLat(lat);
			bp.setLon(lon);
			jsonValue = gson.toJson(bp);
			// splice the raw filter fields in just before the closing brace
			StringBuilder jsonSb = new StringBuilder(jsonValue);
			// condition must be JSON member text without surrounding braces, so "type":"2" turns
			// {"mode":"x"} into {"mode":"x","type":"2"}; this relies on the Gson object output
			// ending in "}".
			jsonSb.insert(jsonValue.length()-1, ","+condition);
			jsonValue = jsonSb.toString();
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * Returns a paged search body carrying the title text; it is null outside SERVER mode.
	 */
	public static String getSearchContentJsonValue(String menuId,String title,int pagenum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("search");
			bp.setMenuId(menuId);
			bp.setTitle(title);
			bp.setPageSize("20");
			bp.setCurrentPage(pagenum+"");
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * PATH mode fills <contentId>; SERVER mode leaves the id to getSummaryJsonValue; any other
	 * mode returns null.
	 */
	public static String getSummaryUrl(String url,String contentId){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
		
			break;
		case Constants.PATH:
			url = url.replace("<contentId>", contentId);
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * Here id is the single item to summarise, sent together with its menu id.
	 */
	public static String getSummaryJsonValue(String menuId,String id){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("summary");
			bp.setMenuId(menuId);
			bp.setId(id);					
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	/**
	 * PATH mode puts contentId into the <categoryId> placeholder, the same slot getContentUrl
	 * fills with a category id, along with the page number.
	 */
	public static String getFollowUrl(String url,String contentId,int pagenum){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			
			break;
		case Constants.PATH:
			url = url.replace("<categoryId>", contentId);
			url = url.replace("<pagenum>", pagenum+"");
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * Returns a paged body listing the follow entries of item Id.
	 */
	public static String getFollowJsonValue(String menuId,String Id,int pageNum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("follow");
			bp.setMenuId(menuId);
			bp.setId(Id);
			bp.setPageSize("20");
			bp.setCurrentPage(pageNum+"");					
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * Uses the same template slots as getFollowUrl, with contentId placed in <categoryId>.
	 */
	public static String getMyFollowUrl(String url,String contentId,int pagenum){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			
			break;
		case Constants.PATH:
			url = url.replace("<categoryId>", contentId);
			url = url.replace("<pagenum>", pagenum+"");
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * Returns a paged body keyed by member id rather than item id.
	 */
	public static String getMyFollowJsonValue(String menuId,String memberId,int pageNum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("myfollows");
			bp.setMenuId(menuId);
			bp.setMemberId(memberId);
			bp.setPageSize("20");
			bp.setCurrentPage(pageNum+"");					
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * PATH mode puts memberId into the <categoryId> placeholder.
	 */
	public static String getMyFavoriteUrl(String url,String memberId,int pagenum){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			
			break;
		case Constants.PATH:
			url = url.replace("<categoryId>", memberId);
			url = url.replace("<pagenum>", pagenum+"");
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	public static String getMyFavoriteJsonValue(String menuId,String memberId,int pageNum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("myfavorites");
			bp.setMenuId(menuId);
			bp.setMemberId(memberId);
			bp.setPageSize("20");
			bp.setCurrentPage(pageNum+"");					
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	
	/**
	 * PATH mode puts memberId into <categoryId>, as getMyFavoriteUrl does.
	 */
	public static String getMyMomentsUrl(String url,String memberId,int pagenum){
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			break;
		case Constants.PATH:
			url = url.replace("<categoryId>", memberId);
			url = url.replace("<pagenum>", pagenum+"");
			break;
		default:
			url = null;
			break;
		}
		return url;
	}
	
	/**
	 * Sets only the member id and the paging fields on the bean, together with terminal and mode.
	 */
	public static String getMyMomentsJsonValue(String menuId,String memberId,int pageNum){
		String jsonValue = null;		
		switch (Constants.CUR_DEBUG_MODE) {
		case Constants.SERVER:
			Gson gson = new Gson();
			PostParamBean bp = new PostParamBean();
			bp.setTerminal("android");
			bp.setMode("mymoments");
			bp.setMemberId(memberId);
			bp.setPageSize("20");
			bp.setCurrentPage(pageNum+"");					
			jsonValue = gson.toJson(bp);
			break;
		}
		return jsonValue;		
	}
	/**
	 * favorited true builds a "sendfavorites" body that carries the member id; false builds
	 * "deletefavorites" without it, the same body getdeleteFavoritJsonValue produces.
	 */
	public static String getSendFavoriteJsonValue(String menuId,String id,String memeberId,boolean favorited){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");
		if(favorited){
			bp.setMode("sendfavorites");
			bp.setMemberId(memeberId);
		}		
		else{
			bp.setMode("deletefavorites");
		}
		bp.setMenuId(menuId);
		bp.setId(id);						
		return gson.toJson(bp);
	}
	
	/**
	 * star is set only when non-null, so callers may pass null to send a follow without a rating.
	 */
	public static String getSendFollowJsonValue(String menuId,String id,String memeberId,String content,String star){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("sendfollow");	
		bp.setMenuId(menuId);
		bp.setId(id);	
		bp.setMemberId(memeberId);
		bp.setContent(content);
		if(star!=null) bp.setStar(star);
		return gson.toJson(bp);
	}
	
	public static String getSendVoteJsonValue(String id,String memeberId,String content){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("sendvote");	
		bp.setId(id);		
		bp.setMemberId(memeberId);	
		bp.setContent(content);
		return gson.toJson(bp);
	}
	
	/**
	 * The menuId argument is stored in the bean's categoryId field, and Gson writes the imgUrls
	 * array as a JSON array.
	 */
	public static String getAddPostJsonValue(String menuId,String memeberId,String content,String[] imgUrls){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("addmoments");	
		bp.setCategoryId(menuId);		
		bp.setMemberId(memeberId);	
		bp.setContent(content);
		bp.setImages(imgUrls);
		return gson.toJson(bp);
	}
	
	/**
	 * Uses the same "sendfollow" mode as getSendFollowJsonValue, but carries a parent id, set only
	 * when non-null, instead of a star.
	 */
	public static String getSendPostFollowJsonValue(String menuId,String id,String memeberId,String parentId,String content){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("sendfollow");	
		bp.setMenuId(menuId);
		bp.setId(id);	
		bp.setMemberId(memeberId);
		if(parentId != null) bp.setMemberParentId(parentId);
		bp.setContent(content);
		return gson.toJson(bp);
	}
	
	/**
	 * Returns a like body holding only the item id and the member id.
	 */
	public static String getSendPostLikeJsonValue(String id,String memberId){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("sendlike");	
		bp.setId(id);	
		bp.setMemberId(memberId);
		return gson.toJson(bp);
	}
	
	/**
	 * Identifies the post by id alone, with no menu or member id.
	 */
	public static String getdeletePostJsonValue(String id){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("deletemoments");	
		bp.setId(id);	
		return gson.toJson(bp);
	}
	
	public static String getdeleteFollowJsonValue(String menuId,String id){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("deletefollow");	
		bp.setMenuId(menuId);
		bp.setId(id);	
		return gson.toJson(bp);
	}
	
	/**
	 * Gives the same body as getSendFavoriteJsonValue with favorited false.
	 */
	public static String getdeleteFavoritJsonValue(String menuId,String id){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("deletefavorites");	
		bp.setMenuId(menuId);
		bp.setId(id);	
		return gson.toJson(bp);
	}
	
	/**
	 * Returns a feedback body holding the sender's name, message text and email.
	 */
	public static String getFeedBackJsonValue(String name,String contents,String email){
		Gson gson = new Gson();
		PostParamBean bp = new PostParamBean();
		bp.setTerminal("android");		
		bp.setMode("feedback");	
		bp.setName(name);
		bp.setContent(contents);	
		bp.setEmail(email);
		return gson.toJson(bp);
	}
	
}
