package com.smarthome.erazlsdk;

import static org.junit.Assert.assertEquals;

import com.fenvatro.hfqhw.AppHarness;
import com.mediatek.demo.smartconnection.JniLoader;
import com.peldebex.api2.DeviceApi2;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceManagerJobTest extends AppHarness {
    /**
     * Channel name used by every call in this file, including the hand-written calls in
     * j23HubSetUp.
     */
    private static final String CH = "DeviceManagerPlugin";

    /**
     * Runs before every test so each table row is sent as the logged-in account; this class
     * extends AppHarness directly, so it does not get ChannelTable's login.
     */
    @Before
    public void logInOnce() {
        logIn();
    }

    /** Rows {method, args, path[, field, value]}: the reply must echo that path and that field. */
    private void walk(Object[][] table) {
        for (Object[] row : table) {
            Object reply = call(CH, (String) row[0], row[1]);
            assertEquals(row[0] + " " + reply, row[2], echo(reply).get("path"));
            if (row.length > 3) {
                // assertEquals compares with equals, so the value's type matters as well as its
                // text: an Integer 203 does not match the String "203".
                assertEquals(row[0] + " " + reply, row[4], sent(reply, (String) row[3]));
            }
        }
    }

    @Test
    public void j18DeviceRegistry() {
        // Camel-case argument keys come out as snake-case request fields, for example chipId
        // "c181" becomes chip_id; the old-style add goes to a .php path with upper-case CHIP_ID
        // instead, and appDevDel takes a bare string rather than a map.
        walk(new Object[][]{
                {"qryHomeDevs", null, "/app/homeinfo/qryDev"},
                {"appAddDump", args("chipId", "c181", "devName", "Lamp", "devLocate", "Hall"), "/app/dev/addConfig", "chip_id", "c181"},
                {"appAddDumpForOld", args("chipId", "c182", "devName", "Old", "devLocate", "Attic"), "/wise/v3/new_dev_confirm.php", "CHIP_ID", "c182"},
                {"appDevDel", "d183", "/app/dev/del", "dev_id", "d183"},
                {"updateDevInfo", args("devId", "d184", "data", args("dev_name", "Fan")), "/app/dev/mod", "dev_id", "d184"},
                {"bindHostDevice", args("chipId", "c185", "productCode", "p1", "devName", "Hub", "devLocate", "Den"), "/app/forward/bind", "chip_id", "c185"},
                {"preBindDevice", args("chipId", "c186", "productCode", "p2", "devName", "Plug", "devLocate", "Bed"), "/app/dev/preBind", "chip_id", "c186"},
                {"authBindWish", args("ssid", "Net187"), "/app/authBind", "ssid", "Net187"},
                {"qryProduct", args("language", "en", "productCode", "p188", "productType", "t"), "/app/qryProduct", "product_code", "p188"},
        });
    }

    @Test
    public void j19DeviceControl() {
        // appVoice takes a bare string and the request wraps it as a map under voice_cmd with key
        // original; numbers such as devChannel 2 or start 1700000000 stay integers in the request.
        walk(new Object[][]{
                {"appSendCmd", args("devId", "d191", "data", args("on", 1)), "/app/sendcmd", "dev_id", "d191"},
                {"appSendWiseCmd", args("devId", "w192", "data", args("on", 0)), "/app/sendcmd/wise", "wise_dev_id", "w192"},
                {"appVoice", "lights on", "/app/voice", "voice_cmd", Map.of("original", "lights on")},
                {"multiSwitch", args("devId", "d194", "devChannel", 2, "data", args("name", "L")), "/app/multiSwitch/mod", "dev_channel", 2},
                {"qryMultiSwitch", args("devId", "d195", "channel", 3), "/app/multiSwitch/qry", "dev_channel", 3},
                {"delMultiSwitch", args("devId", "d196", "channel", 4), "/app/multiSwitch/del", "dev_channel", 4},
                {"qryLightMode", args("devId", "d197"), "/app/lightMode/qry", "dev_id", "d197"},
                {"setLightMode", args("id", "m1", "devId", "d198", "name", "Warm", "cmd", "c", "params", args()), "/app/lightMode/mod", "name", "Warm"},
                {"delLightMode", args("id", "m199"), "/app/lightMode/del", "id", "m199"},
                {"qryMeteringPeriods", args("devId", "d19", "timeUnit", "day", "start", 1700000000, "end", 1700086400), "/app/meteringSwitch/qryPeriods", "start_time", 1700000000},
        });
    }

    @Test
    public void j20SubDevicesAndSuperPanel() {
        // The same list object is both the argument and the expected actions value, so the check
        // passes when the request carries a list with equal elements, here the one map k=1.
        List<Object> actions = new ArrayList<>(List.of(args("k", 1)));
        // Types change per call: delSubDev sends devSubId 203 as the string "203" under id, while
        // exportSubDevice keeps subId 204 as the integer 204 under sub_id.
        walk(new Object[][]{
                {"qrySubDev", args("dev_id", "d201"), "/app/subdev/qry", "dev_id", "d201"},
                {"modSubDev", args("devId", "d202", "type", 2, "data", args("name", "S")), "/app/subdev/mod", "dev_id", "d202"},
                {"delSubDev", args("devSubId", 203), "/app/subdev/del", "id", "203"},
                {"exportSubDevice", args("devId", "d20", "subId", 204), "/app/subdev/export", "sub_id", 204},
                {"importSubDevice", args("devId", "d20", "exportId", "e205", "name", "N", "locate", "L"), "/app/subdev/import", "export_id", "e205"},
                {"editSuperPanel", args("devId", "d206", "button", 2, "type", 4, "title", "Panel", "actionList", actions), "/app/superPanel/set", "actions", actions},
                {"qrySuperPanel", args("devId", "d207"), "/app/superPanel/qry", "dev_id", "d207"},
        });
    }

    @Test
    public void j21SmartLock() {
        // delUserForSmartLock sends userId 213 as the integer id 213, but
        // qryRecordForSmartLockByType sends type 215 as the string "215" on the same qryRecord
        // path that the plain record query uses.
        walk(new Object[][]{
                {"addUserForSmartLock", args("devId", "d211", "data", args("name", "Ann")), "/app/smartLock/addUser", "dev_id", "d211"},
                {"qryUserForSmartLock", args("devId", "d212", "data", args()), "/app/smartLock/qryUser", "dev_id", "d212"},
                {"delUserForSmartLock", args("devId", "d21", "userId", 213), "/app/smartLock/delUser", "id", 213},
                {"qryRecordForSmartLock", args("devId", "d214"), "/app/smartLock/qryRecord", "dev_id", "d214"},
                {"qryRecordForSmartLockByType", args("devId", "d21", "type", 215), "/app/smartLock/qryRecord", "type", "215"},
                {"doorLockLearn", args("devId", 216, "subId", 3, "type", 1, "protocolVersion", 2), "/app/ir433/doorlockLearn", "dev_id", 216},
        });
    }

    @Test
    public void j22IrRemotes() {
        // Several calls share a path, /app/ir433/qry or /app/ir433/qryRemote, so the checked field
        // tells the variants apart; rows with only three entries, such as qryIr433DevType with
        // null arguments, check the path alone, and delIr433KeyById turns 2211 into the string
        // "2211".
        walk(new Object[][]{
                {"qryIr433Ac", "r221", "/app/ir433/qryAcFunction", "remote_id", "r221"},
                {"qryIr433Brand", args("device_type", "t222"), "/app/ir433/qryBrand", "device_type", "t222"},
                {"qryIr433DevType", null, "/app/ir433/qryDeviceType"},
                {"qryIr433Keys", args("devId", "d22", "subId", 224), "/app/ir433/qry", "sub_id", "224"},
                {"qryIr433KeysById", "d225", "/app/ir433/qry", "dev_id", "d225"},
                {"qryIr433Remote", args("brand_id", "b226"), "/app/ir433/qryRemote", "brand_id", "b226"},
                {"qryIr433RemoteByName", "Sony", "/app/ir433/qryRemote", "brand", "Sony"},
                {"qryIr433RemoteByType", "tv", "/app/ir433/qryRemote", "device_type", "tv"},
                {"learnIr433Key", args("devId", 22, "subId", 1, "key", "power", "type", 1, "sendNumber", 3, "protocolVersion", 1), "/app/ir433/learn", "key", "power"},
                {"binThenLearn", args("devId", 2210, "subId", 1, "type", 1, "protocolVersion", 1), "/app/ir433/binthenLearn", "dev_id", 2210},
                {"delIr433KeyById", 2211, "/app/ir433/del", "id", "2211"},
                {"codeLibTestV1", args("devId", "g22", "file", "f2212", "cmd", "c1"), "/app/ir433/iRCodeLibTest", "file", "f2212"},
                {"codeLibTestV2", args("devId", "g22", "remoteId", "r2213"), "/app/ir433/iRCodeLibTest", "remote_id", "r2213"},
        });
    }

    @Test
    public void j23HubSetUp() {
        // The whole reply map is compared, so no extra keys are allowed; the productCode "7" in
        // data matches the devType argument.
        assertEquals(Map.of("code", 100000, "data", Map.of("chipId", "7f0000012329", "productCode", "7")),
                call(CH, "configBroadbandMode", args("devType", "7", "timeout", 5)));

        // Passing cmd together with a 20000 ms limit gives a reply whose echo path is "/" and
        // which carries ssid, password and cmd exactly as passed.
        Object page = call(CH, "configHostDeviceSsid", args("ssid", "Home23", "password", "pw23", "cmd", "cfg23"), 20000);
        assertEquals("/", echo(page).get("path"));
        assertEquals(List.of("Home23", "pw23", "cfg23"), List.of(sent(page, "ssid"), sent(page, "password"), sent(page, "cmd")));

        // Without cmd the same method answers with this exact map, code 0 and a version string,
        // rather than an echo.
        assertEquals(Map.of("code", 0, "version", "V5.0"),
                call(CH, "configHostDeviceSsid", args("ssid", "Home23", "password", "pw23")));
        // an Rx operator after it needs the onSubscribe call first
        DeviceApi2.getInstance().startSmartConnection("Home23", "pw23").test().assertNoErrors().assertValueCount(1);
        // After the channel's stopConfigHost answers true, a direct StopSmartConnection call on a
        // new loader must report -1.
        assertEquals(true, call(CH, "stopConfigHost", null));
        assertEquals(-1, new JniLoader().StopSmartConnection());
    }
}
