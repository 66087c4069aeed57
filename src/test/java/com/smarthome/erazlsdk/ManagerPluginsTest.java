/*
 * Walks each manager plug-in channel through ChannelTable rows; each row gives a call, the path
 * without its leading slash, and the request fields to check. walk adds the slash and also
 * requires reply code 100000. Most tests are such tables, with one table per channel. Two tests
 * check replies by hand: the time window of the missed-message query, and the error maps that
 * failed requests return.
 */
package com.smarthome.erazlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Extending ChannelTable means every test runs logged in as ACCOUNT, which is the mobile that the
 * query rows below expect.
 */
public class ManagerPluginsTest extends ChannelTable {

    @Test
    public void healthAndUserControl() {
        // Most health calls take eventID from the eventId argument, while qryBlood and
        // qryTemperature send fixed ids; user and device ids go out as upper-case USER_ID and
        // DEV_ID.
        walk("HealthManagerPlugin",
                row("userControl", args("eventId", "user.ctl", "params", args("level", "2")),
                        "user_control.php", "eventID", "user.ctl", "level", "2"),
                row("healthUserBind", args("eventId", "bind.dev", "userId", "u1", "devId", "d1"),
                        "health/svc_dev_user_bind.php", "eventID", "bind.dev", "USER_ID", "u1", "DEV_ID", "d1"),
                row("healthQuery", args("eventId", "qry.health", "userId", "u2"),
                        "health/health_query.php", "eventID", "qry.health", "USER_ID", "u2"),
                row("qryBlood", args("userId", "u3"), "health/svc_blood_meter.php", "eventID", "qry.blood", "USER_ID", "u3"),
                row("qryTemperature", args("userId", "u4"), "health/svc_ear_temperature.php", "eventID", "qry.temp", "USER_ID", "u4"));
    }

    @Test
    public void homeAndDeviceVariables() {
        // A bare string argument to qryHomeVar or delHomeVar is sent as the key field.
        walk("VariableManagerPlugin",
                row("setHomeVar", args("key", "k1", "value", "v1"), "app/homevar/set", "key", "k1", "value", "v1"),
                row("qryHomeVar", "k2", "app/homevar/qry", "key", "k2"),
                row("delHomeVar", "k3", "app/homevar/del", "key", "k3"),
                row("setDeviceVar", args("devId", "d1", "key", "k4", "value", "v4"), "app/devvar/set", "dev_id", "d1", "key", "k4", "value", "v4"),
                row("qryDeviceVar", args("devId", "d2", "key", "k5"), "app/devvar/qry", "dev_id", "d2", "key", "k5"),
                row("delDeviceVar", args("devId", "d3", "key", "k6"), "app/devvar/del", "dev_id", "d3", "key", "k6"));
    }

    @Test
    public void rooms() {
        // qryRooms sends the logged-in account as mobile even though its argument is null, and
        // delRoom sends room 7 as the string "7".
        walk("HomeManagerPlugin",
                row("addRoom", "Kitchen", "app/home/room/add", "room_name", "Kitchen"),
                row("qryRooms", null, "app/home/room/qry", "mobile", ACCOUNT),
                row("delRoom", 7, "app/home/room/del", "room_id", "7"));
    }

