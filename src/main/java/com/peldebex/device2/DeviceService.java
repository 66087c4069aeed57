/*
 * Turns device-management requests into callback-style calls. Most public methods take an
 * Observable<String> from DeviceApi2 and run it on the io scheduler. Each emitted string is parsed
 * as a JSON object on the main thread and handed to a DeviceManagerApi.DeviceCallback.
 * startDeviceProvisioning instead drives a local DeviceSearcher and turns its listener events into
 * JSON results. The methods near the end return DeviceCommandApi Observables for the caller to
 * subscribe to. The only shared state is the lazily created singleton, and each callback method
 * builds its own anonymous Observer, so calls need no particular order and concurrent requests can
 * finish in any order.
 */
package com.peldebex.device2;

import android.content.Context;

import com.peldebex.api.DeviceManagerApi;
import com.peldebex.api2.DeviceApi2;
import com.peldebex.api2.DeviceCommandApi;
import com.peldebex.discovery.DeviceSearcher;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin front over DeviceApi2, DeviceCommandApi and DeviceSearcher. Most methods start a request on
 * the io scheduler and deliver the outcome to a DeviceManagerApi.DeviceCallback on the Android
 * main thread. There are two ways failure is reported. loadDeviceList and appDevDel report
 * it through onResult with code -1. Every other callback method reports it through onError. A null
 * callback is accepted everywhere: the request is still sent and its outcome is dropped.
 */
public class DeviceService {
    /**
     * Written inside the synchronized block but read without a lock in getInstance. Being volatile
     * means a thread that sees a non-null value also sees a fully constructed object.
     */
    private static volatile DeviceService instance;

    /**
     * Uses double-checked lazy creation. The first test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from building two
     * objects. Example: threads A and B both pass the outer check; A takes the lock and assigns
     * the field; B then takes the lock, sees non-null and returns A's object.
     */
    public static DeviceService getInstance() {
        if (instance == null) {
            synchronized (DeviceService.class) {
                if (instance == null) {
                    instance = new DeviceService();
                }
            }
        }
        // Every caller gets the same object. DeviceService holds no per-request fields, so sharing
        // it carries no request state from one call to the next.
        return instance;
    }

    /**
     * Fetches the full list through queryHomeDevices. Both outcomes reach onResult here: a failed request
     * arrives as a code -1 object with a fixed message. Callers must read the code field, because
     * onError is never called from this method.
     */
    public void loadDeviceList(DeviceManagerApi.DeviceCallback deviceCallback) {
        // queryHomeDevices() itself is called on the caller's thread when this method runs. Only
        // the subscription and the work inside the Observable move to io, and observeOn moves
        // every Observer callback below to the main thread, so the DeviceCallback may touch views
        // but must not block.
        DeviceApi2.getInstance()
                .queryHomeDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // The Disposable is not kept, so nothing in this class can cancel the request
                    // once it has started.
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        // onNext only forwards. The parse and the null handling live in
                        // notifyCallback, which appDevDel shares.
                        handleResponse(result);
                    }

                    // Declared public, unlike the private copies in the other Observers. It is a
                    // member of an anonymous class, so it cannot be called by name from outside
                    // this expression, and the modifier changes nothing for callers.
                    public void handleResponse(String result) {
                        // A non-null result always takes notifyCallback's parse branch. A body
                        // that is not a JSON object therefore ends in onError even in this method,
                        // whose request failures go to onResult instead.
                        notifyCallback(deviceCallback, result);
                    }

                    // Under the RxJava Observer contract onError is terminal and arrives at most
                    // once, after any onNext calls. The Throwable is not passed on; only the fixed
                    // code -1 object reaches the caller.
                    @Override
                    public void onError(Throwable e) {
                        // Passing null is what selects the failure branch in notifyCallback.
                        // Because the cause is dropped, the caller cannot tell one failure cause
                        // from another.
                        notifyCallback(deviceCallback, null);
                    }

