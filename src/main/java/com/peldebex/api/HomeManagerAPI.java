package com.peldebex.api;

import com.peldebex.device2.HomeFacade;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * 房间管理
 */
public class HomeManagerAPI {

	public interface HomeCallback {
		void onResult(JSONObject result);
		void onError(Throwable error);
	}

	/**
	 * 添加房间
	 * @param room 房间名
	 * @param callback
	 */
	public static void addRoom(String room, HomeCallback callback) {
		HomeFacade.getInstance().addRoom(room, callback);
	}

	/**
	 * 查询房间
	 * @param callback
	 */
	public static void qryRooms(HomeCallback callback){
		HomeFacade.getInstance().qryRooms(callback);
	}


	/**
	 * 删除房间
	 * @param room 房间ID
	 */
	public static void delRoom(int room, HomeCallback callback){
		// Rooms are added by name but deleted by an int room ID.
		HomeFacade.getInstance().delRoom(room, callback);
	}

	/**
	 * 检查升级
	 * @param url
	 * @return 结果
	 */
	public static Observable<String> checkUpgrade(String url) {
		// Unlike the room methods, this returns an Observable and takes no callback. The url is
		// forwarded unchanged.
		return HomeFacade.getInstance().checkUpgrade(url);
	}
}