    @Test
    public void scenes() {
        // Used both as an argument and as the expected scene_script, so the request must carry a
        // list with equal elements.
        Object scripts = Arrays.asList(args("dev_id", "d1"));
        // All edit calls share app/scene/mod. editVoiceForKey splits devId "12:3" into dev_id 12
        // and sub_id 3, both integers, and sends key as cmd, while editTvChannel sends dev_id as
        // the string "12". page 1 goes out as "1".
        walk("SceneManagerPlugin",
                row("qryScenes", args("page", 1), "app/scene/qry", "page", "1"),
                row("qryScenesByType", "2", "app/scene/qry", "scene_type", "2"),
                row("delSceneById", 5, "app/scene/del", "scene_id", "5"),
                row("execScene", 6, "app/scene/exec", "scene_id", "6"),
                row("editSceneById", args("sceneId", "9", "sceneName", "Night", "sceneType", "1", "sceneLogo", "3",
                        "reverse", 1, "scripts", scripts), "app/scene/mod",
                        "scene_id", "9", "scene_name", "Night", "reverse", 1, "scene_script", scripts),
                row("editVoiceForKey", args("name", "Lights on", "devId", "12:3", "key", "k7", "devType", "tv",
                        "cmd", "c1", "protocolVersion", 2), "app/scene/mod",
                        "voice_opt", "Lights on", "cmd", "k7", "dev_id", 12, "sub_id", 3),
                row("editTvChannel", args("channelId", "ch1", "name", "News", "devId", "12:3", "scripts", scripts),
                        "app/scene/mod", "scene_id", "ch1", "scene_name", "News", "dev_id", "12", "scene_script", scripts));
    }

    @Test
    public void events() {
        Object trigger = Arrays.asList(args("dev_id", "d1"));
        // The event map and trigger list are checked whole, delEventById keeps event_id 4 as an
        // integer, and qryEvents sends the logged-in account.
        walk("EventManagerPlugin",
                row("editEvent", args("event", args("name", "e1"), "trigger", trigger, "condition", Collections.emptyList(),
                        "breaker", Collections.emptyList()), "app/event/v2/mod", "event", args("name", "e1"), "trigger", trigger),
                row("qryEvents", null, "app/event/v2/qry", "mobile", ACCOUNT),
                row("delEventById", 4, "app/event/v2/del", "event_id", 4));
    }

    @Test
    public void relationsAndSceneButtons() {
        // getSceneButton has no field pairs, so only its json path and the success code are
        // checked.
        walk("RelationManagerPlugin",
                row("qryRelation", null, "app/sceneButton/qry", "mobile", ACCOUNT),
                row("qryRelationDev", null, "app/dump/relation/qry", "mobile", ACCOUNT),
                row("delRelationDev", args("devId", "d1", "channel", "1"), "app/dump/relation/del", "dev_id", "d1", "channel", "1"),
                row("setRelationDev", args("devId", "d2", "channel", "2", "sceneId", "s2", "sceneName", "Away"),
                        "app/dump/relation/mod", "dev_id", "d2", "channel", "2", "uc_scene_id", "s2", "uc_scene_name", "Away"),
                row("setSceneButton", args("button", "b1"), "app/sceneButton/set", "button", "b1"),
                row("getSceneButton", null, "irc_data/scene_button.json"));
    }

    @Test
    public void missedMessagesOfTheLastDay() throws Exception {
        Object reply = call("MsgRepositoryPlugin", "qryMissingMsg", null);
        assertEquals("/mobile_query.php", echo(reply).get("path"));
        assertEquals("query.msg", sent(reply, "eventID"));
        // MSG_TIME is read with pattern yyyyMMddHHmmssSSS in the default time zone, so this check
        // holds only if the plug-in formats the time in that same zone.
        long since = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse((String) sent(reply, "MSG_TIME")).getTime();
        // The message time must be 24 hours before now, give or take 60000 ms; for a test run at
        // 12:00:00 any time from 11:59:00 to 12:01:00 the previous day passes.
        assertEquals(System.currentTimeMillis() - 24 * 60 * 60 * 1000L, since, 60000);
    }