                    // onComplete does nothing. A request that completes without emitting leaves
                    // the callback never called at all.
                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Passes deviceId to deleteDevice. It uses the same reporting as loadDeviceList: a failed
     * request becomes the code -1 result with the same fixed message, not an onError call.
     */
    public void appDevDel(String deviceId, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Uses the same io-to-main handoff as loadDeviceList. deviceId is passed to deleteDevice
        // as given, with no null or format check.
        DeviceApi2.getInstance()
                .deleteDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        // Reuses notifyCallback, so a failed delete reports the same msg text as a
                        // failed list query. Callers cannot tell the two failures apart by msg
                        // alone.
                        notifyCallback(deviceCallback, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyCallback(deviceCallback, null);
                    }

                    // As in loadDeviceList, a request that completes without emitting never
                    // invokes the callback.
                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Sends address and name to sendWiseCommand in that order. This is the reporting rule shared by
     * the remaining callback methods. A response that parses as a JSON object goes to onResult. A
     * response that does not parse goes to onError with the JSONException. A failed request goes
     * to onError with its Throwable.
     */
    public void appSendWiseCmd(String address, String name, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Both arguments are Strings. Swapping address and name at a call site compiles but sends
        // a different request.
        DeviceApi2.getInstance()
                .sendWiseCommand(address, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        // Emissions arrive here on the main thread because of observeOn above, so
                        // handleResponse and the callback both run there.
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        // The null check comes before the parse. With no callback the response
                        // string is never parsed, so no JSONException can arise.
                        if (deviceCallback != null) {
                            try {
                                // new JSONObject(String) requires the text to be a JSON object at
                                // top level. Example: {"code":0} reaches onResult, while [1,2] or
                                // a bare number throws JSONException and goes to onError instead.
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                // The parse error is passed on as is. onError can therefore
                                // receive a JSONException from here or the request's own Throwable
                                // from onError below, and instanceof is how a caller tells them
                                // apart.
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Throwable reaches the caller unchanged, unlike loadDeviceList and
                        // appDevDel, which drop it.
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    // Completion is not reported. A caller learns that the request is over only
                    // from onResult or onError, and gets neither if the stream completes empty.
                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceName and brand go to sendCommand in that order. Reporting follows appSendWiseCmd.
     */
    public void appSendCmd(String deviceName, String brand, DeviceManagerApi.DeviceCallback deviceCallback) {
        // deviceName is passed first and brand second, and the request runs on io with results on
        // the main thread like the other callback methods.
        DeviceApi2.getInstance()
                .sendCommand(deviceName, brand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        // Each emission is parsed on its own. The JSONException is caught inside
                        // handleResponse rather than ending the stream, so one bad emission yields
                        // onError for that string while later emissions can still reach onResult.
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures arrive here at most once, and no onNext follows. A
                        // caller can see several parse-error onError calls before it, but at most
                        // one request-failure onError per call.
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * nodeId is the only argument to sendVoice. Reporting follows appSendWiseCmd.
     */
    public void appVoice(String nodeId, DeviceManagerApi.DeviceCallback deviceCallback) {
        // nodeId is forwarded without checks, so a null value is passed straight to sendVoice.
        DeviceApi2.getInstance()
                .sendVoice(nodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                // Only JSONException is caught. Any other exception thrown from
                                // inside onResult is not turned into a callback onError call.
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * The three strings go to addDeviceConfig by position. All are String, so swapping two changes
     * the request without a compile error.
     */
    public void registerDevice(String param1, String param2, String param3, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Threading and reporting match appSendWiseCmd. None of the three strings is checked for
        // null before addDeviceConfig receives them.
        DeviceApi2.getInstance()
                .addDeviceConfig(param1, param2, param3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Returns the Observable from bindForward without subscribeOn, observeOn or subscribe. The
     * caller chooses threads and must subscribe. The four arguments keep their order.
     */
    public Observable<String> bindHostDevice(String address, String deviceId, String callback, String time) {
        // callback here is a String passed to bindForward, not a DeviceCallback. Nothing in this
        // class invokes anything with it.
        return DeviceApi2.getInstance()
                .bindForward(address, deviceId, callback, time);
    }

    /**
     * deviceId and limit go to deleteSmartLockUser. limit is forwarded unchecked, including zero or
     * negative values. Reporting follows appSendWiseCmd.
     */
    public void delUserForSmartLock(String deviceId, int limit, DeviceManagerApi.DeviceCallback deviceCallback) {
        // The outer try wraps only the request setup. Parse failures inside the Observer are
        // caught by its own handlers, so response errors are never reported from the outer catch
        // block.
        try {
            // Never taken; keeps the checked JSONException handler below valid
            if (false) {
                throw (JSONException) null;
            }
            DeviceApi2.getInstance()
                    .deleteSmartLockUser(deviceId, limit)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Request subscribed
                        }

                        @Override
                        public void onNext(String result) {
                            // Each emission is reported on its own, with the parse rule used by
                            // appSendWiseCmd.
                            handleResponse(result);
                        }

                        private void handleResponse(String result) {
                            if (deviceCallback != null) {
                                try {
                                    deviceCallback.onResult(new JSONObject(result));
                                } catch (JSONException e) {
                                    deviceCallback.onError(e);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (deviceCallback != null) {
                                deviceCallback.onError(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            // All data emitted
                        }
                    });
        } catch (JSONException e) {
            if (deviceCallback != null) {
                deviceCallback.onError(e);
            }
        }
    }

    /**
     * params goes to modifyDevice unchanged. This method neither copies nor validates the map.
     */
    public void updateDevInfo(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // modifyDevice(params) is called on the caller's thread as soon as this method runs. Only
        // the subscription and the Observable's own work move to the io scheduler.
        DeviceApi2.getInstance()
                .modifyDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * identifier is the only argument to querySmartLockRecord. Reporting follows appSendWiseCmd.
     */
    public void qryRecordForSmartLock(String identifier, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Overloaded with the (String, int, callback) version below. The two are chosen by
        // argument count and types, so a call with an int second argument goes to
        // querySmartLockRecordByType instead.
        DeviceApi2.getInstance()
                .querySmartLockRecord(identifier)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceId and value go to querySmartLockRecordByType. The signature matches delUserForSmartLock, but the
     * call is different.
     */
    public void qryRecordForSmartLock(String deviceId, int value, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Selected when the second argument is an int. An Integer argument is unboxed to reach it,
        // so a null Integer throws NullPointerException at the call site before any request
        // starts.
        DeviceApi2.getInstance()
                .querySmartLockRecordByType(deviceId, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to querySmartLockUser unchanged.
     */
    public void qryUserForSmartLock(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // The caller's keys and values are all that is sent, and this method adds none. An empty
        // map reaches querySmartLockUser as an empty map.
        DeviceApi2.getInstance()
                .querySmartLockUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to addSmartLockUser unchanged.
     */
    public void addUserForSmartLock(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Same map handling as qryUserForSmartLock but a different DeviceApi2 method. Passing null
        // instead of a map forwards null.
        DeviceApi2.getInstance()
                .addSmartLockUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * This is the reporting path for loadDeviceList and appDevDel only. A null response
     * means the request failed and becomes {"code":-1,"msg":<fixed message>}. A non-null response
     * is parsed as a JSON object. A null callback skips everything, including the parse.
     */
    private void notifyCallback(DeviceManagerApi.DeviceCallback deviceCallback, String response) {
        // With no callback the method returns at once. On failure nothing is built, and on success
        // the response is not parsed.
        if (deviceCallback != null) {
            if (response == null) {
                // A fresh object is built for each failure, so a caller may modify the one it
                // receives without affecting later failures.
                JSONObject errorResult = new JSONObject();
                try {
                    // put with a literal key and an int or String value is not expected to throw.
                    // If it did, the catch only logs, and the partly filled object is still
                    // delivered on the next step.
                    errorResult.put("code", -1);
                    errorResult.put("msg", "设备列表查询失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deviceCallback.onResult(errorResult);
            } else {
                try {
                    // On a parse failure onResult is skipped and only onError runs. For
                    // loadDeviceList and appDevDel, onError therefore means the reply was not a
                    // JSON object, never that the request itself failed.
                    deviceCallback.onResult(new JSONObject(response));
                } catch (JSONException e) {
                    // A response that is not a JSON object is reported through onError.
                    e.printStackTrace();
                    // The stack trace is printed before the callback runs, so the error reaches
                    // the log whether or not the callback handles it.
                    deviceCallback.onError(e);
                }
            }
        }
    }

    /**
     * The int id is the only argument to deleteSubDevice. Reporting follows appSendWiseCmd.
     */
    public void removeDeviceById(int id, DeviceManagerApi.DeviceCallback deviceCallback) {
        // An int id cannot be null. Zero and negative ids are forwarded to deleteSubDevice like
        // any other value.
        DeviceApi2.getInstance()
                .deleteSubDevice(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to querySubDevice unchanged.
     */
    public void qrySubDev(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Threading and reporting are the same as modSubDev. The two differ only in the DeviceApi2
        // method they call.
        DeviceApi2.getInstance()
                .querySubDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to modifySubDevice unchanged.
     */
    public void modSubDev(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        DeviceApi2.getInstance()
                .modifySubDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to queryIr433Device unchanged.
     */
    public void qryIr433Keys(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // The parsed reply reaches onResult only as a JSONObject. Data that queryIr433Device
        // returns as a top-level array would be reported through onError, not delivered.
        DeviceApi2.getInstance()
                .queryIr433Device(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceId is the only argument to deleteIr433Device. Reporting follows appSendWiseCmd.
     */
    public void delIr433KeyById(int deviceId, DeviceManagerApi.DeviceCallback deviceCallback) {
        // The int here is named deviceId, while removeDeviceById names its int id. They call
        // different DeviceApi2 methods, deleteIr433Device and deleteSubDevice.
        DeviceApi2.getInstance()
                .deleteIr433Device(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * The four ints go to learnBinThen by position: startId, endId, pageNum, pageSize. Nothing
     * checks that startId is at most endId or that the page values are positive.
     */
    public void binThenLearn(int startId, int endId, int pageNum, int pageSize, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Example: startId 1, endId 20, pageNum 1, pageSize 10 are sent as learnBinThen(1, 20, 1,
        // 10). A swapped call such as (20, 1, 1, 10) compiles and is sent as well.
        DeviceApi2.getInstance()
                .learnBinThen(startId, endId, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Same argument order as binThenLearn, but sent through learnDoorLock.
     */
    public void doorLockLearn(int startId, int endId, int pageNum, int pageSize, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Both learn methods take four ints, so a call meant for one compiles against the other.
        // Only the method name chooses learnDoorLock over learnBinThen.
        DeviceApi2.getInstance()
                .learnDoorLock(startId, endId, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceName sits third, between endCode and pageNum, in the call to learnIrCode. The
     * int values are forwarded unchecked.
     */
    public void learnIr433Key(int startCode, int endCode, String deviceName, int pageNum, int pageSize, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Example: learnIr433Key(100, 199, "tv", 1, 20, cb) calls learnIrCode(100, 199, "tv", 1,
        // 20). The String in third place keeps a shifted int from compiling there.
        DeviceApi2.getInstance()
                .learnIrCode(startCode, endCode, deviceName, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Still sends a live request through confirmDevice and reports like appSendWiseCmd. The
     * annotation only adds compiler warnings for callers.
     */
    @Deprecated
    public void appAddDumpForOld(String param1, String param2, String param3, DeviceManagerApi.DeviceCallback deviceCallback) {
        // confirmDevice receives the three strings by position and uses the same threading and
        // JSON-parsing path as registerDevice.
        DeviceApi2.getInstance()
                .confirmDevice(param1, param2, param3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * locationId and deviceType go to codeLibTestV2 in that order.
     */
    public void codeLibTestV2(String locationId, String deviceType, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Shares its name with the DeviceApi2 method it forwards to. Its second String is
        // deviceType, unlike qryIr433Ac, which takes deviceName.
        DeviceApi2.getInstance()
                .codeLibTestV2(locationId, deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceName is the only argument to queryAcFunctions.
     */
    public void qryIr433Ac(String deviceName, DeviceManagerApi.DeviceCallback deviceCallback) {
        // A null deviceName is passed to queryAcFunctions unchanged.
        DeviceApi2.getInstance()
                .queryAcFunctions(deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * params goes to queryIrBrands unchanged.
     */
    public void qryIr433Brand(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Brand lookup by caller map through queryIrBrands. loadDevicesByBrand instead sends a
        // one-key map to queryIrRemotes, a different DeviceApi2 method.
        DeviceApi2.getInstance()
                .queryIrBrands(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Calls queryIrDeviceTypes, which is distinct from the queryHomeDevices used by loadDeviceList. Failures here go
     * to onError, not to a code -1 result.
     */
    public void qryIr433DevType(DeviceManagerApi.DeviceCallback deviceCallback) {
        // No arguments reach queryIrDeviceTypes, and the only caller-supplied value is the
        // callback.
        DeviceApi2.getInstance()
                .queryIrDeviceTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    // The reply must be a JSON object at top level to reach onResult. A top-level
                    // list of types would surface as a JSONException through onError.
                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Four methods share queryIrRemotes. This one passes the caller's map, qryIr433Remote without a map
     * passes null, and loadDevicesByType and loadDevicesByBrand pass a one-key map.
     */
    public void qryIr433Remote(Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // params may be null. In that case this call sends exactly what the callback-only overload
        // below sends.
        DeviceApi2.getInstance()
                .queryIrRemotes(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                // All four queryIrRemotes callers share this handling, so a result
                                // carries no sign of which method produced it.
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Passes null, not an empty map. The two are different values to queryIrRemotes, so
     * swapping one for the other is not a neutral change.
     */
    public void qryIr433Remote(DeviceManagerApi.DeviceCallback deviceCallback) {
        // Picked over the map overload by argument count, since a callback alone matches only this
        // one.
        DeviceApi2.getInstance()
                .queryIrRemotes(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Builds a new HashMap holding only device_type, sends it to queryIrRemotes and reports like
     * appSendWiseCmd. Example: deviceType "tv" sends {device_type=tv}. HashMap accepts null
     * values, so a null deviceType still yields a map with one key whose value is null.
     */
    public void loadDevicesByType(String deviceType, DeviceManagerApi.DeviceCallback deviceCallback) {
        // A new map is built for each call, so concurrent calls never share parameters and the
        // caller never holds the map.
        Map<String, Object> params = new HashMap<>();
        params.put("device_type", deviceType);

        DeviceApi2.getInstance()
                .queryIrRemotes(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Same as loadDevicesByType except that the single key is brand. Example: brandName "b1" sends
     * {brand=b1}. Each map carries one key, so filtering by type and brand together needs
     * qryIr433Remote with a caller-built map.
     */
    public void loadDevicesByBrand(String brandName, DeviceManagerApi.DeviceCallback deviceCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("brand", brandName);

        DeviceApi2.getInstance()
                .queryIrRemotes(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * nodeId, userId and deviceName go to codeLibTestV1 by position. All are String, so an order
     * mistake compiles.
     */
    public void codeLibTestV1(String nodeId, String userId, String deviceName, DeviceManagerApi.DeviceCallback deviceCallback) {
        DeviceApi2.getInstance()
                .codeLibTestV1(nodeId, userId, deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        // Arity separates the two code-library calls: three Strings here and two
                        // in codeLibTestV2. A call with the wrong count fails to compile rather
                        // than reaching the other method.
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * Starts a local DeviceSearcher rather than a DeviceApi2 request and maps its three listener
     * events onto the callback. A found device and a searcher error both go to onResult as JSON,
     * and only a timeout goes to onError. No scheduler is applied, so the callback runs on
     * whatever thread DeviceSearcher calls its listener on, not necessarily the main thread. No
     * reference to the searcher is kept, and stopConfigHost acts on DeviceApi2 rather than on it.
     */
    public void startDeviceProvisioning(Context context, int targetType, int timeoutSeconds, DeviceManagerApi.DeviceCallback deviceCallback) {
        // context, targetType and timeoutSeconds go straight to the constructor. A new searcher is
        // made on every call, so two calls create two independent searchers, each reporting to its
        // own callback.
        DeviceSearcher deviceSearcher = new DeviceSearcher(context, targetType, timeoutSeconds);
        deviceSearcher.setListener(new DeviceSearcher.SearchCallback() {
            // Each call of this listener method produces its own onResult, so a search that
            // reports several devices calls the callback several times.
            @Override
            public void onDeviceFound(String chipId, String productCode) {
                if (deviceCallback != null) {
                    JSONObject result = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        // Example: chipId "A" and productCode "B" give
                        // {"code":100000,"data":{"chipId":"A","productCode":"B"}}. org.json's put
                        // with a null value removes the key, so a null chipId or productCode leaves that field
                        // out of data.
                        data.put("chipId", chipId);
                        data.put("productCode", productCode);
                        // 100000 marks a found device. errorCode values from onError below land in
                        // the same code field, so callers tell the outcomes apart by comparing
                        // code with this value and by the presence of data.
                        result.put("code", 100000);
                        result.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Delivered even if a put failed, carrying whatever fields were set before the
                    // failure.
                    deviceCallback.onResult(result);
                }
            }

            @Override
            public void onTimeout() {
                if (deviceCallback != null) {
                    // A timeout is the only searcher outcome sent to onError. Its Throwable
                    // carries a fixed message and no numeric code, unlike the other two events.
                    deviceCallback.onError(new Throwable("设备配网超时"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (deviceCallback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        // Example: errorCode 5 and errorMsg "busy" give {"code":5,"msg":"busy"}. A
                        // null errorMsg leaves msg out, because put with a null value removes the
                        // key.
                        result.put("code", errorCode);
                        result.put("msg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Searcher errors reach onResult, not onError, so a caller must inspect code
                    // to learn that provisioning failed.
                    deviceCallback.onResult(result);
                }
            }
        });

        // Called only after setListener, so the searcher has its listener from the moment it
        // starts.
        deviceSearcher.start();
    }

    /**
     * deviceName and deviceType go to startSmartConnection in that order.
     */
    public void configHostDevice(String deviceName, String deviceType, DeviceManagerApi.DeviceCallback deviceCallback) {
        // Two-String overload. The three-String overload below calls DeviceApi2.configHostDevice
        // instead of startSmartConnection, so the argument count alone decides which request is
        // sent.
        DeviceApi2.getInstance()
                .startSmartConnection(deviceName, deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * The three strings go to configHostDevice by position.
     */
    public void configHostDevice(String param1, String param2, String param3, DeviceManagerApi.DeviceCallback deviceCallback) {
        DeviceApi2.getInstance()
                .configHostDevice(param1, param2, param3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * deviceId, value and params go to modifyMultiSwitch unchanged.
     */
    public void multiSwitch(String deviceId, int value, Map<String, Object> params, DeviceManagerApi.DeviceCallback deviceCallback) {
        // deviceId and value travel as separate arguments beside params. Nothing here merges them
        // into the map.
        DeviceApi2.getInstance()
                .modifyMultiSwitch(deviceId, value, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Request subscribed
                    }

                    @Override
                    public void onNext(String result) {
                        handleResponse(result);
                    }

                    private void handleResponse(String result) {
                        if (deviceCallback != null) {
                            try {
                                deviceCallback.onResult(new JSONObject(result));
                            } catch (JSONException e) {
                                deviceCallback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // All data emitted
                    }
                });
    }

    /**
     * No callback is involved, and nothing reaches the caller from stopSmartConnection.
     */
    public void stopConfigHost() {
        // Runs synchronously on the calling thread, since no Observable or scheduler is involved.
        // It does not reach any DeviceSearcher created by startDeviceProvisioning.
        DeviceApi2.getInstance().stopSmartConnection();
    }

    /**
     * This and the builders below forward their arguments unchanged and return the Observable
     * without subscribing or setting a scheduler. The caller chooses threads and subscribes. button
     * and type keep their order.
     */
    public Observable<String> editSuperPanel(String deviceId, int button, int type, String title, String sceneId, JSONArray actions) {
        // setButtonAction gets all six values in the order received. Both sceneId and actions are
        // sent, whereas each of the overloads below sends at most one of them.
        return DeviceCommandApi.getInstance().setButtonAction(deviceId, button, type, title, sceneId, actions);
    }

    /**
     * Instance overload with two ints. It calls bindButtonAction and sends neither a scene nor
     * actions.
     */
    public Observable<String> editSuperPanel(String deviceId, int button, int type, String title) {
        return DeviceCommandApi.getInstance().bindButtonAction(deviceId, button, type, title);
    }

    /**
     * Static, unlike the two overloads above. A bare null in last place is a compile error,
     * because it matches both this String version and the JSONArray version below and neither is
     * more specific.
     */
    public static Observable<String> editSuperPanel(String deviceId, int button, String title, String sceneId) {
        return DeviceCommandApi.getInstance().bindButtonScene(deviceId, button, title, sceneId);
    }

    /**
     * Also static; actions is forwarded as given.
     */
    public static Observable<String> editSuperPanel(String deviceId, int button, String title, JSONArray actions) {
        return DeviceCommandApi.getInstance().bindButtonActions(deviceId, button, title, actions);
    }

    /**
     * The no-argument form calls queryAll. The one-argument form below calls queryDeviceStatus, so
     * the two overloads reach different DeviceCommandApi methods.
     */
    public Observable<String> qrySuperPanel() {
        return DeviceCommandApi.getInstance().queryAll();
    }

    public Observable<String> qrySuperPanel(String key) {
        // A bare null key still selects this overload, since it is the only qrySuperPanel that
        // takes an argument, and null is forwarded to queryDeviceStatus.
        return DeviceCommandApi.getInstance().queryDeviceStatus(key);
    }

    /**
     * index is a primitive int, so it cannot be null. Any value, negatives included, is forwarded
     * to exportSubdevice.
     */
    public Observable<String> exportSubDevice(String deviceId, int index) {
        return DeviceCommandApi.getInstance().exportSubdevice(deviceId, index);
    }

    /**
     * Four Strings go to importSubdevice by position. Their names give no hint of order, so the
     * call must follow importSubdevice's own parameter list.
     */
    public Observable<String> importSubDevice(String param1, String param2, String param3, String param4) {
        return DeviceCommandApi.getInstance().importSubdevice(param1, param2, param3, param4);
    }

    /**
     * The one-argument form calls queryMeteringPeriods, and the four-argument form below calls
     * queryMeteringRange, so adding times switches methods.
     */
    public Observable<String> qryMeteringPeriods(String deviceId) {
        return DeviceCommandApi.getInstance().queryMeteringPeriods(deviceId);
    }

    /**
     * startTime and endTime are longs passed unchanged. Nothing checks that startTime is not after
     * endTime, and their unit is whatever queryMeteringRange expects.
     */
    public Observable<String> qryMeteringPeriods(String deviceId, long startTime, long endTime, String param) {
        return DeviceCommandApi.getInstance().queryMeteringRange(deviceId, startTime, endTime, param);
    }

    /**
     * Positional like importSubDevice: all four are Strings, so an order mistake compiles.
     */
    public Observable<String> preBindDevice(String param1, String param2, String param3, String param4) {
        return DeviceCommandApi.getInstance().preBindDevice(param1, param2, param3, param4);
    }

    /**
     * code is the only value sent, and the DeviceCommandApi method it reaches is named
     * authBindDevice.
     */
    public Observable<String> authBindWish(String code) {
        return DeviceCommandApi.getInstance().authBindDevice(code);
    }

    /**
     * language, productCode and productType keep this order for queryProductInfo, and swapping any
     * two compiles.
     */
    public Observable<String> qryProduct(String language, String productCode, String productType) {
        return DeviceCommandApi.getInstance().queryProductInfo(language, productCode, productType);
    }

    /**
     * option is a boxed Integer, so null can be passed and is forwarded as null. delMultiSwitch's
     * flag below is boxed in the same way, unlike exportSubDevice's int index.
     */
    public Observable<String> qryMultiSwitch(String deviceId, Integer option) {
        return DeviceCommandApi.getInstance().queryDeviceChannel(deviceId, option);
    }

    public Observable<String> delMultiSwitch(String deviceId, Integer flag) {
        return DeviceCommandApi.getInstance().deleteChannel(deviceId, flag);
    }

    /**
     * Only devId is sent, while setLightMode below needs id, devId, name and cmd.
     */
    public Observable<String> qryLightMode(String devId) {
        return DeviceCommandApi.getInstance().queryLightMode(devId);
    }

    /**
     * Four Strings by position, with id first and devId second. Swapping the two compiles and
     * sends a different request.
     */
    public Observable<String> setLightMode(String id, String devId, String name, String cmd) {
        return DeviceCommandApi.getInstance().setLightMode(id, devId, name, cmd);
    }

    /**
     * Only id is sent to deleteLightMode, and no devId is passed with it.
     */
    public Observable<String> delLightMode(String id) {
        return DeviceCommandApi.getInstance().deleteLightMode(id);
    }
}