    @Test
    public void family() {
        // Paths, event ids and field case vary between calls: addFamilyMember sends age 1990 as
        // the integer birth_year, queryMobileStatus puts destMobile under list_data, and only the
        // listed fields of each request are checked.
        walk("FamilyRepositoryPlugin",
                row("qryFamilyInfo", null, "app/v2/svc_user_control.php", "eventID", "qry.home", "MOBILE", ACCOUNT),
                row("addFamilyMember", args("name", "Bo", "sign", "hi", "gender", 1, "height", 170, "age", 1990),
                        "user_control.php", "eventID", "home_info.add_member", "user_name", "Bo", "height", 170, "birth_year", 1990),
                row("inviteFamilyMember", args("name", "Cy", "mobile", "13900000008"),
                        "app/v2/svc_user_invite.php", "eventID", "user.invite", "user_name", "Cy", "mobile", "13900000008"),
                row("deleteFamilyMember", args("delUserId", "u5", "delUserMobile", "13900000009"),
                        "user_control.php", "eventID", "home_user.del", "USER_ID", "u5", "USER_MOBILE", "13900000009"),
                row("assignFamilyAdmin", args("newAdminMobile", "13900000010"),
                        "app/v2/svc_user_control.php", "eventID", "set.admin", "NEW_ADMIN", "13900000010"),
                row("adminQuitFamily", args("newAdminMobile", "13900000011"),
                        "user_control.php", "eventID", "home_admin.exit", "NEW_ADMIN", "13900000011"),
                row("modifyFamilyInfo", args("familyName", "Home", "familySign", "Sweet"),
                        "user_control.php", "eventID", "home_info.modify", "home_name", "Home", "home_sign", "Sweet"),
                row("normalMemberQuitHome", args("mobile", "13900000012"),
                        "user_control.php", "eventID", "home_user.exit", "MOBILE", "13900000012"),
                row("agreeFriendHomeInvite", args("destHomeId", "h1", "destMobile", "13900000013", "msgId", "m1"),
                        "user_control.php", "eventID", "add_friend.agree", "dest_home_id", "h1", "dest_mobile", "13900000013", "msg_id", "m1"),
                row("refuseFriendHomeInvite", args("destHomeId", "h2", "destMobile", "13900000014", "msgId", "m2"),
                        "user_control.php", "eventID", "add_friend.refuse", "dest_home_id", "h2", "msg_id", "m2"),
                row("queryMobileStatus", args("destMobile", "13900000015"),
                        "sync_user_status.php", "eventID", "sync.user.status", "list_data", "13900000015"),
                row("inviteToFamilyConfirm", args("msgId", "m3", "adminMobile", "13900000016"),
                        "app/v2/svc_user_invite.php", "eventID", "reg_user.join", "msg_id", "m3", "new_admin", "13900000016"),
                row("modifyUserInfo", args("userId", "u6", "mobile", "13900000017", "name", "Di", "sign", "yo",
                        "gender", "1", "height", "170", "birthYear", "1990"),
                        "user_control.php", "eventID", "home_user.modify", "user_id", "u6", "name", "Di", "height", "170"));
    }

    @Test
    public void failedRequestsAnswerWithAnErrorMap() {
        // Without a mobile, resetUserPwd answers code -1 and a msg that mentions MOBILE.
        Map<?, ?> user = (Map<?, ?>) call("UserManagerPlugin", "resetUserPwd", args("code", "1", "password", "pw"));
        assertEquals(-1, user.get("code"));
        assertTrue(String.valueOf(user.get("msg")).contains("MOBILE"));
        // Without an eventId the health error map uses ret -1 and no code key, unlike the user map
        // above.
        Map<?, ?> health = (Map<?, ?>) call("HealthManagerPlugin", "healthQuery", args("userId", "u1"));
        assertEquals(-1, health.get("ret"));
        assertFalse(health.containsKey("code"));
        assertTrue(String.valueOf(health.get("msg")).contains("eventID"));
        // Counts scene requests before the call; a devId without a colon must get code -1 and
        // leave the count unchanged, so no request is sent for it.
        int scenes = requestsTo("/app/scene/mod");
        Map<?, ?> key = (Map<?, ?>) call("SceneManagerPlugin", "editVoiceForKey", args("name", "Lights on", "devId", "12",
                "key", "k7", "devType", "tv", "cmd", "c1", "protocolVersion", 2));
        assertEquals(-1, key.get("code"));
        assertEquals(scenes, requestsTo("/app/scene/mod"));
    }
}
